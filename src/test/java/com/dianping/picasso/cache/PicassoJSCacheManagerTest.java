/*
 * Drives the JS cache manager's fetchJS through a fake MApiService that answers inside exec and
 * records the picasso header each request carries. Three fetches in order share one cache. The
 * first gets full content, the second gets an empty content for the same hashcode and must be
 * served the cached copy, and the third fails, and its error message must reach the callback.
 * Because the fake calls the handler before exec returns, the test can assert right after each
 * fetchJS call.
 */
package com.dianping.picasso.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.picasso.PicassoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicassoJSCacheManagerTest {

    /** Answers every bundle request at once with the next answer, or fails it when there is none. */
    static class BundleService implements MApiService {
        /**
         * Null makes exec fail with status 500, and otherwise this object is the response result.
         */
        DPObject answer;
        /**
         * Holds the value of the last header named picasso on the latest request, so each fetch
         * overwrites it.
         */
        String picassoHeader;

        @SuppressWarnings("unchecked")
        public void exec(Request request, RequestHandler handler) {
            // The manager's requests are cast to HttpRequest to read headers; a request of another
            // type would throw ClassCastException here.
            for (NameValuePair header : ((HttpRequest) request).getHeaders()) {
                if (header.getName().equals("picasso")) {
                    picassoHeader = header.getValue();
                }
            }
            if (answer == null) {
                // The message "server error" is what the failure test expects to arrive in
                // onFailed.
                handler.onRequestFailed(request, new BasicMApiResponse(500, null, null, null, "server error"));
            } else {
                handler.onRequestFinish(request, new BasicMApiResponse(200, answer, null, null, null));
            }
        }

        /**
         * Only the asynchronous exec is exercised, so the synchronous path returns null.
         */
        public MApiResponse execSync(Request request) {
            return null;
        }

        public void abort(Request request, RequestHandler handler, boolean callback) {
        }
    }

    /**
     * Keeps the last model or error it was given; fetchId is ignored.
     */
    static class Result implements PicassoJSCacheManager.FetchJSCallback {
        PicassoJSModel model;
        String error;

        public void onFailed(String fetchId, String errorMsg) {
            error = errorMsg;
        }

        public void onFinished(String fetchId, PicassoJSModel picassoJSModel) {
            model = picassoJSModel;
        }
    }

    /**
     * Wraps one entry of name, hashcode and content in a "js" array, the shape each fake response
     * here uses.
     */
    private static DPObject bundle(String name, String hashcode, String content) {
        DPObject js = new DPObject().edit().put("name", name).put("hashcode", hashcode).put("content", content).build();
        return new DPObject().edit().put("js", new DPObject[]{js}).build();
    }

    @Test
    public void aFetchedBundleIsCachedAndAnUnchangedOneComesFromTheCache() {
        Application app = RuntimeEnvironment.getApplication();
        BundleService service = new BundleService();
        // The environment is set before init, with 124 and false passed as they stand.
        PicassoManager.setPicassoEnvironment(app, 124, false);
        PicassoJSCacheManager.init(app, service);
        String[] names = {"taskcard"};

        service.answer = bundle("taskcard", "h1", "render(task)");
        Result first = new Result();
        PicassoJSCacheManager.instance().fetchJS("https://mapi.example/picassojs.bin", names, first);
        assertEquals("render(task)", first.model.js.get("taskcard"));
        // Nothing is cached yet, so the header sends the name with 0 in place of a hashcode.
        assertEquals("taskcard:0", service.picassoHeader);

        // the server answers an unchanged bundle without content: the cached copy is used
        service.answer = bundle("taskcard", "h1", "");
        Result second = new Result();
        PicassoJSCacheManager.instance().fetchJS("https://mapi.example/picassojs.bin", names, second);
        // After the first fetch, the header sends the cached hashcode h1 for the name.
        assertEquals("taskcard:h1", service.picassoHeader);
        assertEquals("render(task)", second.model.js.get("taskcard"));

        // A null answer makes the fake fail the request, so the manager must report an error and
        // no model.
        service.answer = null;
        Result failed = new Result();
        PicassoJSCacheManager.instance().fetchJS("https://mapi.example/picassojs.bin", names, failed);
        assertNull(failed.model);
        assertEquals("server error", failed.error);
    }
}
