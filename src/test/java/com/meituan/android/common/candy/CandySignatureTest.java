/*
 * Covers request signing at three entry points. The first is an OkHttp client with
 * Ok3CandyInterceptor posting to a loopback HttpServer that records the URI and body it receives.
 * The second is direct calls to CandyUtils.candyProcessorGet, and the third is NVCandyInterceptor
 * run against a hand-made chain. The tests read the added query parameters: __skua is the MD5 of
 * the User-Agent in lowercase hex, __skts a time in seconds, __skno 36 characters long, and __skcy
 * present. __skvs is absent for Ver1_0 and names Ver1_1 when a filter picks it.
 */
package com.meituan.android.common.candy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.dianping.nvnetwork.Interceptor;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CandySignatureTest {
    private HttpServer server;
    /**
     * Set on the server's handler thread and read by the test thread after the call returns, so
     * atomic references carry the values across.
     */
    private final AtomicReference<String> receivedUri = new AtomicReference<>();
    private final AtomicReference<String> receivedBody = new AtomicReference<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            receivedUri.set(exchange.getRequestURI().toString());
            try (InputStream in = exchange.getRequestBody()) {
                receivedBody.set(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // The length 2 matches the "ok" body written next.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * MD5 of the string's default-charset bytes as lowercase hex, left-padded to 32 digits because
     * BigInteger drops leading zeros: a digest whose first byte is 0x0a would otherwise give 31
     * digits.
     */
    private static String md5(String s) throws Exception {
        String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())).toString(16);
        while (hex.length() < 32) {
            hex = "0" + hex;
        }
        return hex;
    }

    @Test
    public void postThroughTheInterceptorArrivesWithTheSignatureParametersAndItsBody() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Ok3CandyInterceptor(app)).build();
        // The server's bound loopback address and its chosen port form the base URL.
        String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        okhttp3.Request request = new okhttp3.Request.Builder().url(base + "/report?x=1")
                .header("User-Agent", "pai-test")
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "a=1&b=2"))
                .build();
        // Closing the response releases its body and connection.
        try (okhttp3.Response response = client.newCall(request).execute()) {
            assertEquals(200, response.code());
        }

        Uri sent = Uri.parse(receivedUri.get());
        assertEquals("/report", sent.getPath());
        assertEquals("1", sent.getQueryParameter("x"));
        assertEquals(md5("pai-test"), sent.getQueryParameter("__skua"));
        long ts = Long.parseLong(sent.getQueryParameter("__skts"));
        // Allows up to a minute, in seconds, between the signature time and this check.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - ts) < 60);
        assertEquals(36, sent.getQueryParameter("__skno").length());
        assertTrue(sent.getQueryParameterNames().contains("__skcy"));
        assertNull("version 1.0 is not named", sent.getQueryParameter("__skvs"));
        // Signing adds query parameters only; the form body arrives exactly as sent.
        assertEquals("a=1&b=2", receivedBody.get());
    }

    @Test
    public void aFilterChoosesTheVersionAndTheVersionIsNamed() {
        // The URI, no user agent, no content type, an empty header map, the default Ver1_0 and a
        // filter that picks Ver1_1 for any URI; the filter's choice wins and is named in __skvs.
        URI signed = CandyUtils.candyProcessorGet(app, URI.create("https://api.example/v1/tasks?page=2"), null, null,
                new HashMap<>(), CandyVersion.Ver1_0, uri -> CandyVersion.Ver1_1);
        Uri uri = Uri.parse(signed.toString());
        assertEquals("Ver1_1", uri.getQueryParameter("__skvs"));
        // The original query parameters are kept alongside the added ones.
        assertEquals("2", uri.getQueryParameter("page"));
        assertEquals("no user agent is the digest of the empty string", "d41d8cd98f00b204e9800998ecf8427e",
                uri.getQueryParameter("__skua"));
    }

    @Test
    public void aRequestNamingAFormTypeButCarryingNoBodyIsSigned() {
        URI signed = CandyUtils.candyProcessorGet(app, URI.create("https://api.example/v1/tasks?page=2"), "pai-test",
                "application/x-www-form-urlencoded", new HashMap<>());
        // The URI doubles as the failure message; the test requires only that a result exists and
        // carries __skcy.
        assertTrue(String.valueOf(signed), signed != null && signed.getQuery().contains("__skcy="));
    }

    @Test
    public void aRequestThatCantBeSignedGoesOnAsItWas() {
        final Request original = new Request.Builder().url("http://api.example/v1/x").method("POST")
                .headers(new HashMap<>()).input(new ByteArrayInputStream("body".getBytes())).build();
        final AtomicReference<Request> proceeded = new AtomicReference<>();
        // Constructed with null, which leaves it unable to sign this request; the chain must still
        // be called with the original request.
        Response response = new NVCandyInterceptor(null).intercept(new Interceptor.Chain() {
            @Override
            public Request request() {
                return original;
            }

            @Override
            public Response proceed(Request request) {
                proceeded.set(request);
                // The chain answers 200 itself, so no network is involved.
                return new Response.Builder().statusCode(200).build();
            }
        });
        assertEquals(200, response.statusCode());
        // The URL is unchanged, with no signature parameters appended.
        assertEquals("http://api.example/v1/x", proceeded.get().url());
        assertTrue("no candy header is added", proceeded.get().headers().isEmpty());
    }
}
