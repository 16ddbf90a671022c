/*
 * Checks two static helpers. One turns service IP models into socket addresses, keeping input
 * order and giving an empty list for null input. The other draws request ids from a counter masked
 * to its low 28 bits.
 */
package com.dianping.sdk.pike.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dianping.nvlbservice.IPModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.List;

/**
 * The long connection's helpers: the addresses it dials and the ids of its requests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PikeUtilsTest {

    @Test
    public void addressesComeFromTheServiceModels() {
        List<SocketAddress> addresses = PikeUtils.getSocketAddresses(
                Arrays.asList(new IPModel("pike.test", 443), new IPModel("pike2.test", 8443)));
        assertEquals(2, addresses.size());
        // getHostString returns the name as it was given, without a reverse lookup, so this holds
        // even where "pike.test" does not resolve.
        assertEquals("pike.test", ((InetSocketAddress) addresses.get(0)).getHostString());
        assertEquals(8443, ((InetSocketAddress) addresses.get(1)).getPort());
        List<SocketAddress> none = PikeUtils.getSocketAddresses(null);
        assertTrue(none.isEmpty());
    }

    @Test
    public void requestIdsAreNonNegativeAndFollowEachOther() {
        int first = Integer.parseInt(PikeUtils.nextRequestId());
        int second = Integer.parseInt(PikeUtils.nextRequestId());
        // 0xFFFFFFF keeps the low 28 bits, so every id lies in 0..268435455.
        assertTrue(first >= 0 && first <= 0xFFFFFFF);
        // Masking the expected value covers the wrap: if first is 0xFFFFFFF, then first + 1 masked
        // is 0, and the next id must be 0.
        assertEquals((first + 1) & 0xFFFFFFF, second);
    }
}
