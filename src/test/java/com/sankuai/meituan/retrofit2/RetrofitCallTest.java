/*
 * Runs a JDK HttpServer on a free local port and points a Retrofit builder at its /api/ base. The
 * builder uses a URL-connection call factory, one header-adding interceptor, Gson conversion and
 * the RxJava call adapter. The handler answers by path suffix: detail echoes the query's digits
 * and the X-Trace header as JSON, save echoes the request body, and every other path gets 404 with
 * an empty object. The tests check a queued GET, a blocking POST and an Observable against these
 * answers, so changing the handler changes what each test proves.
 */
package com.sankuai.meituan.retrofit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.exception.HttpException;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import rx.Observable;

/**
 * Retrofit-style calls: a service method's annotations make the request, interceptors see it,
 * the answer converts from JSON, enqueue answers on the main thread, an Observable fails with
 * HttpException on a non-2xx status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RetrofitCallTest {

    /**
     * Gson fills these fields by name, so id and name must match the keys the handler writes.
     */
    static class Task {
        int id;
        String name;
    }

    /**
     * Paths are relative, so against the "/api/" base they arrive as /api/task/…, which the
     * handler matches with endsWith.
     */
    interface TaskApi {
        @GET("task/detail")
        @Headers({"Accept: application/json"})
        Call<Task> detail(@Query("id") int id, @Query("tag") String tag);

        @POST("task/save")
        Call<Task> save(@Body Task task);

        @GET("task/missing")
        Observable<Task> missing();
    }

    private HttpServer server;
    private TaskApi api;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; it is read back through getAddress when
        // building the base url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String answer;
            int status = 200;
            if (path.endsWith("/detail")) {
                // URI.getQuery decodes escapes, so for id 42 and tag "a b" the query holds no
                // digits besides 42 and stripping non-digits yields 42; a tag containing digits
                // would change the id.
                answer = "{\"id\":" + ex.getRequestURI().getQuery().replaceAll("\\D+", "") + ",\"name\":\""
                        + ex.getRequestHeaders().getFirst("X-Trace") + "\"}";
            } else if (path.endsWith("/save")) {
                // The "\\A" delimiter makes the Scanner return the whole body as one token, so the
                // saved task's JSON comes back unchanged; an empty body would throw.
                answer = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            } else {
                status = 404;
                answer = "{}";
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, which is what the header must carry for
            // non-ASCII text.
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        api = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api/")
                .callFactory(UrlConnectionCallFactory.create())
                .addInterceptor(new Interceptor() {
                    @Override
                    public RawResponse intercept(Chain chain) throws IOException {
                        // Every request gets X-Trace "t7"; the detail handler echoes it as the
                        // task name, which is how the test sees the interceptor ran.
                        return chain.proceed(chain.request().newBuilder().header("X-Trace", "t7").build());
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(TaskApi.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getBuildsTheRequestAndConvertsTheAnswer() throws Exception {
        final Object[] got = new Object[1];
        api.detail(42, "a b").enqueue(new Callback<Task>() {
            @Override
            public void onResponse(Call<Task> call, Response<Task> response) {
                got[0] = response;
            }

            @Override
            public void onFailure(Call<Task> call, Throwable t) {
                got[0] = t;
            }
        });
        // enqueue answers on the main looper, which Robolectric runs only when idled, so this loop
        // idles and sleeps 10 ms up to 3000 times (about 30 seconds) until a callback stores
        // something.
        for (int i = 0; i < 3000 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If onFailure stored a Throwable, this cast throws and the test reports an error instead
        // of a failed assertion.
        Response<Task> response = (Response<Task>) got[0];
        assertTrue(response.isSuccessful());
        assertEquals(42, response.body().id);
        assertEquals("t7", response.body().name);
    }

    @Test
    public void bodyGoesOutAsJsonAndErrorsReachTheObservable() throws Exception {
        Task task = new Task();
        task.id = 5;
        task.name = "shop";
        // execute runs on the test thread with no looper involved; the handler echoes the
        // Gson-written body, so the name round-trips.
        assertEquals("shop", api.save(task).execute().body().name);

        try {
            // The 404 from the catch-all path must surface from the blocking Observable as
            // HttpException.
            api.missing().toBlocking().first();
            // Reached only when no exception was thrown, which would mean the error status went
            // unnoticed.
            throw new AssertionError("expected HttpException");
        } catch (HttpException e) {
            assertEquals(404, e.code());
        }
    }
}
