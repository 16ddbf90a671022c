package com.meituan.android.common.mtguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class MTGuardTest {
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

        assertSame(app, MTGuard.getApplicationContext());
        assertFalse(MTGuard.selfExceptionCheck());
        assertFalse(reported.isEmpty());
        assertTrue(reported.get(0) instanceof UnsatisfiedLinkError);
        assertFalse(MTGuard.isRoot());
    }

    @Test
    public void aesRoundTripsWithAUsableKeyAndReportsAnUnusableOne() {
        MTGuardLog.setReporter(new IMTGuardCrashLogReporter() {
            @Override
            public void report(Throwable throwable) {
                reported.add(throwable);
            }
        });
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] data = "device data".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = MTGuard.encryptAES(data, key, "AES");
        assertArrayEquals(data, MTGuard.decryptAES(sealed, key, "AES"));
        assertTrue(reported.isEmpty());

        assertNull(MTGuard.decryptAES(sealed, "short".getBytes(StandardCharsets.UTF_8), "AES"));
        assertTrue(reported.size() == 1);
    }
}
