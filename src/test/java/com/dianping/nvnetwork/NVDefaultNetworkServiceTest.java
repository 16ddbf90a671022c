/*
 * setUp starts a loopback HttpServer that echoes the query string and the X-App header. It also
 * builds an NVDefaultNetworkService whose only interceptor adds X-App: pai to each request. The
 * tests send requests through the service's blocking observable exec, execSync, the mock manager's
 * register call and a Retrofit interface, then compare the echo.
 */
package com.dianping.nvnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/**
 * The network service beneath: requests pass its interceptors and go over HTTP; one that finds
 * no server comes back with status -170 and the error; Retrofit calls can ride on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NVDefaultNetworkServiceTest {

    /**
     * Retrofit interface for GET version with an app query parameter, resolved against the
     * server's base URL.
     */
    interface VersionApi {
        @GET("version")
        Call<com.sankuai.meituan.retrofit2.ResponseBody> version(@Query("app") String app);
    }

    private HttpServer server;
    private NVDefaultNetworkService service;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The echo is "query;X-App", so one string shows both what the URL carried and what
            // the interceptor added.
            byte[] out = (ex.getRequestURI().getQuery() + ";" + ex.getRequestHeaders().getFirst("X-App"))
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        service = new NVDefaultNetworkService.Builder(RuntimeEnvironment.getApplication())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) {
                        // Rebuilds the request with the extra header and passes it down the chain,
                        // returning the chain's response.
                        return chain.proceed(chain.request().newBuilder().addHeaders("X-App", "pai").build());
                    }
                })
                .build();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Base URL with the trailing slash that relative Retrofit paths and the register URL are
     * appended to.
     */
    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void requestPassesTheInterceptorsAndComesBack() {
        Response response = service.exec(new Request.Builder().url(base() + "version?v=3").build())
                .toBlocking().first();
        assertTrue(response.isSuccess());
        // "v=3" is the query and "pai" is the header the interceptor set.
        assertEquals("v=3;pai", new String(response.result(), StandardCharsets.UTF_8));
    }

    @Test
    public void noServerGivesAnErrorResponse() throws IOException {
        int port;
        // Binding port 0 and then closing the socket leaves a port that was free a moment ago and
        // now has no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Response response = service.execSync(new Request.Builder().url("http://127.0.0.1:" + port + "/x").build());
        // The failed connect is expected to come back as a response, not a throw, with the
        // IOException as its error.
        assertEquals(-170, response.statusCode());
        assertTrue(response.error() instanceof IOException);
    }

    @Test
    public void mockRegistrationReportsTheServersAnswer() throws Exception {
        final String[] outcome = new String[1];
        // The server answers any path with 200, so registration is expected to report success.
        NVAppMockManager.getInstance().register(base() + "register?_=0__0&uid=7", new NVAppMockManager.RegisterCallback() {
            @Override
            public void onSuccess() {
                outcome[0] = "ok";
            }

            @Override
            public void onFailure(String errorMessage) {
                outcome[0] = errorMessage;
            }
        });
        // The outcome may be delivered through the main looper, so each round idles it and sleeps
        // 10 ms, for up to 3000 rounds (about 30 seconds).
        for (int i = 0; i < 3000 && outcome[0] == null; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("ok", outcome[0]);
    }

    @Test
    public void retrofitCallsRideOnTheService() throws Exception {
        VersionApi api = new Retrofit.Builder().baseUrl(base()).callFactory(NVNetworkCallFactory.create(service))
                .build().create(VersionApi.class);
        // "app=pai" comes from the @Query parameter and the trailing "pai" from the interceptor,
        // showing that Retrofit calls pass through the service's chain.
        assertEquals("app=pai;pai", api.version("pai").execute().body().string());
    }
}
