package com.branovex.sdk.drm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.DrmKeyStorage;
import com.branovex.logutils.Log;

import java.util.Map;

/**
 * For offline DRM keys, it will update the valid until of the key with the new time difference offset
 * for the newly synced time
 */
 public final class TimeChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "TimeChangeReceiver";

    /**
     * The clocks come from here so the package-private constructor can replace the system ones.
     */
    interface TimeProvider {
        long getElapsedTime();
        long getLocalTime();
    }

    private static final class DefaultTimeProvider implements TimeProvider {
        @Override
        public long getElapsedTime() {
            return SystemClock.elapsedRealtime();
        }

        @Override
        public long getLocalTime() {
            return System.currentTimeMillis();
        }
    }

    private final TimeProvider timeProvider;

    public TimeChangeReceiver() {
        this(new DefaultTimeProvider());
    }

    /**
     * @param timeProvider the source of the local and elapsed time
     */
    TimeChangeReceiver(TimeProvider timeProvider) {
        this.timeProvider = timeProvider;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isTimeChange = Intent.ACTION_TIME_CHANGED.equals(intent.getAction());
        if (isTimeChange) {
            Log.i(TAG, "Detected time change");
        }

        if (PlayerSDK.DEFAULT_KEY_STORE == null) {
            Log.w(TAG, "Player KeyStore is null, cannot get stored licenses");
            return;
        }

        long nowLocalTime = timeProvider.getLocalTime();
        // Both clocks are read once so every key gets the same sync point; elapsedRealtime does
        // not move when the wall clock is set.
        long nowElapsedTime = timeProvider.getElapsedTime();

        Map<String, DrmKeyStorage> allKeys = PlayerSDK.DEFAULT_KEY_STORE.getAll();
        if (allKeys.size() == 0) {
            return;
        }

        for (String keyId : allKeys.keySet()) {
            DrmKeyStorage dks = allKeys.get(keyId);
            // Entries with -1 validity or sync time are left untouched, not rewritten.
            if (dks == null || dks.keyValidUntilMs == -1 || dks.syncLocalTime == -1) {
                continue;
            }

            // Without a time change these pass through unchanged, but the entry is still rewritten
            // with the new sync point, so the next delta is measured from now.
            long newServerToLocalOffset = dks.serverToLocalOffsetMs;
            long newKeyValidUntilMs = dks.keyValidUntilMs;


            if (isTimeChange) {
                Log.v(TAG, "Adjusting key: " + keyId);
                //Correct only if time changed
                //The drift is the change of the local time relative to the elapsed time since the last sync
                long deltaFromPreviousSyncInMillis = nowLocalTime - nowElapsedTime - (dks.syncLocalTime - dks.syncElapsedTime);
                newServerToLocalOffset = newServerToLocalOffset + deltaFromPreviousSyncInMillis;

                // Long.MAX_VALUE means no expiry, and adding to it would overflow.
                if (newKeyValidUntilMs != Long.MAX_VALUE) {
                    // If key is forever don't adjust
                    newKeyValidUntilMs = newKeyValidUntilMs + deltaFromPreviousSyncInMillis;
                }

                Log.v(TAG, "Key valid until: " + newKeyValidUntilMs);
            }

            // Update values in the store
            PlayerSDK.DEFAULT_KEY_STORE.add(
                    keyId,
                    new DrmKeyStorage(
                            dks.keySetId,
                            newServerToLocalOffset,
                            newKeyValidUntilMs,
                            nowLocalTime,
                            nowElapsedTime,
                            dks.flags)
                    );
        }
    }
}
