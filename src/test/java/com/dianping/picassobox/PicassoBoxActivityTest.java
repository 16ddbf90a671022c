/*
 * Opens PicassoBoxActivity from a picassobox link, with a fake MApiService that serves one bundle
 * or fails while down, counting every request. The tests check four things: the fetched bundle is
 * shown, a failure leaves a view tagged VCMaskModule.TAG_MASK whose click retries, a non-JSON
 * IntentData extra does not stop the page, and an opaque URI fetches nothing. Each open call sets
 * the Picasso environment and initializes the cache manager with that test's service before
 * building the activity, so every activity uses a fresh fake.
 */
package com.dianping.picassobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.cache.PicassoJSCacheManager;
import com.dianping.picassocontroller.widget.BaseNavBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicassoBoxActivityTest {

    /**
     * The same path is the picassoid in the link and the name in the answer, so the served entry
     * matches the requested bundle.
     */
    private static final String BUNDLE = "iStoreCollection/src/status/successStatus-bundle.js";

    /** Answers the bundle request with the bundle, or fails it while down. */
    static class BundleService implements MApiService {
        boolean down;
        /**
         * Counts every call to exec, failed ones included, so retries show up.
         */
        int requests;

        @SuppressWarnings("unchecked")
        public void exec(Request request, RequestHandler handler) {
            requests++;
            if (down) {
                // Returning here keeps a failed request from also being finished.
                handler.onRequestFailed(request, new BasicMApiResponse(500, null, null, null, "down"));
                return;
            }
            DPObject js = new DPObject().edit().put("name", BUNDLE).put("hashcode", "h1").put("content", "render()").build();
            handler.onRequestFinish(request, new BasicMApiResponse(200, new DPObject().edit().put("js", new DPObject[]{js}).build(), null, null, null));
        }

        public MApiResponse execSync(Request request) {
            return null;
        }

        public void abort(Request request, RequestHandler handler, boolean callback) {
        }
    }

    private static PicassoBoxActivity open(BundleService service) {
        // The bundle path goes in the picassoid query parameter.
        return open(service, new Intent(Intent.ACTION_VIEW, Uri.parse("paidian://picassobox?picassoid=" + BUNDLE)));
    }

    private static PicassoBoxActivity open(BundleService service, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        PicassoManager.setPicassoEnvironment(app, 124, false);
        PicassoJSCacheManager.init(app, service);
        // setup drives create, start and resume, so the first fetch has already happened when open
        // returns.
        return Robolectric.buildActivity(PicassoBoxActivity.class, intent).setup().get();
    }

    @Test
    public void theFetchedBundleIsHandedToItsHostAndShown() {
        BundleService service = new BundleService();
        PicassoBoxActivity activity = open(service);

        assertEquals(1, service.requests);
        assertShown((ViewGroup) activity.getFragment().getView());
    }

    /** The loading and error layer is hidden, and the host's view and its bar are attached. */
    private static void assertShown(ViewGroup root) {
        int hidden = 0;
        boolean bar = false;
        // Only direct children of the root are counted: those that are GONE, and whether any is a
        // BaseNavBar.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            hidden += child.getVisibility() == View.GONE ? 1 : 0;
            bar |= child instanceof BaseNavBar;
        }
        assertEquals(3, root.getChildCount());
        assertEquals(1, hidden);
        assertTrue(bar);
    }

    @Test
    public void aFailedFetchShowsTheErrorMaskAndATapRetries() {
        BundleService service = new BundleService();
        service.down = true;
        PicassoBoxActivity activity = open(service);

        ViewGroup root = (ViewGroup) activity.getFragment().getView();
        // findViewWithTag searches the whole tree under the root, not only its direct children.
        View error = root.findViewWithTag(VCMaskModule.TAG_MASK);
        assertNotNull(error);

        // The service is brought back up before the click, so the retry receives the bundle.
        service.down = false;
        error.performClick();
        // The first, failed request plus the retry make two.
        assertEquals(2, service.requests);
        assertShown(root);
    }

    @Test
    public void infoThatIsNotJsonStillShowsThePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("paidian://picassobox?picassoid=" + BUNDLE));
        // IntentData holds text that is not JSON, and the page must still render.
        intent.putExtra("IntentData", "not json");
        PicassoBoxActivity activity = open(new BundleService(), intent);

        assertShown((ViewGroup) activity.getFragment().getView());
    }

    @Test
    public void anOpaqueUriOpensWithoutFetching() {
        BundleService service = new BundleService();
        // paidian:picassobox has no // and no query, so the URI is opaque and holds no picassoid;
        // the activity must open without making any request.
        open(service, new Intent(Intent.ACTION_VIEW, Uri.parse("paidian:picassobox")));

        assertEquals(0, service.requests);
    }
}
