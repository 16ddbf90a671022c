/*
 * Exercises the two kinds of preference store from whatever process calls init. Class loading
 * opens one store with mode 0 and one with the multi-process flag. init then does three things. It
 * posts one bus event after 3000 ms on a scheduled thread. It writes a value to each store, but
 * only in the main process. After 4000 ms it uses the main handler to post a second event and log
 * both stored values and the app info string. Because the read runs after the write, each process
 * logs what it can see in each store at that moment.
 */
package com.meituan.banma.base.common.debug;

import com.meituan.banma.base.common.AppInfo;
import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.ThreadManager;
import com.meituan.banma.base.common.bus.BusProvider;
import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.base.common.sharepreferences.ISharePreferences;
import com.meituan.banma.base.common.sharepreferences.SharePreferencesFactory;
import com.meituan.banma.base.common.utils.ProcessUtil;

public class TestComponent {


    public static String logTag = "banmabase";
    /**
     * Created with mode 0, so on KitKat and later the factory backs it with platform
     * SharedPreferences, while multiSp always gets the JSON file store.
     */
    static ISharePreferences privateSp;
    static ISharePreferences multiSp;
    static String privateKey = "pKey";
    static String multiKey = "mKey";

    static  int processType;

    static {
        // Runs when the class is first loaded, so CommonAgent.getApplication() must already return
        // a usable context, since both stores are built from it.
        privateSp = SharePreferencesFactory.getSharePreferences(CommonAgent.getApplication(), "testp");
        multiSp = SharePreferencesFactory.getJsonSharePreferences(CommonAgent.getApplication(), "testm");
    }

    public static void init(int processType) {
        LogUtils.errorObject(logTag, "TestComponent init " + ProcessUtil.getCurrentProcessName());
        TestComponent.processType = processType;

        new TestComponent();

        ThreadManager.schedule(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new TestEvents.TestBackgroundEvent());
            }
        }, 3000);

        // 还要写一些数据
        writeTestValues();
        // 写完测试数据后，延迟读取
        ThreadManager.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new TestEvents.TestForegroundEvent());
                logSharedPrefs();
                LogUtils.errorObject(logTag, "appinfo = " + AppInfo.getAppInfoString());

            }
        }, 4000);
    }

    public static void logSharedPrefs() {
        // "null" is the default passed in, so an absent key shows up as the literal text null in
        // the log rather than failing.
        LogUtils.errorObject(logTag, "read private sp = " + privateSp.getString(privateKey,"null") + "，process:" + ProcessUtil.getCurrentProcessName());
        LogUtils.errorObject(logTag, "read multi sp = " + multiSp.getString(multiKey,"null") + "，process:" + ProcessUtil.getCurrentProcessName());



    }

    public static void writeTestValues() {
        // Only the main process writes; every other process just reads, so their logs show whether
        // the main process's value reached them.
        if (ProcessUtil.isMainProcess(CommonAgent.getApplication())) {
            LogUtils.errorObject(logTag, "writeTestSp");

            privateSp.putString(privateKey, "haha");
            multiSp.putString(multiKey, "ouou");
        }
    }


}
