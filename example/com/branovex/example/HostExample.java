/*
 * Runs the time-check plugin against keys given as system properties and prints how often each
 * playback reports them expired. The plugin is registered before PlayerSDK.init, and the keys are
 * stored after it. Each play builds a licence manager that drives the SDK's components through
 * acquire, a looper idle of whole intervals, release and close. With clockBack set, the main
 * looper idles while the wall clock stands, a time-changed broadcast follows, and each key is
 * played once more with its remaining validity printed.
 */
package com.branovex.example;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.player.DrmKeyStorage;
import com.branovex.sdk.drm.DrmDeviceTimeCheckerPlugin;
import com.google.android.exoplayer2.drm.DrmInitData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Plays the app's and the host's part, as no host is served here (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Check interval in seconds from the interval property; Integer.getInteger falls back to the
     * plugin default when the property is absent or not an integer.
     */
    private final int interval = Integer.getInteger("interval", DrmDeviceTimeCheckerPlugin.DEFAULT_CHECK_INTERVAL_SEC);

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        PlayerSDK.register(new DrmDeviceTimeCheckerPlugin(interval));
        PlayerSDK.init(context);

        // Expects entries such as "movie=30 old=-60", where movie is valid 30 s from now and old
        // expired 60 s ago; every entry needs its =seconds part.
        String[] ids = System.getProperty("keys", "").trim().split("\\s+");
        for (int i = 0; i < ids.length; i++) {
            String[] idAndSeconds = ids[i].split("=");
            // Keeps only the id, so the later loops look up and play by it.
            ids[i] = idAndSeconds[0];
            long now = System.currentTimeMillis();
            // Synced at the current wall and elapsed time with no server offset, so validity is
            // measured against the local clock.
            PlayerSDK.DEFAULT_KEY_STORE.add(ids[i], new DrmKeyStorage(new byte[0], 0,
                    now + Long.parseLong(idAndSeconds[1]) * 1000, now, SystemClock.elapsedRealtime(), 0));
        }
        for (String id : ids) {
            System.out.println(id + ": reported expired " + play(id, 2) + " times in two intervals");
        }

        String clockBack = System.getProperty("clockBack");
        if (clockBack != null) {
            // Elapsed time runs on while the wall clock stands, which the receiver reads as the
            // clock set back by clockBack seconds; the broadcast then moves each key's validity
            // that much earlier.
            ShadowLooper.idleMainLooper(Long.parseLong(clockBack), TimeUnit.SECONDS);
            context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
            // Delivers the queued broadcast before the keys are played again.
            ShadowLooper.idleMainLooper();
            for (String id : ids) {
                int reports = play(id, 1);
                long validMs = PlayerSDK.DEFAULT_KEY_STORE.get(id).keyValidUntilMs - System.currentTimeMillis();
                System.out.println(id + " after TIME_SET: valid for " + validMs / 1000 + " s, reported expired " + reports + " times");
            }
        }
    }

    /** One playback at a time: the SDK hands its one component to each new licence manager. */
    private int play(String id, int intervals) {
        DrmLicenseManager manager = new DrmLicenseManager(new DrmConfiguration(id));
        manager.acquireSession(new DrmInitData());
        // The long cast keeps intervals times interval from overflowing int.
        ShadowLooper.idleMainLooper((long) intervals * interval, TimeUnit.SECONDS);
        manager.releaseSession(null);
        manager.close();
        return manager.getErrors().size();
    }
}
