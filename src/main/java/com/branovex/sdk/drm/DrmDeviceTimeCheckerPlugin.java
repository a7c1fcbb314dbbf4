package com.branovex.sdk.drm;

import android.content.Context;

import androidx.annotation.NonNull;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;

/**
 * An optional plugin that periodically checks the stored offline DRM license against the local device time.
 * When the local time is past the time until which the key is valid, a {@code KeysExpiredException} is reported
 * to the DRM license manager.
 *
 * The check interval can be set in seconds, for instance every 10 seconds:
 * <pre>new DrmDeviceTimeCheckerPlugin(10)</pre>
 *</br>
 * Note that smaller values for the check intervals are running the check more often.
 */
public class DrmDeviceTimeCheckerPlugin extends Plugin {

    @SuppressWarnings("unused")
    private static final String TAG = "DrmDeviceTimeCheckerPlugin";

    /**
     * The default check interval in seconds
     */
    public static final int DEFAULT_CHECK_INTERVAL_SEC = 5 * 60;
    private final int checkIntervalSec;

    /**
     * Checks every five minutes (300 s).
     */
    public DrmDeviceTimeCheckerPlugin() {
        this(DEFAULT_CHECK_INTERVAL_SEC);
    }

    /**
     * Constructs a new instance that checks time periodically using the provided check time interval.
     *
     * @param checkIntervalSec the interval in seconds to check the local time.
     */
    public DrmDeviceTimeCheckerPlugin(int checkIntervalSec) {
        // Not validated; zero or negative makes the Handler repost without delay.
        this.checkIntervalSec = checkIntervalSec;
    }

    /**
     * Nothing to register here; the DRM component is registered in init, which receives the
     * context.
     */
    @Override
    protected void register() {
    }

    @Override
    public void init(Context context) {
        // Seconds become milliseconds in int arithmetic: the default 300 s gives 300000 ms, and
        // values above 2147483 s overflow.
        PlayerSDK.registerDrmLicenseManagerComponent(new DrmTimingComponent(checkIntervalSec * 1000));
    }

    @NonNull
    @Override
    public String getId() {
        return "drmdevicetimecheckerplugin";
    }
}
