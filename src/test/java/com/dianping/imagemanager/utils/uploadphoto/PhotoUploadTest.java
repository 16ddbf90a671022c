/*
 * Drives MTChannelUploader.uploadPhoto against a loopback HTTP server that receives the upload.
 * setUp writes a 400 by 200 JPEG, starts the server on a port the system picks, and points
 * MTUploadPhotoService.NEW_BASE_URL at it. The server handler records the client-id header and the
 * raw request body in shared atomic references, then replies with the JSON the test placed in
 * answer. Each test then checks the listener's fields, the returned UploadPhotoInfo and what the
 * server captured.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoUploadTest {

    /**
     * Records the key from a success, or the code and message from a failure. A callback that
     * never arrives leaves the defaults (null key, zero code), which is why the tests can check
     * for a null photoKey or a nonzero errorCode.
     */
    static class Result implements UploadPhotoListener {
        String photoKey;
        int errorCode;
        String errorMsg;

        public void onUploadSucceed(String photoKey) {
            this.photoKey = photoKey;
        }

        public void onUploadFailed(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        public void onUploadProgress(long currentSendSize, long totalSize) {
        }
    }

    private HttpServer server;
    /**
     * These references carry values from the server's handler thread to the test thread.
     */
    private final AtomicReference<String> answer = new AtomicReference<>();
    private final AtomicReference<String> clientId = new AtomicReference<>();
    private final AtomicReference<byte[]> body = new AtomicReference<>();
    private File photo;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IMUploadEnvironment.getInstance().init(app);
        photo = new File(app.getCacheDir(), "shop.jpg");
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            clientId.set(exchange.getRequestHeaders().getFirst("client-id"));
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies the request body until read returns -1 (or 0), so body holds the whole
                // multipart request.
                while ((n = in.read(buffer)) > 0) {
                    received.write(buffer, 0, n);
                }
            }
            body.set(received.toByteArray());
            // answer must be set before an upload reaches the server, because the handler reads it
            // here.
            byte[] out = answer.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // NEW_BASE_URL is a static field, so every upload that follows goes to this server's port.
        MTUploadPhotoService.NEW_BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/extrastorage/new/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Runs the upload on a fresh thread, waits up to 20 seconds, and returns the UploadPhotoInfo
     * that the call produced.
     */
    private UploadPhotoInfo upload(final String clientId, final Result result) throws InterruptedException {
        final AtomicReference<UploadPhotoInfo> info = new AtomicReference<>();
        // uploads block, so they refuse the main thread
        Thread thread = new Thread(() -> info.set(MTChannelUploader.uploadPhoto(photo.getPath(), "shop", result, "pai", clientId, "token-1")));
        thread.start();
        thread.join(20000);
        return info.get();
    }

    @Test
    public void aPhotoIsSentScaledAndItsUrlHandedBack() throws Exception {
        answer.set("{\"data\":{\"originalLink\":\"https://img.example/pai/1.jpg\"}}");
        // With both limits at 100, the 400 by 200 photo should come out 100 by 50. Width is the
        // binding limit (400 / 100 = 4), and the height shrinks by the same factor (200 / 4 = 50).
        IMUploadEnvironment.getInstance().maxWidth = 100;
        IMUploadEnvironment.getInstance().maxHeight = 100;
        Result result = new Result();

        UploadPhotoInfo info = upload("client-1", result);

        assertEquals("https://img.example/pai/1.jpg", result.photoKey);
        assertEquals("https://img.example/pai/1.jpg", info.photoKey);
        assertEquals(100, info.width);
        assertEquals(50, info.height);
        assertEquals("client-1", clientId.get());
        // ISO-8859-1 maps each byte to one char, so the multipart headers can be searched even
        // though the JPEG bytes are not text.
        String sent = new String(body.get(), StandardCharsets.ISO_8859_1);
        assertTrue(sent.contains("name=\"file\"; filename=\"default.jpg\""));
        // A multipart body ends with the closing boundary, which carries a trailing "--".
        assertTrue(sent.trim().endsWith("--"));
    }

    @Test
    public void anErrorAnswerAndMissingCredentialsFailTheUpload() throws Exception {
        answer.set("{\"error\":{\"message\":\"token expired\",\"code\":401}}");
        Result refused = new Result();
        // An error object in the answer is expected to reach the listener with its code and
        // message, and to leave photoKey null.
        assertNull(upload("client-1", refused).photoKey);
        assertEquals(401, refused.errorCode);
        assertEquals("token expired", refused.errorMsg);

        // Clearing the captured body lets the last assertion show whether the second upload
        // reached the server at all.
        body.set(null);
        Result noCredentials = new Result();
        // An empty client id is expected to fail before any request goes out.
        assertNull(upload("", noCredentials).photoKey);
        assertTrue(noCredentials.errorCode != 0);
        assertNull("nothing was sent", body.get());
    }

    @Test
    public void anUnreachableServerFailsTheUpload() throws Exception {
        // Once the server is stopped the port is closed, so the connection fails and errorCode -1
        // is expected.
        server.stop(0);
        Result result = new Result();
        assertNull(upload("client-1", result).photoKey);
        assertEquals(-1, result.errorCode);
    }

    @Test(expected = RuntimeException.class)
    public void anUploadOnTheMainThreadIsRefused() {
        // Robolectric runs tests on its main thread, so this direct call is expected to throw.
        MTChannelUploader.uploadPhoto(photo.getPath(), "shop", new Result(), "pai", "client-1", "token-1");
    }
}
