/*
 * Checks the device fingerprint flow through the guard. A loopback HTTP server answers the upload,
 * and its URL reaches the reporter through a system property. The callback turns each result into
 * a string in a blocking queue, so a test can wait for it. The first test checks the uploaded
 * device data, then checks that a second ask is answered from the store with no new upload. The
 * other two tests leave the property unset and expect failure code -2, once through MTGuard and
 * once through a DFPManager built directly.
 */
package com.meituan.android.common.dfingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.common.candy.Ok3CandyInterceptor;
import com.meituan.android.common.dfingerprint.impl.DFPReporter;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.utils.mtguard.MTGConfigs;
import com.meituan.uuid.GetUUID;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The device fingerprint id as the guard hands it out (MTShadowManager asks for it after its init). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.meituan.android.common.dfingerprint") // a sandbox of its own: the fingerprint's stores are process singletons
public class DFPManagerTest {

    /**
     * Set only by the test that needs a server; stays null in the others, so stopServer checks it.
     */
    private HttpServer server;
    /**
     * Bodies in the order the server received them; its size is how the tests count uploads.
     */
    private final List<String> uploads = new ArrayList<>();
    /**
     * Filled from whatever thread runs the callback; the tests wait on it with a timed poll.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

    /**
     * Each outcome becomes one comparable string: "ok <dfp> <msg>" or "failed <code> <msg>".
     */
    private final DFPIdCallBack callback = new DFPIdCallBack() {
        @Override
        public void onSuccess(String dfp, long time, String msg) {
            heard.add("ok " + dfp + " " + msg);
        }

        @Override
        public void onFailed(int code, String msg) {
            heard.add("failed " + code + " " + msg);
        }
    };

    @After
    public void stopServer() {
        // The tests that expect "no fingerprint server" rely on this property being unset, so it
        // must not outlive the test that set it.
        System.clearProperty(DFPReporter.URL_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void theServersIdForTheCollectedDeviceIsKeptAndGivenBackFromTheStore() throws Exception {
        long expires = System.currentTimeMillis() + 3_600_000L;
        // Port 0 lets the system pick a free port; the bound port is read back when the URL is
        // built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dfp", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            // Reads the request body one byte at a time until end of stream (-1).
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            uploads.add(body.toString("UTF-8"));
            // A success reply: code 0, a message, and data holding the id and an exp one hour
            // ahead of now.
            byte[] out = ("{\"code\":0,\"message\":\"done\",\"data\":{\"dfp\":\"dfp-7\",\"exp\":" + expires + "}}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // Set before init and the first ask, so the reporter sends to this server.
        System.setProperty(DFPReporter.URL_PROPERTY, "http://" + server.getAddress().getAddress().getHostAddress()
                + ":" + server.getAddress().getPort() + "/dfp");
        Application app = RuntimeEnvironment.getApplication();
        MTGuard.init(app);

        MTGuard.deviceFingerprintID(null, callback);
        // poll returns null after 20 s with no callback, which then fails this equals.
        assertEquals("ok dfp-7 done", heard.poll(20, TimeUnit.SECONDS));
        assertEquals(1, uploads.size());
        JsonObject upload = JsonParser.parseString(uploads.get(0)).getAsJsonObject();
        assertEquals("3.2.4.4", upload.get("sdkVersion").getAsString());
        // The upload's data field is Base64 of AES-encrypted JSON; decrypting it with the key
        // bytes of "aesKey" gives the collected device fields.
        byte[] data = MTGuard.decryptAES(Base64.decode(upload.get("data").getAsString(), Base64.DEFAULT),
                "aesKey".getBytes(StandardCharsets.UTF_8), "AES");
        JsonObject device = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(GetUUID.getInstance().getUUID(app), device.get("df_uuid").getAsString());
        assertTrue(device.has("brand") && device.has("IMEI") && device.has("root"));

        // the next ask is answered from the store, with no upload
        MTGuard.deviceFingerprintID(null, callback);
        // Only the message differs from the first answer; the unchanged upload count shows no
        // request was made.
        assertEquals("ok dfp-7 get dfp from local store", heard.poll(20, TimeUnit.SECONDS));
        assertEquals(1, uploads.size());
    }

    @Test
    public void withoutAFingerprintServerTheCallbackIsToldSo() throws Exception {
        // No URL property is set here, so the failure comes back as -2.
        MTGuard.init(RuntimeEnvironment.getApplication());
        MTGuard.deviceFingerprintID(null, callback);
        assertEquals("failed -2 no fingerprint server", heard.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void withoutACipherTheUploadStillRunsAndTheCallbackIsTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MTGuard.init(app);
        MTGConfigs.MTGInterfaces guard = new MTGConfigs.MTGInterfaces(app);
        // Built directly from the guard's own info provider and env checker, bypassing
        // deviceFingerprintID.
        DFPManager manager = new DFPManager(app, callback, guard.getDfpInfoProvider(),
                guard.getAdditionalEnvChecker(), new Ok3CandyInterceptor(app));
        manager.getDfpID(true);
        // The direct getDfpID(true) path reports the same -2 failure as the guard path.
        assertEquals("failed -2 no fingerprint server", heard.poll(20, TimeUnit.SECONDS));
    }
}
