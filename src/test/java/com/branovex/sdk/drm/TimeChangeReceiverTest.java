/*
 * Checks how a time-changed broadcast moves stored key entries. One test sends a real broadcast
 * and delivers it by idling the main looper. The other calls TimeChangeReceiver.onReceive directly
 * with a TimeProvider fixed at chosen local and elapsed times. Each rule can then be traced in
 * exact numbers through a compact state string.
 */
package com.branovex.sdk.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.DrmKeyStorage;
import com.branovex.android.player.KeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimeChangeReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timeSetBroadcastMovesStoredKeysByTheClockChange() {
        PlayerSDK.init(context);
        long now = System.currentTimeMillis();
        // Valid for an hour from now, synced at the current wall and elapsed time with no offset.
        PlayerSDK.DEFAULT_KEY_STORE.add("movie", new DrmKeyStorage(new byte[0], 0, now + 3_600_000, now, SystemClock.elapsedRealtime(), 0));

        // The looper idling while the wall clock stands is the clock set back by 600 s.
        ShadowLooper.idleMainLooper(600, TimeUnit.SECONDS);
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // Runs the queued broadcast so the store is updated before the asserts.
        ShadowLooper.idleMainLooper();

        DrmKeyStorage moved = PlayerSDK.DEFAULT_KEY_STORE.get("movie");
        // 3 600 000 minus 600 000 gives now + 3 000 000; the 1 000 ms tolerance covers wall time
        // passing during the test.
        assertEquals(now + 3_000_000, moved.keyValidUntilMs, 1_000);
        assertEquals(-600_000, moved.serverToLocalOffsetMs, 1_000);
        // The sync point is renewed to the elapsed time after the idle.
        assertEquals(SystemClock.elapsedRealtime(), moved.syncElapsedTime);
    }

    /**
     * Entries with offset 100, sync elapsed time 1 000 and flags 0; only the validity and the
     * local sync time vary.
     */
    private static DrmKeyStorage entry(long keyValidUntilMs, long syncLocalTime) {
        return new DrmKeyStorage(new byte[0], 100, keyValidUntilMs, syncLocalTime, 1_000, 0);
    }

    /**
     * Fixed clock readings let onReceive run without a broadcast or looper, so the results are
     * exact numbers.
     */
    private static TimeChangeReceiver receiverAt(final long localTime, final long elapsedTime) {
        return new TimeChangeReceiver(new TimeChangeReceiver.TimeProvider() {
            @Override
            public long getElapsedTime() {
                return elapsedTime;
            }

            @Override
            public long getLocalTime() {
                return localTime;
            }
        });
    }

    /** offset, validity and sync point */
    private static String state(DrmKeyStorage entry) {
        return entry.serverToLocalOffsetMs + " " + entry.keyValidUntilMs + " " + entry.syncLocalTime + " " + entry.syncElapsedTime;
    }

    @Test
    public void receiverRules() {
        PlayerSDK.init(context);
        KeyStore store = PlayerSDK.DEFAULT_KEY_STORE;
        DrmKeyStorage noValidity = entry(-1, 10_000);
        DrmKeyStorage noSync = entry(50_000, -1);
        store.add("key", entry(50_000, 10_000));
        store.add("forever", entry(Long.MAX_VALUE, 10_000));
        store.add("noValidity", noValidity);
        store.add("noSync", noSync);

        // Synced at local 10 000 / elapsed 1 000; at local 15 000 / elapsed 8 000 the clock went back 2 000 ms.
        receiverAt(15_000, 8_000).onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
        // 7 000 ms elapsed but local time moved only 5 000, so validity 50 000 - 2 000 = 48 000,
        // offset 100 - 2 000 = -1 900, and the sync point becomes 15 000 / 8 000.
        assertEquals("-1900 48000 15000 8000", state(store.get("key")));
        // A Long.MAX_VALUE validity is kept as it is, while its offset and sync point change like
        // any other entry's.
        assertEquals("-1900 " + Long.MAX_VALUE + " 15000 8000", state(store.get("forever")));
        // Entries with a validity or sync time of -1 are left as the same object, not rewritten.
        assertSame(noValidity, store.get("noValidity"));
        assertSame(noSync, store.get("noSync"));

        // Any other intent renews the sync point only.
        receiverAt(30_000, 9_000).onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Read as a clock change, local +15 000 against elapsed +1 000 would move the key by 14
        // 000; instead offset and validity stay, and only the sync point becomes 30 000 / 9 000.
        assertEquals("-1900 48000 30000 9000", state(store.get("key")));

        // Without a key store nothing is thrown.
        PlayerSDK.DEFAULT_KEY_STORE = null;
        receiverAt(0, 0).onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
    }
}
