/*
 * Feeds the old-protocol packet parser a byte stream cut at arbitrary points and reads back the
 * packets it has assembled. securePacket builds the wire form of one packet, and the tests hand
 * bytes to feed, getPackets and clearParser under a matching connection id. One test shows that a
 * ping byte comes out on its own and that a secure packet can span three feeds, with getPackets
 * returning everything assembled so far. The other shows that clearParser during a header does not
 * drop the bytes already read.
 */
package com.dianping.nvnetwork.tnold;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dianping.nvbinarytunnel.BinaryRPackage;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The old tunnel protocol's packets: a ping byte, or 255, a secure header (version, device type,
 * packet type, enciphered or not), the length, then the JSON info and the data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TNPackageParserTest {

    private static byte[] securePacket(int flag, String info, byte[] data) {
        byte[] json = info.getBytes(StandardCharsets.UTF_8);
        // Buffer size is the 255 marker, 8 header bytes (four single bytes and the int length),
        // the 2-byte info length, then info and data; for {"z":2} and three data bytes that is 1 +
        // 8 + 2 + 7 + 3 = 21.
        ByteBuffer b = ByteBuffer.allocate(1 + 8 + 2 + json.length + data.length);
        // After the marker come version 1, device type 2 and the flag, then a 0 byte that the
        // parser reads as not enciphered (isSecure is false below).
        b.put((byte) 255).put((byte) 1).put((byte) 2).put((byte) flag).put((byte) 0);
        // The length counts only what follows it: the 2-byte info length, the info and the data,
        // so 2 + 7 + 3 = 12 in the first test.
        b.putInt(2 + json.length + data.length);
        b.putShort((short) json.length).put(json).put(data);
        return b.array();
    }

    @Test
    public void packetsParseBackAcrossPieces() {
        // Flag 103 is expected to come back in the parsed data together with zip 2.
        byte[] secure = securePacket(103, "{\"z\":2}", new byte[]{7, 8, 9});
        byte[] wire = new byte[1 + secure.length];
        System.arraycopy(secure, 0, wire, 1, secure.length); // a ping (0) first
        TNPackageParser parser = new TNPackageParser();
        // The first 6 bytes are the ping, the marker and the four single header bytes, so the ping
        // is complete at once while the secure packet stops just before its length.
        parser.feed(BinaryRPackage.wrap(ByteBuffer.wrap(Arrays.copyOfRange(wire, 0, 6))), 1);
        assertEquals(1, parser.getPackets(1).size());
        // Bytes 6 to 13 hold the 4-byte length, the 2-byte info length and the first two info
        // bytes, so the cut falls inside the JSON.
        parser.feed(BinaryRPackage.wrap(ByteBuffer.wrap(Arrays.copyOfRange(wire, 6, 14))), 1);
        parser.feed(BinaryRPackage.wrap(ByteBuffer.wrap(Arrays.copyOfRange(wire, 14, wire.length))), 1);

        // getPackets still returns the ping read earlier, so reading the list does not drain it.
        List<TNPackage> packets = parser.getPackets(1);
        assertEquals(2, packets.size());
        assertEquals(TNPackage.TYPE_PING, packets.get(0).getType());
        SecureProtocolData data = packets.get(1).getSecureData();
        assertEquals(TNPackage.TYPE_SECURE, packets.get(1).getType());
        assertEquals(1, data.version);
        assertEquals(2, data.deviceType);
        assertEquals(103, data.flag);
        assertFalse(data.isSecure);
        assertEquals("{\"z\":2}", data.payload);
        assertEquals(2, data.zip);
        assertArrayEquals(new byte[]{7, 8, 9}, data.array);
    }

    @Test
    public void clearingMidPacketKeepsThePartialPacket() {
        TNPackageParser parser = new TNPackageParser();
        byte[] secure = securePacket(2, "{}", new byte[0]);
        // Only the marker and four header bytes arrive before clearParser, so the packet is cut
        // off before its length field.
        parser.feed(BinaryRPackage.wrap(ByteBuffer.wrap(Arrays.copyOfRange(secure, 0, 5))), 3);
        parser.clearParser(3);
        // mid-header: the parser stays and finishes the packet
        parser.feed(BinaryRPackage.wrap(ByteBuffer.wrap(Arrays.copyOfRange(secure, 5, secure.length))), 3);
        assertEquals(1, parser.getPackets(3).size());
        assertEquals(2, parser.getPackets(3).get(0).getSecureData().flag);
    }
}
