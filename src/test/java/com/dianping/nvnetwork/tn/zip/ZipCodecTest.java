/*
 * Checks the tunnel's header and body codecs by pairing each encoder from EncoderFactory with the
 * decoder that DecoderFactory gives for the same flag. For each flag, a request's header and body
 * are encoded and then decoded back, and flags 2 and 4 must also shrink a repetitive JSON body.
 * The other tests pin down several more behaviours: hpack's table reuse between calls on one
 * encoder and decoder pair, a non-text body passed through raw under flag 4, a mocked hpack
 * failure, gzip logging gated by the kit's debug flag, and the old protocol's Base64 JSON header.
 * The hpack mock and the debug flag are process-wide singletons, so every test that sets one
 * clears it again in a finally block.
 */
package com.dianping.nvnetwork.tn.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tn.TNCompressMockManager;
import com.dianping.nvnetwork.tn.zip.hpack.HpackEncodingException;
import com.dianping.nvnetwork.tnold.zip.old.OldProtocolHeaderEncoder;
import com.dianping.nvtunnelkit.debug.DebugManager;
import com.dianping.nvtunnelkit.logger.LogTagUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

/**
 * The tunnel's compression: a frame's flag picks the header and body coders, and what the
 * encoders of a flag write, the decoders of that flag read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZipCodecTest {

    /**
     * Only Content-Type is set; id, timeout, needHeader and extension keep whatever TNRequest
     * starts with, and the tests change them where needed.
     */
    private static TNRequest request(String contentType, String body) throws Exception {
        TNRequest request = new TNRequest();
        request.method = "POST";
        request.url = "http://api.test/task/submit";
        request.headers = new JSONObject().put("Content-Type", contentType);
        request.body = body.getBytes(StandardCharsets.UTF_8);
        return request;
    }

    @Test
    public void eachFlagRoundTripsHeaderAndBody() throws Exception {
        // Forty NUL chars each become the 9-byte fragment {"id":1}, so the body is 10 + 360 + 4 =
        // 374 bytes of repetition, which any real compressor shortens.
        String body = "{\"tasks\":[" + new String(new char[40]).replace("\0", "{\"id\":1},") + "{}]}";
        // Flag -1 is tried along with 1 to 5, and flag 0 is not.
        for (int flag : new int[]{-1, 1, 2, 3, 4, 5}) {
            TNRequest request = request("application/json", body);
            // The request carries the same flag the factories are given, and after encoding, the
            // check below expects it to be left as it is for JSON content.
            request.extension = (byte) flag;
            byte[] header = EncoderFactory.createHeaderEncoder(flag).encode(request, false);
            byte[] encodedBody = EncoderFactory.createBodyEncoder(flag).encode(request, false);

            // The decoder is given the flag and the header bytes, and it returns JSON with short
            // keys: m for the method, u for the URL, i for the id and h for the headers.
            JSONObject decoded = new JSONObject(DecoderFactory.createHeaderDecoder(flag).decode(flag, false, header));
            assertEquals("flag " + flag, "POST", decoded.getString("m"));
            assertEquals(request.url, decoded.getString("u"));
            assertEquals(request.id, decoded.getString("i"));
            // The header name may come back lowercased, as hpack writes it, or as it was sent, so
            // either spelling is accepted.
            assertEquals("application/json", decoded.getJSONObject("h").optString("content-type",
                    decoded.getJSONObject("h").optString("Content-Type")));
            assertEquals(flag, request.extension);
            assertArrayEquals("flag " + flag, request.body, DecoderFactory.createBodyDecoder(flag).decode(flag, false, encodedBody));
            // Only flags 2 and 4 are required to shrink the body; the other flags only have to
            // round-trip it.
            if (flag == 2 || flag == 4) {
                assertTrue(encodedBody.length < request.body.length);
            }
        }
    }

    @Test
    public void hpackReusesItsTableAndRawBodiesAreSentAsTheyAre() throws Exception {
        // One encoder and one decoder are kept for all the calls, because hpack's dynamic table
        // lives in them and carries over from one call to the next.
        HeaderEncoder hpack = EncoderFactory.createHeaderEncoder(3);
        HeaderDecoder reader = DecoderFactory.createHeaderDecoder(3);
        byte[] first = hpack.encode(request("application/json", ""), false);
        byte[] second = hpack.encode(request("application/json", ""), false);
        // The second block is shorter because identical headers are sent as references to entries
        // the first call put in the table.
        assertTrue(second.length < first.length);
        // The first block must be decoded first so the reader's table holds the same entries as
        // the writer's; without this, the references in the second block would point at nothing.
        reader.decode(3, false, first);
        assertEquals("application/json", new JSONObject(reader.decode(3, false, second)).getJSONObject("h").getString("content-type"));

        // A body of image/png content under flag 4 is expected to come out of the encoder byte for
        // byte as it went in.
        TNRequest image = request("image/png", "png bytes");
        image.extension = 4;
        assertArrayEquals(image.body, EncoderFactory.createBodyEncoder(4).encode(image, false));
        // Encoding a passed-through body rewrites the extension from 4 to 104.
        assertEquals(104, image.extension);

        // The mock only fails hpack encoding when both switches are on, and both are cleared in
        // finally so the singleton cannot leak into other tests.
        TNCompressMockManager mock = TNCompressMockManager.getInstance();
        mock.setMockEnabled(true);
        mock.setMockHpackEncode(true);
        try {
            hpack.encode(request("text/plain", ""), false);
            fail("the hpack mock lets the encode through");
        } catch (HpackEncodingException expected) {
        } finally {
            mock.setMockEnabled(false);
            mock.setMockHpackEncode(false);
        }
    }

    @Test
    public void gzipBodyEncoderLogsOnlyWhileTheKitDebugs() throws Exception {
        // Two hundred 'a' characters, which is where the "before: 200" in the expected log line
        // comes from.
        String body = new String(new char[200]).replace("\0", "a");
        // With the kit's debug flag off, this encode must write nothing under the encoder's tag.
        EncoderFactory.createBodyEncoder(2).encode(request("text/plain", body), false);
        // The tag is built with LogTagUtils from the encoder's name, as the expected logging under
        // that tag assumes.
        String tag = LogTagUtils.buildTag("GzipBodyEncoder");
        assertTrue(ShadowLog.getLogsForTag(tag).isEmpty());
        DebugManager.getInstance().setDebug(true);
        try {
            EncoderFactory.createBodyEncoder(2).encode(request("text/plain", body), false);
        } finally {
            DebugManager.getInstance().setDebug(false);
        }
        // Because nothing was logged before debug was turned on, entry 0 is the line from the
        // debug-mode encode.
        assertTrue(ShadowLog.getLogsForTag(tag).get(0).msg.contains("before: 200"));
    }

    @Test
    public void oldProtocolHeaderCarriesTheTimeoutOnlyWhenSet() throws Exception {
        // This encoder's output is Base64 of JSON text, so each check decodes it before parsing.
        OldProtocolHeaderEncoder encoder = new OldProtocolHeaderEncoder();
        TNRequest request = request("text/plain", "");
        request.id = "7";
        JSONObject plain = new JSONObject(new String(Base64.decode(encoder.encode(request, false), Base64.DEFAULT)));
        assertEquals("7", plain.getString("i"));
        // With no timeout set, the "t" key is absent rather than present with 0.
        assertFalse(plain.has("t"));
        request.timeout = 3000;
        JSONObject timed = new JSONObject(new String(Base64.decode(encoder.encode(request, false), Base64.DEFAULT)));
        assertEquals(3000, timed.getInt("t"));
        // With needHeader false, the encoder's result is expected to equal the empty string.
        request.needHeader = false;
        assertEquals("", encoder.encode(request, false));
    }
}
