package com.sankuai.meituan.pai.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.pkgtaskinfo.PkgTaskDetailActivity;
import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * A package task's sub-task link, in the started program: it opens the app's Flutter page, whose
 * calls on the route channel and on the app's business plugin reach the app's handlers.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the routes keep the first config that the process hands them.
@Config(instrumentedPackages = "com.sankuai.meituan.pai.flutter.subtask")
public class SubTaskFlutterPageTest {
    private ApiServer server;
    private PaiApplication app;

    @Before
    public void startTheProgram() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        app = (PaiApplication) RuntimeEnvironment.getApplication();
        app.onProtocolAgreed();
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(true, condition.call());
    }

    /** A call of the page's Dart code, as the engine delivers it on the channel: its answers go to the list. */
    static void call(String channel, String method, Object arguments, final List<Object> answers) {
        RouteManager.getInstance().getEngine().getDartExecutor().dispatchMethodCall(channel,
                new MethodCall(method, arguments), new MethodChannel.Result() {
                    @Override public void success(Object result) { answers.add(result); }
                    @Override public void error(String code, String message, Object details) { answers.add("error " + code); }
                    @Override public void notImplemented() { answers.add("not implemented"); }
                });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call that is answered at once: its answer. */
    static Object call(String channel, String method, Object arguments) {
        List<Object> answers = new ArrayList<>();
        call(channel, method, arguments, answers);
        return answers.isEmpty() ? null : answers.get(0);
    }

    @Test
    public void theSubTaskLinkOpensTheFlutterPageWhoseCallsTheAppAnswers() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("paidian://pkgdetail?taskId=9001"));
        final PkgTaskDetailActivity detail = Robolectric.buildActivity(PkgTaskDetailActivity.class, open).setup().get();
        final RecyclerView list = detail.findViewById(R.id.pkg_task_container);
        await(() -> list.getAdapter() != null);
        detail.findViewById(R.id.pkg_get).performClick();
        await(() -> detail.findViewById(R.id.pkg_got_container).getVisibility() == View.VISIBLE);

        RecyclerView.ViewHolder task = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(3));
        list.getAdapter().bindViewHolder(task, 3);
        task.itemView.findViewById(R.id.pkg_make_task).performClick();
        Intent link = shadowOf(detail).getNextStartedActivity();
        while (link != null && !"paidian".equals(link.getScheme())) {
            link = shadowOf(detail).getNextStartedActivity();
        }
        assertNotNull(link);
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(FlutterContainerActivity.class.getName(), target.activityInfo.name);

        FlutterContainerActivity page = Robolectric.buildActivity(FlutterContainerActivity.class,
                link.setClassName(app, target.activityInfo.name)).setup().get();
        assertEquals("paidian_task_page", page.getPageConfig().name);

        // The page's Dart asks the route channel for its page and gets the link's arguments.
        Map<?, ?> pageInfo = (Map<?, ?>) call("com.sankuai.mtflutter/route_call", "retrievePage", page.getPageId());
        assertEquals("paidian_task_page", pageInfo.get("name"));
        Map<?, ?> params = (Map<?, ?>) pageInfo.get("params");
        assertEquals("5003", params.get("poiid"));
        assertEquals("7004", params.get("taskids"));
        assertEquals("S-9001", params.get("serialid"));

        // The app's business plugin answers with the page's handlers: the device's ids (a phone has
        // an Android id; Robolectric's has none until set).
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, "a1b2c3");
        Map<?, ?> ids = (Map<?, ?>) call("com.meituan.pai/paidian_business_plugin", "getDeviceID", null);
        assertEquals("a1b2c3", ids.get("deviceid"));
        assertEquals(BaseConfigCommon.getInstance(app).getUuid(), ids.get("unionid"));
    }
}
