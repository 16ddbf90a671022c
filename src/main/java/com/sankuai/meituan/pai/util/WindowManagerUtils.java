/*
 * Reads the default display's metrics and returns the screen width in pixels as a float, logging
 * the pixel width and the width in dp along the way.
 */
package com.sankuai.meituan.pai.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class WindowManagerUtils {

    public static float getWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;     // 屏幕宽度（像素）
        int height = metrics.heightPixels;   // 屏幕高度（像素）
        float density = metrics.density;     // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = metrics.densityDpi; // 屏幕密度DPI（120 / 160 / 240）

        float screenHeight = height / density;// 屏幕高度(dp)

        Log.e("屏幕宽度=======>", "===============");
        Log.e("width=======>", width+"");
        // Width in dp is pixels over density, e.g. 1080 pixels at density 3.0 logs 360.0.
        Log.e("screenWidth=======>", width/density+"");
        return width;
    }
}
