/*
 * Starts a self-rescheduling check when a DRM session is acquired and stops it when the session is
 * released. Each check reads the stored key record for the configured offline id and reports a
 * KeysExpiredException to the license manager once the wall clock passes keyValidUntilMs.
 * handlerLock guards the handler shared by the scheduled runnable and sessionReleased. init must
 * run before the first check, because the check reads the manager and configuration it stores.
 */
package com.branovex.sdk.drm;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.drm.DrmLicenseManagerComponent;
import com.branovex.android.player.DrmKeyStorage;
import com.branovex.android.player.PlayerController;
import com.branovex.logutils.Log;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.KeysExpiredException;

/**
 * Periodically checks whether the stored key is still valid according to the local time
 */
class DrmTimingComponent implements DrmLicenseManagerComponent {

    private static final String TAG = "DrmTimingComponent";

    /**
     * Delay between checks; the plugin passes seconds times 1000, so 300 seconds becomes 300000
     * ms.
     */
    private final int checkIntervalMs;

    private DrmConfiguration drmConfiguration;
    private DrmLicenseManager drmLicenseManager;

    private final Object handlerLock = new Object();
    private Handler periodicCheckHandler;
    private Runnable checkRunnable;

    public DrmTimingComponent(int checkIntervalMs) {
        this.checkIntervalMs = checkIntervalMs;
    }

    @Override
    public void register() {
    }

    @Override
    public void init(@NonNull DrmLicenseManager drmLicenseManager, DrmConfiguration drmConfiguration, @Nullable PlayerController playerController) {
        this.drmLicenseManager = drmLicenseManager;
        this.drmConfiguration = drmConfiguration;
    }

    @Override
    public void sessionAcquired(DrmInitData drmInitData) {
        synchronized (handlerLock) {
            if (periodicCheckHandler == null) {
                // A Handler built without a Looper binds to the calling thread's Looper, so checks
                // run on the thread that acquired the session.
                periodicCheckHandler = new Handler();
            }
        }
        // Only the first acquisition creates and starts the runnable, so later acquisitions never
        // start a second chain.
        if (checkRunnable == null) {
            checkRunnable = new Runnable() {
                @Override
                public void run() {
                    checkKeyTiming();

                    synchronized (handlerLock) {
                        if (periodicCheckHandler != null) {
                            // Rescheduling happens only while the handler is set, so the chain
                            // ends after sessionReleased clears it.
                            periodicCheckHandler.postDelayed(checkRunnable, checkIntervalMs);
                        }
                    }
                }
            };
            // The first check runs at once, on this thread, before any delay.
            checkRunnable.run();
        }
    }

    private void checkKeyTiming() {
        //Get the stored key information
        DrmKeyStorage drmKeyStorage = getFromKeyStore();
        // A value of -1 marks a record that has not been synced, so it is skipped.
        if (drmKeyStorage == null || drmKeyStorage.syncLocalTime == -1 || drmKeyStorage.keyValidUntilMs == -1) {
            //Nothing to do
            return;
        }

        long now = System.currentTimeMillis();
        // A strict comparison: with keyValidUntilMs 1000, a time of 1000 passes, while 1001
        // reports an error.
        if (now > drmKeyStorage.keyValidUntilMs) {
            Log.e(TAG, "Detected license timing mismatch! time: " + now + ", keyValidUntilMs: " + drmKeyStorage.keyValidUntilMs);
            drmLicenseManager.onComponentError(this, new KeysExpiredException());
        }
    }

    private DrmKeyStorage getFromKeyStore() {
        return PlayerSDK.DEFAULT_KEY_STORE.get(drmConfiguration.offlineId);
    }

    @Override
    public void sessionReleased(DrmSession<FrameworkMediaCrypto> lastSession) {
        synchronized (handlerLock) {
            if (periodicCheckHandler != null) {
                periodicCheckHandler.removeCallbacks(checkRunnable);
                // Clearing both lets a later sessionAcquired create a fresh handler and runnable.
                periodicCheckHandler = null;
                checkRunnable = null;
            }
        }
    }

    @Override
    public void sessionClosed() {
    }
}
