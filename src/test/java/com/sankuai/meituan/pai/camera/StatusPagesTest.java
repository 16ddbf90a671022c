/*
 * Drives the two status pages and the camera screen under Robolectric, checking where each page
 * goes on a click, on back and on a posted event. The first test clicks the home button and then
 * posts PageEvents on the default EventBus, so the page must already be subscribed once setup()
 * returns. The second test runs a local ApiServer and records a photo. It then clicks finish and
 * confirms dialogs until the camera starts an activity, resolves that intent to a page class,
 * builds the page, and polls until the page's nav bar appears. The base URL is reset and the
 * server stopped in a finally block.
 */
package com.sankuai.meituan.pai.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.picasso.cache.PicassoJSCacheManager;
import com.dianping.picasso.cache.PicassoJSModel;
import com.dianping.picassobox.PicassoBoxActivity;
import com.dianping.picassobox.VCMaskModule;
import com.dianping.picassocontroller.widget.BaseNavBar;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.home.MainActivity;
import com.sankuai.meituan.pai.pkgtaskinfo.event.PageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The pages after shooting and after submitting: back to the home screen, and closing together. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.camera")
public class StatusPagesTest {

    @Test
    public void shootingDoneGoesHomeOrClosesWithTheSuccessPage() {
        // taskId and userTaskId are passed as strings. The second page built below gets no extras
        // at all, which shows the event-driven close works without them.
        ShootingStatusActivity shot = Robolectric.buildActivity(ShootingStatusActivity.class,
                new Intent().putExtra("taskId", "7001").putExtra("userTaskId", "1")).setup().get();
        Button home = shot.findViewById(R.id.back_homepage_button);
        assertEquals("返回首页", home.getText().toString());
        home.performClick();
        Intent next = shadowOf(shot).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is checked with a bit mask because other flags may be set
        // alongside it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(shot.isFinishing());

        ShootingStatusActivity other = Robolectric.buildActivity(ShootingStatusActivity.class).setup().get();
        // A non-matching page name leaves the page open, while streetSuccessPage makes it finish.
        EventBus.getDefault().post(new PageEvent("somewhereElse"));
        assertFalse(other.isFinishing());
        EventBus.getDefault().post(new PageEvent("streetSuccessPage"));
        assertTrue(other.isFinishing());
    }

    /** A street task shot and done: its status page loads its bundle from the API server stand-in, keeps it, and shows it. */
    @Test
    public void aStreetTaskDoneOpensItsStatusPageWithItsBundle() throws Exception {
        ApiServer server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        try {
            // recordPhoto runs before the activity is built, so task 8001 already has a photo when
            // the camera screen sets up.
            CameraNewActivity.recordPhoto(RuntimeEnvironment.getApplication(), 8001, "River Road", "/sdcard/street.jpg");
            CameraNewActivity camera = Robolectric.buildActivity(CameraNewActivity.class,
                    new Intent().putExtra(CameraNewActivity.TASK_ID_KEY, 8001)).setup().get();
            Intent status = null;
            // Polls up to 300 rounds of 20 ms, about 6 s. Each round drains the main looper and
            // confirms a dialog if one is showing. Otherwise it clicks finish on every 20th round
            // (0, 20, 40 …), and it stops once an activity has been started.
            for (int i = 0; i < 300 && status == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                Dialog confirm = ShadowDialog.getLatestDialog();
                if (confirm != null && confirm.isShowing()) {
                    confirm.findViewById(R.id.confirm_tv).performClick();
                } else if (i % 20 == 0) {
                    camera.findViewById(R.id.camera_finish_tv).performClick();
                }
                status = shadowOf(camera).getNextStartedActivity();
            }
            String bundle = "iStoreCollection/src/status/shootingStatus-bundle.js";
            // The URI carries the bundle path as picassoid, the taskid from the intent, and a
            // usertaskid of 1000 that the test never passes in itself.
            assertEquals("paidian://picassobox?picassoid=" + bundle + "&taskid=8001&usertaskid=1000", status.getDataString());

            // The class name comes from resolving the URI through the package manager, so the test
            // follows the app's own routing for this link.
            String page = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(status, 0).activityInfo.name;
            PicassoBoxActivity box = (PicassoBoxActivity) Robolectric.buildActivity(
                    Class.forName(page).asSubclass(Activity.class), status).setup().get();
            final ViewGroup root = (ViewGroup) box.getFragment().getView();
            // the loading layer gone, the engine's host and its bar in its place
            boolean bar = false;
            // The same polling budget as above: each round scans every direct child of the
            // fragment's root and stops once one is a BaseNavBar.
            for (int i = 0; i < 300 && !bar; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                for (int child = 0; child < root.getChildCount(); child++) {
                    bar |= root.getChildAt(child) instanceof BaseNavBar;
                }
            }
            assertTrue(bar);
            // findViewWithTag must still find the mask, since a null here would throw; the mask is
            // only required to be hidden.
            assertFalse(root.findViewWithTag(VCMaskModule.TAG_MASK).isShown());
            // Reading the bundle path back from the JS cache proves the downloaded script was
            // kept, not only shown.
            PicassoJSModel kept = PicassoJSCacheManager.instance().fetchJSSync(bundle, null);
            assertTrue(kept.js.get(bundle).startsWith("Picasso.page({title: 'Shooting done'"));
        } finally {
            // Reset before stopping, so later code does not send requests to a stopped server.
            MApiServiceConfig.setBaseUrl(null);
            server.stop();
        }
    }

    @Test
    public void submittedGoesToTheTasksTabAndBackStaysPut() {
        SuccessStatusActivity done = Robolectric.buildActivity(SuccessStatusActivity.class,
                new Intent().putExtra("taskId", "7001")).setup().get();
        // Back is swallowed on the submitted page: the activity keeps running.
        done.onBackPressed();
        assertFalse(done.isFinishing());

        done.findViewById(R.id.check_task_button).performClick();
        Intent next = shadowOf(done).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing NAME_TAB_INDEX would fail this check for tab 1.
        assertEquals(1, next.getIntExtra("NAME_TAB_INDEX", 0));
        assertTrue(done.isFinishing());
    }
}
