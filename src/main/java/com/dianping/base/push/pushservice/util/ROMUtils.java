package com.dianping.base.push.pushservice.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Tells which vendor's system the phone runs, from its manufacturer and brand.
 */
public class ROMUtils {

    public static boolean isRom(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isXiaomi() {
        return isRom("Xiaomi");
    }

    public static boolean isHuawei() {
        return isRom("HUAWEI") || isRom("HONOR");
    }

    public static boolean isMeizu() {
        return isRom("Meizu");
    }

    public static boolean isVivo() {
        return isRom("vivo");
    }

    /**
     * An OPPO phone (or its sister brands) that has the vendor's push service installed.
     */
    public static boolean isOppo(Context context) {
        if (!isRom("OPPO") && !isRom("OnePlus") && !isRom("realme")) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo("com.coloros.mcs", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * ROMs that show a notice for every foreground service on Android 7.0.
     */
    public static boolean isNoForegroundRom() {
        return isXiaomi() || isMeizu();
    }

    /**
     * ROMs whose foreground notification needs an explicit, silent channel.
     */
    public static boolean needsNotificationChannel() {
        return isHuawei() || isXiaomi() || isVivo() || isRom("OPPO");
    }
}
