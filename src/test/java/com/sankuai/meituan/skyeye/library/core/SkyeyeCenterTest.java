/*
 * Checks that remote rules kept in local storage decide which monitoring reports get written.
 * setUp clears the rule holder. The test then seeds a cached rule document that turns off one
 * module and one type, and starts the center. It sends three reports through two entry points and
 * waits for the worker thread. Finally it counts the log lines under the center's tag as the
 * reports that went out.
 */
package com.sankuai.meituan.skyeye.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorFactory;
import com.meituan.passport.exception.skyeyemonitor.module.AccountLoginMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkyeyeCenterTest {

    /**
     * Collects every message logged under the center's tag. The test treats each message as one
     * sent report, so the count and order come from the log.
     */
    private static List<String> reports() {
        return ShadowLog.getLogsForTag(SkyeyeCenter.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Before
    public void setUp() throws Exception {
        // a test that started the app before, in this sandbox, left the rules it read then
        Field instance = MonitorRuleDelegate.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is private and static, so reflection is needed. The reset must happen before
        // init runs in each test.
        instance.set(null, null);
    }

    @Test
    public void reportsGoOutUnlessTheRemoteRulesTurnTheirModuleOrTypeOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The rules must be cached before init. In this document the network_request module is off
        // as a whole, and in biz_passport only the account_login_other type is off.
        CIPStorageCenter.instance(app, "horn_config_cache").setString("skyeye_rules",
                "{\"network_request\": {\"enabled\": false}, \"biz_passport\": {\"types\": {\"account_login_other\": false}}}");
        SkyeyeCenter.init(app, "pai", null);

        SkyeyeCenter.report("network_request", "sly_network_request", "sly_network_request_success", new HashMap());
        AccountLoginMonitor monitor = (AccountLoginMonitor) SkyEyeMonitorFactory.getInstance().createMonitor("account_login");
        monitor.reportSuccess(new HashMap<>());
        // Of the three reports, the module rule drops the network one and the type rule drops the
        // other-exception one. Only the account login success report should remain.
        monitor.reportOtherException(new ApiException("busy", 500, ""));
        // The worker thread writes the reports in turn: once this task has run, all of them have.
        CountDownLatch written = new CountDownLatch(1);
        TaskWorker.getInstance().post(written::countDown);
        // The 30-second bound only limits a hang: if the worker never reaches the task, await
        // returns false and the assertion fails.
        assertTrue(written.await(30, TimeUnit.SECONDS));

        List<String> sent = reports();
        assertEquals(1, sent.size());
        // A logged report begins module/monitor/type, here
        // biz_passport/account_login/account_login_success.
        assertTrue(sent.get(0).startsWith("biz_passport/account_login/account_login_success"));
    }
}
