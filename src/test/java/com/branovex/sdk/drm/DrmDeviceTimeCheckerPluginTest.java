/*
 * Checks when the time-check plugin reports expired keys through the licence manager's error list.
 * setUp registers the plugin with a 10 s interval and then runs PlayerSDK.init, which gives a
 * fresh key store, so keys are stored only after it. play acquires a session and returns the
 * manager, whose errors the tests count while idling the main looper.
 */
package com.branovex.sdk.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.player.DrmKeyStorage;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.KeysExpiredException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DrmDeviceTimeCheckerPluginTest {

    private static final long HOUR_MS = 3_600_000L;

    @Before
    public void setUp() {
        PlayerSDK.register(new DrmDeviceTimeCheckerPlugin(10));
        PlayerSDK.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores an entry with no server offset, synced to the current elapsed time; a keyValidUntilMs
     * or syncLocalTime of -1 leaves that value unset.
     */
    private static void storeKey(String id, long keyValidUntilMs, long syncLocalTime) {
        PlayerSDK.DEFAULT_KEY_STORE.add(id, new DrmKeyStorage(new byte[0], 0, keyValidUntilMs, syncLocalTime, SystemClock.elapsedRealtime(), 0));
    }

    private static DrmLicenseManager play(String id) {
        DrmLicenseManager manager = new DrmLicenseManager(new DrmConfiguration(id));
        manager.acquireSession(new DrmInitData());
        return manager;
    }

    /**
     * An expiry an hour in the past is reported once at acquireSession, then again only when a
     * full 10 000 ms interval has passed: 9 999 ms leaves one error, and one more millisecond
     * makes two.
     */
    @Test
    public void expiredKeyIsReportedAtOnceThenEveryInterval() {
        long now = System.currentTimeMillis();
        storeKey("movie", now - HOUR_MS, now);
        DrmLicenseManager manager = play("movie");
        assertEquals(1, manager.getErrors().size());
        assertTrue(manager.getErrors().get(0) instanceof KeysExpiredException);

        ShadowLooper.idleMainLooper(9_999, TimeUnit.MILLISECONDS);
        assertEquals(1, manager.getErrors().size());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(2, manager.getErrors().size());
    }

    /**
     * A key valid for an hour, an absent id, a key with no validity and a key with no sync point
     * each give no error over one full interval. An expired key released right after its first
     * report keeps one error over three intervals, so release stops the checks.
     */
    @Test
    public void nothingIsReportedForUsableOrUnsetKeysNorAfterRelease() {
        long now = System.currentTimeMillis();
        storeKey("valid", now + HOUR_MS, now);
        storeKey("noValidity", -1, now);
        storeKey("noSync", now - HOUR_MS, -1);
        for (String id : new String[] {"valid", "absent", "noValidity", "noSync"}) {
            DrmLicenseManager manager = play(id);
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            manager.releaseSession(null);
            assertEquals(id, 0, manager.getErrors().size());
        }

        storeKey("released", now - HOUR_MS, now);
        DrmLicenseManager released = play("released");
        released.releaseSession(null);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(1, released.getErrors().size());
    }
}
