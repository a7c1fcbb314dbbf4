// Stand-in for the player SDK's DRM licence manager component interface.
package com.branovex.android.drm;

import com.branovex.android.player.PlayerController;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

public interface DrmLicenseManagerComponent {

    void register();

    void init(DrmLicenseManager drmLicenseManager, DrmConfiguration drmConfiguration, PlayerController playerController);

    void sessionAcquired(DrmInitData drmInitData);

    void sessionReleased(DrmSession<FrameworkMediaCrypto> lastSession);

    void sessionClosed();
}
