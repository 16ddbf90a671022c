/*
 * Sends "shark" requests from a web page's JS bridge to a local HttpServer and reads the answer
 * the bridge loads back into the page. setUp starts the server, initialises KNBWebManager and
 * launches BaseKNBWebViewActivity, whose WebView exposes the "KNBInterface" object. call() invokes
 * that object and polls the shadow WebView for the javascript: URL that carries the callback JSON.
 * Tests install a shark module backed by the default network service, and tearDown clears it so no
 * test inherits another's module. The server records the method and Cookie header it saw and sets
 * a cookie scoped to m.example.
 */
package com.dianping.titans.shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.sankuai.meituan.android.knb.KNBInterface;
import com.sankuai.meituan.android.knb.KNBSharkModule;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.R;
import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;
import com.sankuai.meituan.android.knb.impl.DefaultSettingImpl;
import com.sankuai.meituan.android.knb.impl.DefaultWhiteSetImpl;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharkJsHandlerTest {

    private HttpServer server;
    /**
     * Written on the server thread and read after call returns.
     */
    private String seenCookie;
    private String seenMethod;
    private ShadowWebView web;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/hello", ex -> {
            // Stays null when the request carried no Cookie header.
            seenCookie = ex.getRequestHeaders().getFirst("Cookie");
            seenMethod = ex.getRequestMethod();
            byte[] body = "hi page".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Set-Cookie", "sid=42; Domain=m.example; Path=/");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        KNBWebManager.init(RuntimeEnvironment.getApplication(), new DefaultWhiteSetImpl(), new DefaultSettingImpl(),
                null, "key", 124, null);
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), BaseKNBWebViewActivity.class)
                .putExtra("url", "https://m.example/page");
        BaseKNBWebViewActivity activity = Robolectric.buildActivity(BaseKNBWebViewActivity.class, launch).setup().get();
        // The shadow gives access to the JS interfaces added to the activity's WebView and to the
        // URLs it loaded.
        web = shadowOf((WebView) activity.findViewById(R.id.layout_webview));
    }

    @After
    public void tearDown() {
        SharkManager.setSharkModule(null);
        server.stop(0);
    }

    private JSONObject call(String args) throws Exception {
        ((KNBInterface) web.getJavascriptInterface("KNBInterface")).sendMessage(
                "js://_?method=shark&args=" + Uri.encode(args) + "&callbackId=5");
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = web.getLastLoadedUrl();
            if (js != null && js.startsWith("javascript:")) {
                return new JSONObject(js.substring(js.indexOf("callback(") + 9, js.length() - 1));
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void aPageRequestGoesThroughTheSharkModuleAndItsAnswerBackToThePage() throws Exception {
        SharkManager.setSharkModule(new KNBSharkModule(
                new NVDefaultNetworkService.Builder(RuntimeEnvironment.getApplication()).build()));
        String url = "http://localhost:" + server.getAddress().getPort() + "/hello";

        JSONObject answer = call("{\"url\":\"" + url + "\",\"method\":\"get\"}");

        assertEquals("5", answer.getString("callbackId"));
        assertEquals("success", answer.getString("status"));
        JSONObject res = answer.getJSONObject("res");
        assertEquals(200, res.getInt("status"));
        assertEquals("hi page", res.getString("responseText"));
        assertEquals(null, seenCookie);
        // Reads the stored cookie from the platform cookie store by the page's origin.
        String cookie = android.webkit.CookieManager.getInstance().getCookie("http://m.example/");
        assertTrue(String.valueOf(cookie), cookie != null && cookie.contains("sid=42"));
    }

    @Test
    public void aPostNamedInUpperCaseIsSentAsAPost() throws Exception {
        SharkManager.setSharkModule(new KNBSharkModule(
                new NVDefaultNetworkService.Builder(RuntimeEnvironment.getApplication()).build()));
        String url = "http://localhost:" + server.getAddress().getPort() + "/hello";

        // The method name is in upper case, and the server must still see a POST.
        JSONObject answer = call("{\"url\":\"" + url + "\",\"method\":\"POST\",\"data\":\"a=1\"}");

        assertEquals("success", answer.getString("status"));
        assertEquals("POST", seenMethod);
    }

    @Test
    public void withoutASharkModuleTheCallFailsAndAnEmptyUrlIsRefused() throws Exception {
        // No module is installed yet, since tearDown cleared any earlier one and this test sets
        // none first, so the call fails even with a URL.
        JSONObject answer = call("{\"url\":\"http://localhost/x\"}");
        assertEquals("fail", answer.getString("status"));

        SharkManager.setSharkModule(new KNBSharkModule(
                new NVDefaultNetworkService.Builder(RuntimeEnvironment.getApplication()).build()));
        // With a module installed, a call without a url fails with its own message.
        answer = call("{\"method\":\"get\"}");
        assertEquals("fail", answer.getString("status"));
        assertEquals("url is empty", answer.getString("errMsg"));
    }
}
