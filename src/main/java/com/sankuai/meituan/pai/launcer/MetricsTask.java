/*
 * Sets up switches, metrics and crash reporting in a single synchronous call, in both the main and
 * shadow processes. execute initialises Horn with UUID and shark-push services. It then registers
 * a listener for the "paidian_switch" key that applies, saves and re-applies each payload through
 * HornSwitchUtil and SwitchConfig. Next it configures MetricX and Babel from one shared
 * AppEnvironment and registers the log-switch and crash-report configurations. MonitorUtil.init is
 * called last.
 */
package com.sankuai.meituan.pai.launcer;

import android.app.Application;
import android.content.Context;

import com.dianping.logreportswitcher.e;
import com.meituan.android.common.babel.BabelConfig;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.HornConfiguration;
import com.meituan.android.common.horn.extra.sharkpush.ISharkPushService;
import com.meituan.android.common.horn.extra.sharkpush.SharkPushServiceMgr;
import com.meituan.android.common.horn.extra.uuid.IUUIDService;
import com.meituan.android.common.horn.extra.uuid.UUIDServiceMgr;
import com.meituan.android.common.metricx.MetricX;
import com.sankuai.meituan.pai.SwitchConfig;
import com.sankuai.meituan.pai.base.AppEnvironment;
import com.sankuai.meituan.pai.base.MetricsConfig;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.data.CrashReportConfig;
import com.sankuai.meituan.pai.launcer.boot.LaunchHost;
import com.sankuai.meituan.pai.launcer.boot.LaunchProcess;
import com.sankuai.meituan.pai.launcer.boot.LaunchTiming;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;
import com.sankuai.meituan.pai.util.HornSwitchUtil;
import com.sankuai.meituan.pai.util.MonitorUtil;

import java.util.Arrays;
import java.util.List;

public class MetricsTask implements PaiLauncherTask {
    @Override
    public void execute(final Application application) {
        // 功能开关
        HornConfiguration horn = new HornConfiguration() {
            @Override
            public IUUIDService uuidService() {
                return UUIDServiceMgr.get().service();
            }

            @Override
            public ISharkPushService sharkPushService() {
                return SharkPushServiceMgr.get().service();
            }
        };
        // Horn is initialised with the application context before the debug flag and the listener
        // below are set for the same key.
        Horn.init(application.getApplicationContext(), horn);
        // Horn's debug mode for this key follows BaseConfigCommon.isDebug, so debug and release
        // builds can differ.
        Horn.debug(application, "paidian_switch", BaseConfigCommon.isDebug());
        Horn.register("paidian_switch", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String s) {
                // When enable is false the payload s is neither applied nor saved.
                if (!enable) {
                    return;
                }
                // All three steps use the same payload s: HornSwitchUtil applies it, SwitchConfig
                // persists it, then the parsed form is applied to the SwitchConfig singleton. An
                // exception from any step is caught and printed, so it skips the later steps and
                // never escapes the callback.
                try {
                    HornSwitchUtil.applyConfig(application, s);
                    SwitchConfig.save(application, s);
                    SwitchConfig.getInstance(application).apply(SwitchConfig.parse(application, s));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 指标/崩溃上报
        initMetrics(application);
        // Runs after initMetrics and before MonitorUtil.init, in this fixed order within execute.
        initCrashReport(application);
        MonitorUtil.init();
    }

    @Override
    public LaunchTiming timing() {
        return LaunchTiming.APPLICATION_CREATE_AFTER_AGREEMENT_BASIC;
    }

    @Override
    public LaunchHost host() {
        return LaunchHost.PAI_SOURCE;
    }

    @Override
    public List<String> dependsOn() {
        // Returns null rather than an empty list, so whatever reads dependsOn must handle null.
        return null;
    }

    @Override
    public List<LaunchProcess> process() {
        // Unlike most tasks here, this one runs in the SHADOW process as well as MAIN.
        return Arrays.asList(LaunchProcess.MAIN, LaunchProcess.SHADOW);
    }

    @Override
    public boolean async() {
        return false;
    }

    @Override
    public boolean blockIntoHomePage() {
        return true;
    }

    /**
     * Returns at once when context is null. One AppEnvironment instance is shared by MetricX and
     * by the Babel config. The Babel getters delegate to it on every call, so both report the same
     * app version, token, APK hash, UUID and build version.
     */
    private void initMetrics(final Context context) {
        if (context == null) {
            return;
        }
        final AppEnvironment appEnvironment = new AppEnvironment();
        MetricX.getInstance().setAppEnvironment(appEnvironment);

        com.meituan.android.common.babel.Babel.init(context, new BabelConfig() {
            @Override
            public String getAppVersion() {
                return appEnvironment.getAppVersion();
            }
            @Override
            public String getToken() {
                return appEnvironment.getToken();
            }
            @Override
            public String getApkHash() {
                return appEnvironment.getApkHash();
            }
            @Override
            public String getUuid() {
                return appEnvironment.getUuid();
            }
            @Override
            public String getBuildVersion() {
                return appEnvironment.getBuildVersion();
            }
        });
        // The calls on com.meituan.metrics.b receive, in order, the debug flag, then the context
        // with a new MetricsConfig, then the debug flag again.
        com.meituan.metrics.b.a(BaseConfigCommon.isDebug());
        com.meituan.metrics.b.a().a(context, new MetricsConfig());
        com.meituan.metrics.b.a().b(BaseConfigCommon.isDebug());
    }

    /**
     * Unlike initMetrics, this method has no null check on context. The anonymous subclass returns
     * the fixed string "124", the current UUID and the debug flag, and is passed with the context
     * to e.a(). A new CrashReportConfig is then passed with the context, and the debug flag goes
     * to the chained call.
     */
    private void initCrashReport(final Context context) {
        com.dianping.logreportswitcher.d codeLogConfig = new com.dianping.logreportswitcher.d() {
            @Override
            public String a() {
                return "124";
            }

            @Override
            public String b() {
                // The UUID is looked up on every call, so the value returned reflects whatever
                // BaseConfigCommon holds at that moment.
                return BaseConfigCommon.getInstance(context).getUuid();
            }

            @Override
            public boolean c() {
                return BaseConfigCommon.isDebug();
            }
        };
        e.a().a(context, codeLogConfig);

        CrashReportConfig reporter = new CrashReportConfig();
        com.meituan.crashreporter.c.d().a(context, reporter).a(BaseConfigCommon.isDebug());
    }

}
