// Stand-in for the player SDK's DRM configuration of one playback.
package com.branovex.android.drm;

public class DrmConfiguration {

    public final String offlineId;

    public DrmConfiguration(String offlineId) {
        this.offlineId = offlineId;
    }
}
