/*
 * Runs the HTTP task classes Get, Post, CachedGet and CachedPost against a JDK HttpServer on a
 * loopback port, reached through a RoboGuice injector whose DefaultNetModule holds that server's
 * base URL. The handler records each request's URI and body, counts hits, and answers with the
 * current status and answer text. Tests change those fields between calls to script what the
 * server returns. Some tests start a task with execute and pump the main looper until the
 * listener's onFinally runs; others run call() directly on the test thread.
 */
package com.sankuai.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.google.inject.Stage;
import com.sankuai.common.net.exception.MTAccountException;
import com.sankuai.common.net.exception.MTConnectException;
import com.sankuai.common.net.impl.JSONObjectConvertor;
import com.sankuai.common.net.impl.StringConvertor;
import com.sankuai.common.net.impl.TextViewProgressListener;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.RoboGuice;

/**
 * The HttpClient tasks as the app's injector joins them (DefaultNetModule with the base URL of a
 * loopback server): a Get reaches its listener and its progress view, a Post sends a form, the cached tasks follow
 * their refresh rules, and error bodies become exceptions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetAsyncTaskTest {

    private HttpServer server;
    /**
     * Counts the requests that reached the handler; the cache test compares it to tell a network
     * fetch from a cache hit.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * These fields are volatile because the handler runs on the server's own threads: status and
     * answer are written by the test and read by the handler, while lastUri and lastBody go the
     * other way.
     */
    private volatile int status = 200;
    private volatile String answer = "{\"data\":{\"id\":7}}";
    private volatile String lastUri;
    private volatile String lastBody;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, and a backlog of 0 uses the system default. The
        // real port is read back from getAddress when the base URL is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A single context at / catches every path the tests request.
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            lastUri = exchange.getRequestURI().toString();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[4096];
            // The whole request body is drained before answering, so the Post tests can compare
            // the exact form the task sent.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            lastBody = out.toString("UTF-8");
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The length passed is the byte count of the UTF-8 encoding rather than the string
            // length, so answers with non-ASCII text are not cut short.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // getHostAddress gives the numeric loopback address, so the base URL needs no name lookup;
        // the port differs on every run.
        String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        // The injector is set again in every test, so tasks created in that test use the base URL
        // of the server that was just started.
        RoboGuice.setBaseApplicationInjector(app, Stage.DEVELOPMENT, RoboGuice.newDefaultRoboModule(app),
                new DefaultNetModule(base, HttpClientProvider.class));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * A TaskListener that keeps the last result or exception. onInterrupted and onException write
     * the same field, so the tests check the exception's type rather than which callback ran.
     */
    private static class Recorder<T> implements TaskListener<T> {
        /**
         * finished is volatile because await polls it in a loop.
         */
        volatile boolean finished;
        T result;
        Exception exception;

        public void onPreExcute() {
        }

        public void onException(Exception e) {
            exception = e;
        }

        public void onFinally() {
            finished = true;
        }

        public void onSuccess(T result) {
            this.result = result;
        }

        public void onInterrupted(Exception e) {
            exception = e;
        }

        /**
         * Polls for up to 30 seconds. Each round idles the main looper so callbacks queued on it
         * run, then sleeps 10 ms to give the background work and the server time. The assert fails
         * the test on timeout.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
            while (!finished && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("task finished", finished);
        }
    }

    @Test
    public void getRunsOnTheBaseUrlAndReachesItsListener() throws Exception {
        Recorder<JSONObject> listener = new Recorder<>();
        // Params are a flat array of alternating names and values, here city and page.
        Get<JSONObject> get = new Get<>("/task/list", new String[]{"city", "北京", "page", "2"});
        get.setConvertor(new JSONObjectConvertor()).setListener(listener);
        get.execute();
        listener.await();

        assertEquals(null, listener.exception);
        assertEquals(7, listener.result.getJSONObject("data").getInt("id"));
        // The non-ASCII city value arrives percent-encoded as UTF-8 bytes, and the params keep the
        // order in which they were given.
        assertEquals("/task/list?city=%E5%8C%97%E4%BA%AC&page=2", lastUri);
    }

    @Test
    public void progressOfADownloadReachesItsTextView() throws Exception {
        // setup drives the activity through its start-up, so the TextView is attached to a window
        // before progress is written to it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        activity.setContentView(view);
        Recorder<String> listener = new Recorder<>();
        Get<String> get = new Get<>("/photo/list");
        get.setConvertor(new StringConvertor()).setListener(listener);
        get.setProgressListener(new TextViewProgressListener(view));
        get.execute();
        listener.await();
        // One more idle runs any progress update still queued after onFinally, so the text is read
        // only once it has reached its final value.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(answer, listener.result);
        assertEquals("100%", view.getText().toString());
    }

    @Test
    public void postSendsItsParamsAsAUtf8Form() throws Exception {
        Post<String> post = new Post<>("/task/save", new String[]{"name", "店 A", "token", "t1"});
        post.setConvertor(new StringConvertor());
        // call() runs the request on the test thread and returns the converted result directly,
        // with no listener involved.
        assertEquals(answer, post.call());
        assertEquals("/task/save", lastUri);
        // The form is URL-encoded as UTF-8: the space becomes +, the non-ASCII character becomes
        // its percent-encoded bytes, and the token pair follows in its given order.
        assertEquals("name=%E5%BA%97+A&token=t1", lastBody);
    }

    @Test
    public void cachedGetUsesAValidEntryAndFallsBackToAnExpiredOneOnlyWhenTheNetworkFails() throws Exception {
        CachedGet<String> first = new CachedGet<>("/city/list");
        first.setConvertor(new StringConvertor());
        assertEquals(answer, first.call());
        // The first call has no stored entry for the path, so it goes to the network and is marked
        // NET.
        assertEquals(CachedResultStatus.NET, first.mResultStatus);

        CachedGet<String> second = new CachedGet<>("/city/list");
        second.setConvertor(new StringConvertor());
        // A fresh task on the same path finds a valid stored entry, so needRefresh is false, the
        // answer comes from the cache, and the hit counter stays at 1.
        assertFalse(second.needRefresh());
        assertEquals(answer, second.call());
        assertEquals(CachedResultStatus.VALID_CACHE, second.mResultStatus);
        assertEquals(1, hits.get());

        // A server error is passed on, not hidden behind the cached copy.
        status = 500;
        CachedGet<String> refused = new CachedGet<>("/city/list");
        // manualRefresh(true) sends this task to the network even though a stored entry exists,
        // which is how the 500 reaches it.
        refused.manualRefresh(true).setConvertor(new StringConvertor());
        try {
            refused.call();
            fail();
        } catch (HttpResponseException e) {
            // The HTTP status comes through unchanged as the exception's status code.
            assertEquals(500, e.getStatusCode());
        }

        // No server at all: the stored copy comes back, marked as invalid.
        server.stop(0);
        CachedGet<String> offline = new CachedGet<>("/city/list");
        offline.manualRefresh(true).setConvertor(new StringConvertor());
        assertEquals(answer, offline.call());
        assertEquals(CachedResultStatus.INVALID_CACHE, offline.mResultStatus);

        // Without a stored copy the network's own error stands.
        CachedGet<String> uncached = new CachedGet<>("/other");
        uncached.setConvertor(new StringConvertor());
        try {
            // /other was never fetched while the server ran, so there is nothing stored to fall
            // back on.
            uncached.call();
            fail();
        } catch (MTConnectException expected) {
        }
    }

    @Test
    public void cachedPostsToOneAddressWithDifferentFormsKeepTheirOwnAnswers() throws Exception {
        // Both posts share one path and differ only in their form. Changing the answer in between
        // shows that the second post does not reuse the first one's entry.
        CachedPost<String> tea = new CachedPost<>("/poi/search", new String[]{"q", "tea"});
        tea.setConvertor(new StringConvertor());
        assertEquals(answer, tea.call());

        answer = "{\"data\":{\"id\":8}}";
        CachedPost<String> noodles = new CachedPost<>("/poi/search", new String[]{"q", "noodles"});
        noodles.setConvertor(new StringConvertor());
        assertEquals("{\"data\":{\"id\":8}}", noodles.call());
    }

    @Test
    public void errorBodiesBecomeAccountOrResponseExceptions() throws Exception {
        // The server still answers with HTTP 200; the error lies only in the JSON body, so it is
        // the body that the task must turn into an exception.
        answer = "{\"error\":{\"code\":403,\"message\":\"token expired\"}}";
        Recorder<String> listener = new Recorder<>();
        Get<String> withToken = new Get<>("/user/settings/avatar");
        withToken.setConvertor(new StringConvertor()).setListener(listener);
        withToken.execute();
        listener.await();
        // Run through execute, the error reaches the listener instead of being thrown. This
        // request and the /deal/list one below differ in path and in being run by execute or by
        // call, and they yield different exception types for the same body.
        assertTrue(listener.exception instanceof MTAccountException);
        assertEquals(403, ((MTAccountException) listener.exception).getStatusCode());

        Get<String> anonymous = new Get<>("/deal/list");
        anonymous.setConvertor(new StringConvertor());
        try {
            anonymous.call();
            fail();
        } catch (HttpResponseException e) {
            assertFalse(e instanceof MTAccountException);
            // The error object's message becomes the exception's reason phrase.
            assertEquals("token expired", e.getReasonPhrase());
        }
    }

    @Test
    public void aPostWithTheTokenInItsFormMeetsAnExpiredToken() throws Exception {
        answer = "{\"error\":{\"code\":403,\"message\":\"token expired\"}}";
        // Unlike the /deal/list Get, this request carries a token pair in its form, and the same
        // 403 body now yields MTAccountException.
        Post<String> post = new Post<>("/task/save", new String[]{"token", "t1"});
        post.setConvertor(new StringConvertor());
        try {
            post.call();
            fail();
        } catch (MTAccountException e) {
            assertEquals(403, e.getStatusCode());
        }
    }
}
