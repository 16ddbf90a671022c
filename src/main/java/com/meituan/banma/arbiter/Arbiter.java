/*
 * Static entry point over the native Core: most public methods forward to Core.get(), and the rush
 * methods wrap that call with ShadowPrefs progress markers. It also holds shared static state: the
 * sf/origin_sf/info strings set by callers, the debug flag, a single LurkerThread started and
 * stopped through startLurker/stopLurker, and an AppListener that receives the thread's results
 * via callback and callback2. Plain Java helpers read the main thread's H handler callback through
 * mirror reflection, scan running services for listed package names, read the mock-location
 * setting and classify packages as system or user apps. Core.startup must already have run on the
 * main thread, or Core.mainThread() stays null and isVA returns false.
 */
package com.meituan.banma.arbiter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.meituan.banma.arbiter.mirror.android.app.ActivityThread;
import com.meituan.banma.shadow.ViewEventOb;
import com.meituan.banma.shadow.dao.ShadowPrefs;
import com.meituan.banma.shadow.model.BaseConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 中介
 */
public final class Arbiter {
    private static Handler.Callback mCallback;
    public static String sf;
    public static String origin_sf;
    public static String info;
    /**
     * Starts from BaseConfig.DEBUG and can be changed with setIsDebug; it gates every log call
     * here and the execute log in LurkerThread.
     */
    public static boolean isDebug = BaseConfig.DEBUG;
    /**
     * Stays null until setListener is called, and while it is null callback and callback2 drop
     * their data silently.
     */
    private static AppListener mListener = null;
    /**
     * Holds at most one running monitor; null means none has been started, or stopLurker has
     * cleared it.
     */
    private static LurkerThread lurkerThread = null;

    /**
     * onRun receives what callback passes on, and updateCheckCacheList receives what callback2
     * passes on.
     */
    public interface AppListener {
        void onRun(List<Shielddata> fs, long currTime);
        void updateCheckCacheList(ArrayList<String> cachedDetectList);
    }
    
    public static void setListener(AppListener listener) {
        mListener = listener;
    }
    
    /**
     * Get the main thread's H handler.
     * @return
     */
    private static Handler getH() {
        // Reads the mH field of the captured ActivityThread through the mirror class; with no
        // thread captured there is nothing to read, so it returns null.
        if (Core.mainThread() != null)
            return ActivityThread.mH.get(Core.mainThread());
        return null;
    }
    
    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * Get the callback of the main thread's H handler.
     * @return
     */
    private static Handler.Callback getHCallback() {
        // Any reflection failure is swallowed, so callers only ever see a callback or null.
        try {
            Handler h = getH();
            if (h != null) {
                return com.meituan.banma.arbiter.mirror.android.os.Handler.mCallback.get(h);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Written only by isVA, and only when a callback exists; otherwise it keeps the value from an
     * earlier call, or null.
     */
    public static String HCallbackName;
    /**
     * Returns true when the main H handler has a callback whose class name does not contain the
     * listed stub name. It returns false when there is no callback, including when reflection
     * failed, and it records the name in HCallbackName as a side effect.
     */
    public static boolean isVA(Context context) {
        Handler.Callback cb = getHCallback();
        if (cb != null) {
            HCallbackName = cb.getClass().getName();
            HCallbackName = getHName();
            return !HCallbackName.contains("com.meituan.banma.fixcrash.HCallbackStub");
        }
        return false;
    }

    /**
     * Get custom handler name.
     */
    public static String getHName() {
        return HCallbackName;
    }

    /**
     * Get custom callback.
     */
    public static Handler.Callback getmCallback() {
        return mCallback;
    }

    /**
     * Synchronized, so concurrent calls run one at a time. The steps run in order: refresh
     * HCallbackName, prepare prefs data, run the native sniff, then flush view events. With a null
     * context the result stays "" but the prepare and flush steps still run.
     */
    public static synchronized String sniff(Context context, ArrayList sByte, int mByte) {
        String result = "";
        try {
            isVA(context);
        } catch (Exception ignored) {
            // An isVA failure must not stop sniffing, so it is only logged in debug builds.
            if (isDebug){
                Log.e("shield", ignored.getMessage(), ignored);
            }
        }
        ShadowPrefs.prepareData();
        if (context != null) {
            result =  Core.get().sniff(context, sByte, mByte);
        }
        ViewEventOb.flushData();
        return result;
    }


    public static final String frozen(Context context) {
        return Core.get().frozen(context);
    }

    public static final void frozen2(Context context) {
        Core.get().frozen2(context);
    }

    public static final void rush() {
        // If the native call throws, the end marker is never written, so the stored procedure
        // value stays at the start marker. The same pattern holds in rush2, rush3 and rush5.
        ShadowPrefs.saveRushProcedure(1); // rush start.
        Core.get().rush();
        ShadowPrefs.saveRushProcedure(3); // rush end.
    }

    public static final void rush2() {
        ShadowPrefs.saveRush2Procedure(1); // rush2 start.
        Core.get().rush2();
        ShadowPrefs.saveRush2Procedure(3); // rush2 end.
    }

    public static final void rush3() {
        ShadowPrefs.saveRush3Procedure(1); // rush3 start.
        Core.get().rush3();
        ShadowPrefs.saveRush3Procedure(3); // rush3 end.
    }

    public static final void rush5() {
        ShadowPrefs.saveRush5Procedure(1); // rush5 start.
        Core.get().rush5();
        ShadowPrefs.saveRush5Procedure(3); // rush5 end.
    }

    /**
     * The argument named context is passed on as the path parameter of Core.enhanceCheck.
     */
    public static final String enhanceCheck(String context, String key) {
        return Core.get().enhanceCheck(context,key);
    }

    public static final String enhanceCheck2(String path, String hashcode, String key) {
        return Core.get().enhanceCheck2(path,hashcode, key);
    }

    public static final String shadowrsa(String plainText) {
        return Core.get().shadowrsa(plainText);
    }

    public static final boolean monarch() {
        return Core.get().monarch();
    }

    public static final boolean detectExtra() {
        return Core.get().detectextra();
    }

    public static final boolean allin(String sign) {
        return Core.get().allin(sign);
    }

    public static final boolean isroot() {
        return Core.get().isroot();
    }

    public static final String ultra() {
        return Core.get().ultra();
    }

    public static final void cwl(Context context, List staticData, List cmdlineData, List dynamicData, long currentTime) { Core.get().cwl( context, staticData, cmdlineData, dynamicData, currentTime);}

    public static final String getDeviceId1() {
        String temp = Core.get().getDeviceId1();
        // Strips one trailing newline from the native result, so "abc\n" becomes "abc". A lone
        // "\n" fails the length check and is returned as is, and null or empty values pass through
        // unchanged.
        if (!TextUtils.isEmpty(temp) && temp.length() >= 2 && temp.endsWith("\n")) {
            return temp.substring(0, temp.length() - 1);
        }
        return temp;
    }

    public static final String getDeviceId2() {
        String temp = Core.get().getDeviceId2();
        if (!TextUtils.isEmpty(temp) && temp.length() >= 2 && temp.endsWith("\n")) {
            return temp.substring(0, temp.length() - 1);
        }
        return temp;
    }

    public static void obfile() {
    }

    /**
     * Returns 1 as soon as any of up to 100 running services belongs to a package whose name
     * contains one of the listed substrings. It returns 0 when nothing matches or the list is
     * null. The context must be non-null.
     */
    public static int getRunningService(Context context){
        int flag = 0;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(100);
        if (runningServices != null) {
            if (runningServices.size() > 0) {
                for (ActivityManager.RunningServiceInfo info : runningServices) {
                    String name = info.service.getPackageName();
                    if (name != null && !TextUtils.isEmpty(name)) {
                        if (name.contains("com.gsxz.location")) {
                            return 1;
                        } if (name.contains("net.anylocation")) {
                            return 1;
                        } else {
                            if (name.contains("net.anylocation")) {
                                return 1;
                            } else {
                                if (name.contains("com.huichongzi.locationmocker")) {
                                    return 1;
                                } else {
                                    if (name.contains("top.a1024bytes.mockloc.ca.pro")) {
                                        return 1;
                                    } else {
                                        if (name.contains("com.deniu.daniu")) {
                                            return 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return flag;
    }

    public static void setsf(String value){
        sf = value;
    }

    public static void setoriginsf(String value){
        origin_sf = value;
    }

    public static void setinfo(String value){
        info = value;
    }

    /**
     * Does nothing if a thread already exists. The interval is in minutes, and startMonitor runs
     * before start so the new thread's loop already sees the interval and feature lists.
     */
    public static void startLurker(Context context, LurkerThread.FeatureListInterface listInterface, int min){
        if (lurkerThread == null){
            lurkerThread = new LurkerThread(context);
            lurkerThread.startMonitor(min, listInterface);
            lurkerThread.start();
            if (isDebug){
                Log.i("lurker", "lurkerThread start...");
            }
        }
    }

    /**
     * closeMonitor clears the loop flag and interrupts any sleep. Clearing the reference lets a
     * later startLurker build a fresh thread.
     */
    public static void stopLurker(){
        if (lurkerThread != null){
            lurkerThread.closeMonitor();
            lurkerThread = null;
        }
    }

    /**
     * pvcode is treated as a start time in milliseconds for the debug log: a pvcode 250 ms before
     * now logs "cwl cost 250 ms".
     */
    public static void callback(ArrayList<Shielddata> shielddatasper5min, long pvcode){
        if(mListener != null) {
            mListener.onRun(shielddatasper5min, pvcode);
            if (isDebug){
                Log.i("lurker", "cwl cost " + (int)(System.currentTimeMillis() - pvcode) + " ms");
            }
        }
    }

    public static void callback2(ArrayList<String> cachedDetectList) {
        if(mListener != null) {
            mListener.updateCheckCacheList(cachedDetectList);
        }
    }

    /**
     * XORs each byte of var's default-charset bytes with the low 8 bits of key, rebuilds a string
     * and Base64-encodes it. For example, "A" (0x41) with key 1 becomes 0x40 "@", which encodes to
     * "QA==".
     */
    public static String getOrigin(String var, int key) {
        int i;
        byte[] varbyte = var.getBytes();
        for (i = 0; i < varbyte.length; i++) {
            varbyte[i] = (byte) (varbyte[i] ^ key);
        }
        return getBase64(new String(varbyte, 0, varbyte.length));
    }

    public static boolean isAllowMockLocation(Context context) {
        // A missing setting defaults to 0, meaning not allowed. On API levels above 22 the method
        // returns false whatever the setting holds.
        boolean allowed = Settings.Secure.getInt(context.getContentResolver(), "mock_location", 0) != 0;
        if (allowed && Build.VERSION.SDK_INT > 22) {
            allowed = false;
        }

        return allowed;
    }

    /**
     * NO_WRAP keeps the output on one line; a null input gives "".
     */
    private static String getBase64(String str) {
        String result = "";
        if (str != null) {
            try {
                result = new String(Base64.encode(str.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;

        try {
            Class propertiesClass = Class.forName("android.os.SystemProperties");
            value = (String)propertiesClass.getMethod("get", String.class, String.class).invoke(propertiesClass, key, "");
        } catch (Exception e) {
            value = defaultValue;
        }

        return value;
    }

    private static final int isArm64() {
        int result = 0;
        String abi = getSystemProperty("ro.product.cpu.abi", "arm");
        String abiList64 = getSystemProperty("ro.product.cpu.abilist64", "");
        String abiList32 = getSystemProperty("ro.product.cpu.abilist32", "");
        if (abi.contains("x86")) {
            result = 0;
        } else if (abiList64.length() > 0) {
            result = 1;
        } else if (abiList32.length() > 0) {
            result = 0;
        }

        return result;
    }

    /**
     * The context is not used; the value comes from ShadowPrefs.
     */
    public static int is_mg(Context context) {
        return ShadowPrefs.getIsMagisk();
    }

    public static long mockLocationCount(){
        return ShadowPrefs.getMockLocationCountRecent();
    }

    public static boolean isSystemApp(PackageInfo info) {
        return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Check an app is system update app or not
     *
     * @param info the application package info
     * @return true if it is a system update app
     */
    public static boolean isSystemUpdateApp(PackageInfo info) {
        return (info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * Check an app is user app or not
     *
     * @param context  app context
     * @param pkgName package name
     * @return 1 is a user app else return 0
     */
    public static int isUserApp(Context context, String pkgName) {
        if (pkgName == null || "".equals(pkgName)) {
            return 0;
        }
        try {
            // From API 24 MATCH_UNINSTALLED_PACKAGES replaces GET_UNINSTALLED_PACKAGES, so
            // packages uninstalled but with data kept are still found on either path.
            PackageInfo ai = Build.VERSION.SDK_INT >= 24 ? context.getPackageManager().getPackageInfo(pkgName, PackageManager.MATCH_UNINSTALLED_PACKAGES)
                    : context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return !isSystemApp(ai) && !isSystemUpdateApp(ai) ? 1 : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }

    }

    /**
     * Same as isUserApp, but a package that is not installed counts as a user app (returns 1).
     */
    public static int isUserAppForInit(Context context, String pkgName) {
        if (pkgName == null || "".equals(pkgName)) {
            return 0;
        }
        try {
            PackageInfo ai = Build.VERSION.SDK_INT >= 24 ? context.getPackageManager().getPackageInfo(pkgName, PackageManager.MATCH_UNINSTALLED_PACKAGES)
                    : context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return !isSystemApp(ai) && !isSystemUpdateApp(ai) ? 1 : 0;
        } catch (PackageManager.NameNotFoundException e) {
            // This lookup failure is the only point where this method differs from isUserApp.
            return 1;
        }

    }

    /**
     * get the application name by the packagename
     *
     * @param context     app context
     * @param packagename package name
     * @return return the application name but not the package name ,contain withpackgename is true will return name&pkg format
     */
    public static String PackageNameToAppName(Context context, String packagename, boolean withPackge) {
        // Returns the label alone when it is non-empty and withPackge is false; otherwise it
        // returns "label&package", for example "Maps&x.y", or "&x.y" for an empty label. Any
        // failure, such as an unknown package, gives "App".
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packagename, 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            CharSequence label = packageManager.getApplicationLabel(applicationInfo);
            if (!TextUtils.isEmpty(label.toString()) && !withPackge) {
                return label.toString();
            } else {
                return (label.toString() + "&" + packagename);
            }
        } catch (Throwable e) {
        }
        return "App";
    }
 
}
