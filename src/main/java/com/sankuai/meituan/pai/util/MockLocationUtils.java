/*
 * Reads the system allow-mock-location setting and opens the developer options screen, falling
 * back to the main settings screen, so the user can change it. With a null context, isOpen returns
 * false and openMockLocation returns without acting.
 */
package com.sankuai.meituan.pai.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class MockLocationUtils {
    /**
     * 是否开启Mock位置
     *
     * @param context
     */
    public static boolean isOpen(Context context) {
        if (context == null) {
            return false;
        }

        // A missing setting reads as the default 0, so false is reported.
        int flag = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION, 0);

        return flag != 0;
    }

    /**
     * 打开模拟位置
     *
     * @param context
     */
    public static void openMockLocation(Context context) {
        // 直接进入开发者模式界面
        if (context == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
        // NEW_TASK lets a non-activity context start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 打不开开发者模式界面时进入系统设置
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                context.startActivity(intent);
            } catch (Exception ignored) {
            }
        }

    }

}
