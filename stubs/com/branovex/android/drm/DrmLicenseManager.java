// Stand-in for the player SDK's DRM licence manager of one playback: drives the registered components.
package com.branovex.android.drm;

import com.branovex.android.PlayerSDK;
import com.branovex.logutils.Log;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.util.ArrayList;
import java.util.List;

public class DrmLicenseManager {

    private final List<Exception> errors = new ArrayList<>();

    public DrmLicenseManager(DrmConfiguration configuration) {
        for (DrmLicenseManagerComponent component : PlayerSDK.drmLicenseManagerComponents) {
            component.init(this, configuration, null);
        }
    }

    public void acquireSession(DrmInitData drmInitData) {
        for (DrmLicenseManagerComponent component : PlayerSDK.drmLicenseManagerComponents) {
            component.sessionAcquired(drmInitData);
        }
    }

    public void releaseSession(DrmSession<FrameworkMediaCrypto> session) {
        for (DrmLicenseManagerComponent component : PlayerSDK.drmLicenseManagerComponents) {
            component.sessionReleased(session);
        }
    }

    public void close() {
        for (DrmLicenseManagerComponent component : PlayerSDK.drmLicenseManagerComponents) {
            component.sessionClosed();
        }
    }

    public void onComponentError(DrmLicenseManagerComponent component, Exception error) {
        Log.e("DrmLicenseManager", component + ": " + error);
        errors.add(error);
    }

    public List<Exception> getErrors() {
        return new ArrayList<>(errors);
    }
}
