/*
 * Round-trips tunnel frames. TNUdpCompressManager.generate writes a TNRequest as bytes, and
 * TNFrameParser reads them back, keyed by a connection id. The tests feed bytes in several
 * packages, with the parser released between packages, and check the exact bytes of a body-only
 * frame. They also check a package holding ping, data and ack frames, and the errors for an
 * unknown type or flag. Each test uses its own connection id.
 */
package com.dianping.nvnetwork.tn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dianping.nvbinarytunnel.BinaryRPackage;
import com.dianping.nvnetwork.TNRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Queue;

/**
 * The tunnel's frames: what the request's frame generator writes, the frame parser reads back,
 * also when the bytes come in pieces.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TNFrameCodecTest {

    /**
     * The id string also becomes the frame's stream id, as the 300 and 5 checks below show.
     */
    private static ByteBuffer frameOf(String id, byte flag, String body) throws Exception {
        TNRequest request = new TNRequest();
        request.type = TNFrame.TYPE_DATA;
        request.flag = flag;
        request.id = id;
        request.method = "POST";
        request.url = "http://api.test/task/submit";
        request.headers = new JSONObject();
        request.body = body.getBytes(StandardCharsets.UTF_8);
        return new TNUdpCompressManager().generate(request);
    }

    /**
     * Copies from a duplicate so the buffer's own position is not moved.
     */
    private static byte[] bytes(ByteBuffer buffer) {
        byte[] out = new byte[buffer.remaining()];
        buffer.duplicate().get(out);
        return out;
    }

    @Test
    public void requestFrameParsesBackAcrossPackages() throws Exception {
        byte[] wire = bytes(frameOf("300", TNFrame.FLAG_HEADER_BODY_SPLIT, "{\"task\":7}"));
        // type, extension, flag, a two-byte varint stream id (300) ...
        assertEquals(TNFrame.TYPE_DATA, wire[0]);
        // wire[1] is the extension byte, so the flag sits at index 2.
        assertEquals(TNFrame.FLAG_HEADER_BODY_SPLIT, wire[2]);

        TNFrameParser parser = new TNFrameParser();
        // cut inside the stream id's varint and again inside the header
        int[] cuts = {0, 4, 20, wire.length};
        // Three packages, [0,4), [4,20) and [20,end), all for connection 1, so the parser must
        // carry the partial frame from one to the next.
        for (int i = 0; i + 1 < cuts.length; i++) {
            parser.parsePackage(BinaryRPackage.wrap(ByteBuffer.wrap(Arrays.copyOfRange(wire, cuts[i], cuts[i + 1]))), 1);
        }
        Queue<TNFrame> frames = parser.getFrames(1);
        assertEquals(1, frames.size());
        TNFrame frame = frames.poll();
        assertEquals(300, frame.streamId);
        // The header part is JSON with short keys: "m" for method, "u" for URL and "i" for the
        // request id.
        JSONObject header = new JSONObject(new String(bytes(frame.headerBuffer), StandardCharsets.UTF_8));
        assertEquals("POST", header.getString("m"));
        assertEquals("http://api.test/task/submit", header.getString("u"));
        assertEquals("300", header.getString("i"));
        assertArrayEquals("{\"task\":7}".getBytes(StandardCharsets.UTF_8), bytes(frame.bodyBuffer));
    }

    @Test
    public void frameCutBeforeItsFlagIsFinishedByTheNextPackage() throws Exception {
        byte[] wire = bytes(frameOf("7", TNFrame.FLAG_HEADER_HPACK_BODY_NO, "abc"));
        TNFrameParser parser = new TNFrameParser();
        // the first package ends after type and extension; the parser is released after each
        // package, as the unpacker does
        parser.parsePackage(BinaryRPackage.wrap(ByteBuffer.wrap(Arrays.copyOfRange(wire, 0, 2))), 1);
        // Two bytes are not a frame yet, so nothing is queued.
        assertTrue(parser.getFrames(1).isEmpty());
        parser.releaseParser(1);
        parser.parsePackage(BinaryRPackage.wrap(ByteBuffer.wrap(Arrays.copyOfRange(wire, 2, wire.length))), 1);
        Queue<TNFrame> frames = parser.getFrames(1);
        assertEquals(1, frames.size());
        // After the release, the second package still completes the frame started in the first.
        assertEquals("abc", new String(bytes(frames.poll().bodyBuffer), StandardCharsets.UTF_8));
    }

    @Test
    public void flagDecidesWhichPartsTravel() throws Exception {
        // flag 3 carries only the body: no header length, no header bytes
        byte[] wire = bytes(frameOf("5", TNFrame.FLAG_HEADER_HPACK_BODY_NO, "abc"));
        // The bytes are type, extension 0, flag 3, stream id 5 as one varint byte, body length 3,
        // then the body itself.
        assertArrayEquals(new byte[]{TNFrame.TYPE_DATA, 0, 3, 5, 3, 'a', 'b', 'c'}, wire);

        TNFrameParser parser = new TNFrameParser();
        // a ping, the frame, then an ack (stream id 5, priority 9), all in one package
        ByteBuffer in = ByteBuffer.allocate(1 + wire.length + 3);
        in.put((byte) TNFrame.TYPE_PING).put(wire).put((byte) TNFrame.TYPE_ACK).put((byte) 5).put((byte) 9);
        in.flip();
        // Connection id 2 keeps this parse apart from other tests.
        parser.parsePackage(BinaryRPackage.wrap(in), 2);
        Queue<TNFrame> frames = parser.getFrames(2);
        // All three frames come out of one package, in the order they were written.
        assertEquals(3, frames.size());
        assertEquals(TNFrame.TYPE_PING, frames.poll().type);
        assertEquals("abc", new String(bytes(frames.poll().bodyBuffer), StandardCharsets.UTF_8));
        TNFrame ack = frames.poll();
        assertEquals(TNFrame.TYPE_ACK, ack.type);
        assertEquals(5, ack.streamId);
        assertEquals(9, ack.priority);
    }

    @Test
    public void unknownFrameTypeOrFlagIsRejected() throws Exception {
        TNFrameParser parser = new TNFrameParser();
        try {
            // A lone reserved type byte is enough to throw.
            parser.parsePackage(BinaryRPackage.wrap(ByteBuffer.wrap(new byte[]{TNFrame.TYPE_RESERVED})), 3);
            fail("reserved frame type accepted");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().startsWith("Unexpected frame type"));
        }
        try {
            // Type, extension 0, flag 1 and a stream id of 1: the flag is rejected with
            // "Unexpected flag".
            parser.parsePackage(BinaryRPackage.wrap(ByteBuffer.wrap(new byte[]{TNFrame.TYPE_DATA, 0, 1, 1})), 4);
            fail("flag 1 accepted");
        } catch (Exception expected) {
            assertEquals("Unexpected flag", expected.getMessage());
        }
    }
}
