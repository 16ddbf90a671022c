package com.meituan.banma.arbiter;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.banma.arbiter.mirror.android.app.ActivityThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Core <b>I</b> module<br/>
 * 核心 <b>I</b> 模块<br/>
 *
 * Interact with native systems.
 * 内部于 native 系统交互
 */
public final class Core {
    static {
        System.loadLibrary("arbiter");
    }

    private static Core gCore;

    private String mainProcessName;

    private Object mainThread;

    private boolean isStartUp;

    private final int myUid;

    /**
     * Initialize
     */
    static {
        gCore = new Core();
    }

    private Core() {
        myUid = android.os.Process.myUid();
    }

    /**
     * Get core instance.
     *
     * @return {@code Core}
     */
    public static Core get() {
        return gCore;
    }

    /**
     * Get ActivityThread object.
     *
     * @return
     */
    public static Object mainThread() {
        return Core.get().mainThread;
    }


    /**
     * Core initialize.
     * 核心初始化
     */
    public void startup(Context context, String appId) throws Throwable {
        if (isStartUp) return;

        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Core.startup() must called in main thread.");


        try {
            mainThread = ActivityThread.currentActivityThread.call();
        } catch (Exception ignored) {
        }


        native_setApplicationId(TextUtils.isEmpty(appId) ? "000000000000" : appId);

        isStartUp = true;
    }

    public static String sniff(Context context, ArrayList sByte, int mByte) {
        return native_sniff(context, sByte, mByte);
    }

    public static final String frozen(Context context) {
        return native_frozen(context);
    }

    public static final void frozen2(Context context) {
        native_frozen2(context);
    }

    public static final String getDeviceId1() {
        return native_get_deviceid1();
    }

    public static final String getDeviceId2() {
        return native_get_deviceid2();
    }


    private static native String native_get_deviceid1();

    private static native String native_get_deviceid2();

    private static native String native_sniff(Context context, ArrayList sByte, int mByte);

    private static native void native_setApplicationId(String appId);

    private static native String native_frozen(Context context);

    private static native void native_frozen2(Context context);

    public static final String shadowrsa(String plainText) {
        return native_shadowrsa(plainText);
    }

    public static final boolean monarch() {
        return native_monarch();
    }

    public static final boolean allin(String sign) {
        return native_allin(sign);
    }

    public static final boolean isroot() { return native_isroot(); }

    public static final String ultra() { return native_ultra(); }

    public static final void cwl(Context context, List staticData, List cmdlineData, List dynamicData, long currentTime) {native_cwl(context, staticData, cmdlineData, dynamicData, currentTime);}

    private static native String native_shadowrsa(String plainText);

    private static native boolean native_monarch();

    private static native boolean native_allin(String sign);

    private static native boolean native_isroot();

    private static native String native_ultra();

    private static native void native_cwl(Context context, List staticData, List cmdlineData, List dynamicData, long currentTime);

    private static native void native_rush();

    private static native void native_rush2();

    private static native boolean native_detectextra();

    private static native String native_enhanceCheck(String path, String hashcode);

    private static native String native_enhanceCheck2(String path, String hashcode, String key);

    private static native void native_rush3();

    private static native void native_rush5();

    public static final void rush() {
        native_rush();
    }

    public static final void rush2() {
        native_rush2();
    }

    public static final boolean detectextra() {
        return native_detectextra();
    }

    public static final String enhanceCheck(String path, String hashcode) {
        return native_enhanceCheck(path, hashcode);
    }

    public static final String enhanceCheck2(String path, String hashcode, String key) {
        return native_enhanceCheck2(path, hashcode, key);
    }

    public static final void rush3() {
        native_rush3();
    }

    public static final void rush5() {
        native_rush5();
    }

    /**
     * 根据进程ID获取进程名
     *
     * @param pID 进程ID
     * @return 进程名
     */
    public static String getProcessName(int pID) {
        String processName = "";
        String cmdLine = "/proc/" + pID + "/cmdline";
        if (Core.isFileExist(cmdLine)) {
            try {
                StringBuilder cmdLineContent = Core.readFile(cmdLine, "UTF-8");
                if (cmdLineContent != null) {
                    String[] linecontents = cmdLineContent.toString().split("\u0000");
                    if (linecontents != null) {
                        processName = linecontents[0];
                    }
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    public static boolean isFileExist(String filePath) {
        boolean bExist = false;
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            bExist = true;
        }
        return bExist;
    }

    public static StringBuilder readFile(String filePath, String charsetName) {
        File file = new File(filePath);
        StringBuilder fileContent = new StringBuilder("");
        if (!file.isFile()) {
            return null;
        }

        BufferedReader reader = null;
        try {
            InputStreamReader is = new InputStreamReader(new FileInputStream(file), charsetName);
            reader = new BufferedReader(is);
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (!fileContent.toString().equals("")) {
                    fileContent.append("\r\n");
                }
                fileContent.append(line);
            }
            return fileContent;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }
}
