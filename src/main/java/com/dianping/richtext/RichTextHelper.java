/*
 * Works out once, by reflection on android.os.SystemProperties, whether the device reports a high
 * ROM version, and exposes the result as two public flags. getInstance creates the single instance
 * lazily, and its constructor runs detectRomVersion. That method reads EMUI_VERSION_PROPERTY first
 * and DISPLAY_ID_PROPERTY second, and either one can set highVersionRom. If any step throws,
 * detection stops there and every flag not yet set stays false.
 */
package com.dianping.richtext;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class RichTextHelper {

    /**
     * Null until the first getInstance call, which fills it. Later calls return the same object
     * and never rerun detection.
     */
    public static RichTextHelper instance;

    private static final String EMUI_VERSION_PROPERTY = "ro.build.version.emui";
    private static final String DISPLAY_ID_PROPERTY = "ro.build.display.id";

    private static final String FLYME_MARKER = "Flyme";

    /**
     * Only ever set to true, never reset. Either property passing its version threshold is enough.
     */
    public boolean highVersionRom = false;
    /**
     * True whenever the display id contains FLYME_MARKER, whatever version follows it.
     */
    public boolean flyme = false;

    private RichTextHelper() {
        detectRomVersion();
    }

    public static RichTextHelper getInstance() {
        if (instance == null) {
            instance = new RichTextHelper();
        }
        return instance;
    }

    private void detectRomVersion() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getDeclaredMethod("get", String.class);
            String ver = (String) get.invoke(clazz, EMUI_VERSION_PROPERTY);
            if (!TextUtils.isEmpty(ver) && !TextUtils.isEmpty(ver)) {
                String[] arr = ver.split("_");
                if (arr.length >= 2) {
                    // The leading digits of the second "_" token are parsed. For example,
                    // "X_4.1" gives 4. A non-digit there throws and is caught below.
                    int version = leadingNumber(arr[1]);
                    if (version >= 4) {
                        highVersionRom = true;
                    }
                }
            }

            // Reached only if the first property block did not throw. A bad version token there
            // skips this check entirely.
            ver = (String) get.invoke(clazz, DISPLAY_ID_PROPERTY);
            if (!TextUtils.isEmpty(ver) && ver.contains(FLYME_MARKER)) {
                flyme = true;
                String[] arr = ver.split(" ");
                if (arr.length >= 2) {
                    // The leading digits of the second space-separated token are parsed. For
                    // example, "<FLYME_MARKER> 6.2" gives 6.
                    int version = leadingNumber(arr[1]);
                    if (version >= 6) {
                        highVersionRom = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the leading digits and parses only those, so "12abc" gives 12. No leading digit
     * leaves an empty substring, and parseInt throws. Too many digits overflow int and also throw.
     * Both exceptions reach the catch in detectRomVersion.
     */
    private static int leadingNumber(String s) {
        int end = 0;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return Integer.parseInt(s.substring(0, end));
    }
}
