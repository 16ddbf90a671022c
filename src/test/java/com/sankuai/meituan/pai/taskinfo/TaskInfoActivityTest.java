package com.sankuai.meituan.pai.taskinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.UsernonsubmitlistBin;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.camera.OptimizationCameraActivity;
import com.sankuai.meituan.pai.base.widget.listview.HorizontalListView;
import com.sankuai.meituan.pai.model.Options;
import com.sankuai.meituan.pai.model.TaskNonSubmitListRes;
import com.sankuai.meituan.pai.util.MApiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The task page: it loads the task from the API server stand-in, and saving claims it there. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.taskinfo.start")
public class TaskInfoActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static TaskInfoActivity open(long poiId) throws Exception {
        final TaskInfoActivity activity = Robolectric.buildActivity(TaskInfoActivity.class,
                new Intent().putExtra(TaskInfoActivity.POI_ID, poiId)).setup().get();
        await(() -> ((TextView) activity.findViewById(R.id.task_name_tv)).length() > 0);
        return activity;
    }

    @Test
    public void showsTheTask() throws Exception {
        TaskInfoActivity activity = open(5001);
        assertEquals("Green Leaf Cafe", ((TextView) activity.findViewById(R.id.task_name_tv)).getText().toString());
        assertEquals("12 Garden Road", ((TextView) activity.findViewById(R.id.task_address_tv)).getText().toString());
        assertEquals("The sign must be readable",
                ((TextView) activity.findViewById(R.id.audit_standards_tv)).getText().toString());
        HorizontalListView collect = activity.findViewById(R.id.collect_list);
        assertEquals(2, collect.getChildCount());

        // picking where the store was found loads the fields to shoot
        activity.findViewById(R.id.task_out_find_tv).performClick();
        final LinearLayout fields = activity.findViewById(R.id.dynamic_lt);
        await(() -> fields.getChildCount() == 2);
        assertTrue(fields.getChildAt(0) instanceof TakePhotoView);
    }

    @Test
    public void savingClaimsTheTask() throws Exception {
        final TaskInfoActivity activity = open(5001);
        activity.findViewById(R.id.task_out_find_tv).performClick();
        final LinearLayout fields = activity.findViewById(R.id.dynamic_lt);
        await(() -> fields.getChildCount() == 2);

        activity.findViewById(R.id.task_save).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // the claimed task is among the user's tasks waiting to be submitted
        UsernonsubmitlistBin waiting = new UsernonsubmitlistBin();
        waiting.page = 1;
        waiting.size = 20;
        waiting.cacheType = CacheType.DISABLED;
        final TaskNonSubmitListRes[] list = new TaskNonSubmitListRes[1];
        MApiUtils.getInstance(RuntimeEnvironment.getApplication()).mApiService.exec(waiting.getRequest(),
                new ModelRequestHandler<TaskNonSubmitListRes>() {
                    @Override
                    public void onRequestFinish(MApiRequest<TaskNonSubmitListRes> req, TaskNonSubmitListRes result) {
                        list[0] = result;
                    }

                    @Override
                    public void onRequestFailed(MApiRequest<TaskNonSubmitListRes> req, SimpleMsg error) {
                        throw new AssertionError(error.getContent());
                    }
                });
        await(() -> list[0] != null);
        assertEquals(1, list[0].data.nonSubmitList.length);
        assertEquals("Green Leaf Cafe", list[0].data.nonSubmitList[0].taskName);
    }

    @Test
    public void aPickedChoiceFillsTheRowItWasPickedFor() throws Exception {
        TaskInfoActivity activity = open(5002);
        activity.findViewById(R.id.task_out_find_tv).performClick();
        final LinearLayout fields = activity.findViewById(R.id.dynamic_lt);
        await(() -> fields.getChildCount() == 4);
        View status = fields.getChildAt(2);
        View parking = fields.getChildAt(3);
        assertEquals("Business status", ((TextView) status.findViewById(R.id.options_label_tv)).getText().toString());

        status.findViewById(R.id.option_rl).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OptionsActivity.class.getName(), pick.getComponent().getClassName());
        Options closed = (Options) pick.getParcelableArrayListExtra("mOptions").get(1);
        shadowOf(activity).receiveResult(pick, OptionsActivity.RESULT_OPTION_SELECTED,
                new Intent().putExtra("mOption", closed));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals("Closed", ((TextView) status.findViewById(R.id.options_tv)).getText().toString());
        assertEquals("", ((TextView) parking.findViewById(R.id.options_tv)).getText().toString());
    }

    @Test
    public void aFieldThatNeedsCorrectingIsShotWithTheAppsCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        TaskInfoActivity activity = open(5002);
        activity.findViewById(R.id.task_out_find_tv).performClick();
        final LinearLayout fields = activity.findViewById(R.id.dynamic_lt);
        await(() -> fields.getChildCount() == 4);

        fields.getChildAt(0).findViewById(R.id.image_pai_iv).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OptimizationCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra(OptimizationCameraActivity.EXTRA_CORRECTABLE_CODE, false));
        // the field's id plus 100: a camera result for the first field
        assertEquals(100, camera.getIntExtra(OptimizationCameraActivity.EXTRA_REQUEST_CODE, 0));
    }
}
