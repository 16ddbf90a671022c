/*
 * Checks the guard's config callbacks. The fingerprint-id callback stores an id in MTGuard.mDfpID
 * only when its expiry is still ahead. The fingerprint cypher hides its plain text and decrypts
 * back to the original bytes. Before the guard is initialised, the accessibility check answers
 * "unknown".
 */
package com.meituan.android.common.utils.mtguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.meituan.android.common.mtguard.MTGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MTGConfigsTest {

    @Test
    public void fingerprintIdIsKeptOnlyWhileUnexpiredAndTheCypherRoundTrips() {
        MTGConfigs.MTGInterfaces interfaces = new MTGConfigs.MTGInterfaces(RuntimeEnvironment.getApplication());
        // mDfpID is static, so it is cleared first; otherwise a value set by another test could
        // satisfy or spoil the checks below.
        MTGuard.mDfpID = null;
        // An expiry 1000 ms in the past is ignored, so the field stays null.
        interfaces.getDfpIdCallback().onSuccess("expired", System.currentTimeMillis() - 1000, "ok");
        assertEquals(null, MTGuard.mDfpID);
        interfaces.getDfpIdCallback().onSuccess("dfp-1", System.currentTimeMillis() + 60000, "ok");
        assertEquals("dfp-1", MTGuard.mDfpID);

        byte[] data = "device data".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = interfaces.getDfpCypher().encrypt(data);
        // ISO-8859-1 maps each byte to exactly one char, so this search is an exact byte match
        // against the ciphertext.
        assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("device data"));
        assertArrayEquals(data, interfaces.getDfpCypher().decrypt(sealed));

        // Before MTGuard.init no accessibility services are read.
        assertEquals("unknown", interfaces.getAdditionalEnvChecker().accInfos());
    }
}
