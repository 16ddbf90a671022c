/*
 * Sets up the app when its process starts. Every process sets push credentials, starts push and
 * registers the push token. In the main process only, it then builds the shared ad view, web, map,
 * statistics, crash, database, rendering, guard, metrics, badge and code log services, and tracks
 * activities. The startup tasks run at once only if the user has already agreed to the protocol;
 * otherwise onProtocolAgreed runs them later and starts location. getInstance, getAppContext and
 * getDaoSession share this state with the rest of the app.
 */
package com.sankuai.meituan.pai.base;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.anr.AnrCatchManager;
import com.dianping.base.push.pushservice.Push;
import com.dianping.codelog.IExtraLogInfo;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.core.CatchRecoverConfig;
import com.dianping.core.Reporter;
import com.dianping.crashreport.CrashReportManager;
import com.dianping.crashreport.DefaultStrategy;
import com.dianping.crashreport.Strategy;
import com.dianping.jue.JUECatcher;
import com.dianping.logreportswitcher.IInitParameter;
import com.dianping.logreportswitcher.LogReportSwitcher;
import com.dianping.logreportswitcher.utils.AppUtils;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.cache.PicassoJSCacheManager;
import com.meituan.android.common.badge.BadgeEngine;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.statistics.Interface.IEnvironment;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.metrics.Metrics;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.dao.DaoMaster;
import com.sankuai.meituan.pai.dao.DaoSession;
import com.sankuai.meituan.pai.dao.MySQLiteOpenHelper;
import com.sankuai.meituan.pai.data.CrashReportData;
import com.sankuai.meituan.pai.data.WhiteBoard;
import com.sankuai.meituan.pai.launcer.BusinessTask;
import com.sankuai.meituan.pai.launcer.LocationInitTask;
import com.sankuai.meituan.pai.launcer.MMPTask;
import com.sankuai.meituan.pai.launcer.MTFlutterTask;
import com.sankuai.meituan.pai.launcer.MapiTask;
import com.sankuai.meituan.pai.launcer.ShadowMainProcessTask;
import com.sankuai.meituan.pai.launcer.SurviveTask;
import com.sankuai.meituan.pai.launcer.UuidTask;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncher;
import com.sankuai.meituan.pai.launcer.boot.PaiLauncherTask;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.permissionhelper.Utils;
import com.sankuai.meituan.pai.push.PaiPushEnvironment;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.SpUtils;
import com.sankuai.meituan.pai.webknb.PaiJSBPerformer;
import com.sankuai.meituan.pai.webknb.PaiKNBEnvironment;
import com.sankuai.meituan.pai.webknb.PaiKNBSetting;
import com.sankuai.meituan.pai.webknb.PaiWhiteList;
import com.squareup.leakcanary.LeakCanary;

import mt.protect.Installer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Application entry point. Push is registered in every process. Everything else is set up only
 * when Push.isMainProcess(this) returns true.
 */
public class PaiApplication extends MultiDexApplication implements JUECatcher.HandlerException {
    /**
     * Same value as the literal 124 and the string "124" passed to the SDKs in this class.
     */
    public static final int APP_ID = 124;
    public static final int APP_ID_ALT = 124;
    public static View topAdView;
    private static PaiApplication instance;
    private static DaoSession daoSession;
    /**
     * onCreate picks the debug or release push key by BaseConfigCommon.isDebug().
     */
    private static String PUSH_KEY_RELEASE = "meituan";
    private static String PUSH_KEY_DEBUG = "Ceshi123";
    // 当前顶层Activity
    public Activity currentActivity;
    private AnrCatchManager anrCatchManager;
    /**
     * Count of started activities minus stopped ones; zero means no activity is visible, which
     * drives the background mode switch.
     */
    private int activityCount = 0;
    private WhiteBoard whiteBoard;
    private Strategy strategy;

    {
        // Runs during construction, before onCreate, so getInstance works as soon as the
        // application object exists.
        instance = this;
    }

    public static PaiApplication getInstance() {
        // Calling this before the application object is built throws rather than returning null.
        if (instance == null)
            throw new IllegalStateException("Application has not been created");
        return instance;
    }


    /** The application context, for code that has no context of its own. */
    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    /**
     * 返回DaoSession
     */
    public static DaoSession getDaoSession() {
        // Null until initDatabase has run. It stays null in any process where Push.isMainProcess(this) is
        // false.
        return daoSession;
    }

    private void initMtGuard() {
        // The debug reporter is attached before MTGuard.init.
        if (BaseConfigCommon.isDebug()) {
            MTGuardLog.setReporter(new MtGuardCrashWatcher());
        }
        MTGuard.init(this);
    }

    private void initKnb() {
        // Registers the white list, settings, JS bridge performer and environment with the web
        // container under app id 124.
        KNBWebManager.init(this, new PaiWhiteList(), new PaiKNBSetting(), new PaiJSBPerformer(), "YOUR_KNB_APP_KEY", 124, new PaiKNBEnvironment());
    }

    private void initLogAndCrash(){
        // Log reporting is enabled only when isDebug() is true, and it uses the config's uuid as
        // the union id.
        LogReportSwitcher.getInstance().init(this, new IInitParameter() {
            @Override
            public String getAppId() {
                return "124";
            }

            @Override
            public String getUnionId() {
                return BaseConfigCommon.getInstance(instance).getUuid();
            }

            @Override
            public boolean isEnabled() {
                return BaseConfigCommon.isDebug();
            }
        });

        CrashReportData crashReportData = new CrashReportData();
        strategy = new DefaultStrategy();
        CrashReportManager.init(this, crashReportData, strategy);
        // All catch-and-recover behaviour is switched off; crashes are only reported.
        CatchRecoverConfig catchRecoverConfig = new CatchRecoverConfig.Builder()
                .setEnabled(false)
                .setRecoverOnCrash(false)
                .setRecoverOnAnr(false)
                .build();
        // The same number 1 is both the strategy switch checked here and the type passed to
        // reportCrash, together with the thread name.
        if (strategy.isEnabled(1)) {
            JUECatcher jue = new JUECatcher(catchRecoverConfig);
            jue.a(this, this, new Reporter() {
                @Override
                public void reportCrash(Thread thread, String errorInfo) {
                    CrashReportManager.reportCrash(1, errorInfo, thread.getName());
                }
            });
        }
        // The ANR watcher needs strategy switch 3 and the main process; anrCatchManager stays null
        // otherwise, which pauseAnrCatch and resumeAnrCatch check.
        if (strategy.isEnabled(3) && AppUtils.isMainProcess(getApplicationContext())) {
            anrCatchManager = new AnrCatchManager();
            anrCatchManager.init(getApplicationContext(), "com.sankuai.meituan.pai", new Reporter() {
                @Override
                public void reportCrash(Thread thread, String errorInfo) {
                    CrashReportManager.reportCrash(3, errorInfo, null);
                }
            });
            anrCatchManager.startListening();
        }
    }

    private void initDatabase() {
        // Opens the database writable on the calling thread during startup and keeps one session
        // in the static field for getDaoSession.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this, "sweetstreet.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    private void initMetrics() {
        Metrics.getInstance().init(this, new PaiMetricsConfig());
    }

    private void initBadge() {
        BadgeEngine.register(this, new PaiBadgeProducer(), null);
    }

    private void initNovaCodeLog() {
        NovaCodeLog.init(this, new IExtraLogInfo() {
            @Override
            public String getExtraMessage() {
                return "124";
            }

            @Override
            public String getExtraTag() {
                return BaseConfigCommon.getInstance(getApplicationContext()).getUuid();
            }

            @Override
            public JSONObject getExtraJson() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // mapId/版本号/uuid/用户ID/token
                    jsonObject.put("mapId", "");
                    jsonObject.put("appVersion", BaseConfigCommon.getInstance(getApplicationContext()).getVersionName());
                    jsonObject.put("uuid", BaseConfigCommon.getInstance(getApplicationContext()).getUuid());
                    jsonObject.put("userId", LoginUtil.getInstance(getApplicationContext()).getUserId());
                    jsonObject.put("token", LoginUtil.getInstance(getApplicationContext()).getToken());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
        });
    }

    @Override
    public boolean a() {
        return AppUtils.isMainProcess(instance) && Looper.myLooper() == Looper.getMainLooper();
    }

    public void pauseAnrCatch() {
        // strategy is set only by initLogAndCrash, so this and resumeAnrCatch need that to have
        // run; a null manager makes both a no-op.
        if (strategy.isEnabled(3) && anrCatchManager != null) {
            anrCatchManager.pauseListening();
        }
    }

    public void resumeAnrCatch() {
        if (strategy.isEnabled(3) && anrCatchManager != null) {
            anrCatchManager.resumeListening();
        }
    }

    /**
     * The startup tasks that run once the user has agreed. Push, web, maps, metrics, the guard, badges
     * and the code log are started by onCreate itself.
     */
    private List<PaiLauncherTask> launcherTasks() {
        // A new list is built on each call, so onCreate and onProtocolAgreed each pass their own
        // list.
        return Arrays.<PaiLauncherTask>asList(new UuidTask(), new ShadowMainProcessTask(), new MapiTask(),
                new LocationInitTask(), new BusinessTask(), new SurviveTask(), new MMPTask(), new MTFlutterTask());
    }

    /** The user agreed to the agreement on the protocol screen: the startup tasks run, the location starts. */
    public void onProtocolAgreed() {
        // Unlike the path in onCreate, this one also starts location updates.
        PaiLauncher.launch(this, launcherTasks());
        RealTimeLocation.getInstance(this).startLocation();
    }

    /** The user left the app from its home screen: the location stops. */
    public void onAppExit() {
        RealTimeLocation.getInstance(this).stopLoction();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the isDebug() calls below.
        BaseConfigCommon.setBuildType("release");
        // 不在 LeakCanary 分析进程中时才做初始化
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanaryInit.init(this);
        }

        // Vendor push credentials come from string resources and are set before initWithMonitor
        // and registerPushChannel.
        Push.setMiPushCredentials(getString(R.string.MIPUSH_APPID), getString(R.string.MIPUSH_APPKEY));
        Push.setHuaweiAppId(getString(R.string.HWPUSH_APP_ID));
        Push.setMeizuCredentials(getString(R.string.MZPUSH_APP_ID), getString(R.string.MZPUSH_APP_KEY));
        Push.setOppoCredentials(getString(R.string.OPUSH_APP_KEY), getString(R.string.OPUSH_APP_SECRET));
        Push.initWithMonitor(this,new PaiPushEnvironment(this), BaseConfigCommon.isDebug() ? PUSH_KEY_DEBUG : PUSH_KEY_RELEASE, 124);
        Push.registerPushChannel(this);

        // Runs in every process, like the push setup above it.
        PaiPushEnvironment.registerMedusaToken(this, false);


        // When Push.isMainProcess(this) is false, none of this runs. topAdView, daoSession, strategy and
        // currentActivity stay null, and no lifecycle callbacks are registered.
        if (Push.isMainProcess(this)) {
            // Inflated with no parent, so it can be attached to whichever activity shows it;
            // onActivityPaused detaches and hides it again.
            topAdView = LayoutInflater.from(this).inflate(R.layout.view_ad_info_top, null);
            // Kept for PicassoJSCacheManager.init further down, which takes its mApiService.
            MApiUtils mApiUtils = MApiUtils.getInstance(this);

            Utils.init(this);
            initKnb();

            //地图
            MapsInitializer.initialize(getApplicationContext(), 1, 124, BaseConfigCommon.getInstance(this).getUuid(), null);
            MapsInitializer.setMapType(1);
            // The getters run when statistics asks for them, so latitude, longitude, channel and
            // user id reflect the values current at that time.
            Statistics.initStatistics(getApplicationContext(), new IEnvironment() {
                @Override
                public String getAppName() {
                    return "storecollection";
                }

                @Override
                public String getCh() {
                    //渠道号
                    return BaseConfigCommon.getInstance(PaiApplication.this).getChannel();
                }

                @Override
                public String getCityId() {
                    return null;
                }

                @Override
                public String getImsi() {
                    return null;
                }

                @Override
                public String getLat() {
                    return String.valueOf(RealTimeLocation.getInstance(PaiApplication.this).getLocation().getLatitude());
                }

                @Override
                public String getLch() {
                    //拍图渠道号
                    return BaseConfigCommon.getInstance(PaiApplication.this).getChannel();
                }

                @Override
                public String getLng() {
                    return String.valueOf(RealTimeLocation.getInstance(PaiApplication.this).getLocation().getLongitude());
                }

                @Override
                public String getLoginType() {
                    return null;
                }

                @Override
                public String getMno() {
                    return null;
                }

                @Override
                public String getPs() {
                    return null;
                }

                @Override
                public String getPushId() {
                    return null;
                }

                @Override
                public String getSubcid() {
                    return null;
                }

                @Override
                public String getUid() {
                    return String.valueOf(LoginUtil.getInstance(PaiApplication.this).getUserId());
                }
            });

            registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks() {
                @Override
                public void onActivityPaused(Activity activity) {
                    // Detaching on pause lets the next activity attach the same view without it
                    // still having another parent.
                    if (topAdView.getParent() != null)
                        ((ViewGroup) topAdView.getParent()).removeView(topAdView);
                    if (topAdView != null)
                        topAdView.setVisibility(View.GONE);

                    super.onActivityPaused(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    super.onActivityResumed(activity);
                    currentActivity = activity;
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    super.onActivityStarted(activity);
                    // 从后台切换到前台
                    if (activityCount == 0) {
                        NVGlobal.setBackgroundMode(false);
                    }
                    activityCount++;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    super.onActivityStopped(activity);
                    activityCount--;

                    // 从前台切换到后台
                    if (activityCount == 0) {
                        NVGlobal.setBackgroundMode(true);
                    }
                }
            });

            //安全防护SDK
            Installer.install(this);
            //异常/使用情况跟踪SDK
            initLogAndCrash();
            //数据库
            initDatabase();
            //渲染引擎(Picasso)
            PicassoManager.setPicassoEnvironment(PaiApplication.this, 124, BaseConfigCommon.isDebug());
            PicassoJSCacheManager.init(this, mApiUtils.mApiService);
            //安全防护SDK(mtguard)
            initMtGuard();
            ContextSingleton.setContext(getApplicationContext());
            //监控(Metrics)
            initMetrics();
            //Badge SDK
            initBadge();

            initNovaCodeLog();
            // The preference defaults to false, so on a first launch the tasks wait for
            // onProtocolAgreed.
            if (SpUtils.getBoolean(this, "agree_protocol", false)) {
                PaiLauncher.launch(this, launcherTasks());
            }
        }
    }

}
