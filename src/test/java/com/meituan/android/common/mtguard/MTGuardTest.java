/*
 * Tests the guard's start-up when its native library is missing, and the fingerprint store's
 * encrypted, expiring id. Both tests install a crash-log reporter that collects every reported
 * Throwable into a list. @After sets the reporter back to null, because the reporter is static and
 * would otherwise outlive the test. A save followed by a read must report nothing, while failed
 * decryption must report exactly once.
 */
package com.meituan.android.common.mtguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.meituan.android.common.dfingerprint.store.EncStore;

import com.meituan.android.common.utils.mtguard.MTGLog.IMTGuardCrashLogReporter;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class MTGuardTest {
    /**
     * JUnit builds a new instance for each test method, so each test starts with an empty list.
     */
    private final List<Throwable> reported = new ArrayList<>();

    @After
    public void clearReporter() {
        MTGuardLog.setReporter(null);
    }

    @Test
    public void initWithoutTheNativeLibraryReportsItAndKeepsTheNativeChecksOff() {
        // as PaiApplication.initMtGuard does in a debug build
        MTGuardLog.setReporter(new IMTGuardCrashLogReporter() {
            @Override
            public void report(Throwable throwable) {
                reported.add(throwable);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        MTGuard.init(app);

        // init keeps the application it was given as the guard's context.
        assertSame(app, MTGuard.getApplicationContext());
        // Without the native library, selfExceptionCheck and isRoot both answer false, and the
        // first report is the UnsatisfiedLinkError from loading it.
        assertFalse(MTGuard.selfExceptionCheck());
        assertFalse(reported.isEmpty());
        assertTrue(reported.get(0) instanceof UnsatisfiedLinkError);
        assertFalse(MTGuard.isRoot());
    }

    @Test
    public void theFingerprintStoreKeepsTheIdEncryptedUntilItExpires() {
        MTGuardLog.setReporter(new IMTGuardCrashLogReporter() {
            @Override
            public void report(Throwable throwable) {
                reported.add(throwable);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        EncStore store = EncStore.getInstance(app);
        // 3,600,000 ms is one hour ahead, so the id is still valid.
        long inAnHour = System.currentTimeMillis() + 3_600_000L;
        assertTrue(store.saveDfp("dfp-0123", inAnHour));
        assertEquals("dfp-0123", store.getDfp());
        assertFalse(store.isOutDate());
        // The raw value kept under "localDfp" in the "mtguard" preferences must not contain the id
        // in plain text.
        String kept = app.getSharedPreferences("mtguard", 0).getString("localDfp", null);
        assertFalse(kept.contains("dfp-0123"));

        // An expiry one millisecond in the past is still saved, with true returned, but the store
        // then counts as out of date.
        assertTrue(store.saveDfp("dfp-0123", System.currentTimeMillis() - 1));
        assertTrue(store.isOutDate());
        assertTrue(reported.isEmpty());

        // data that no AES key can open is refused and reported
        byte[] broken = Arrays.copyOf(Base64.decode(kept, Base64.DEFAULT), 5);
        // The first five bytes of the stored ciphertext cannot be decrypted, so decryptAES answers
        // null and reports exactly one Throwable.
        assertNull(MTGuard.decryptAES(broken, "aesKey".getBytes(StandardCharsets.UTF_8), "AES"));
        assertEquals(1, reported.size());
    }
}
