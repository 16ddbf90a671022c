/*
 * Reads system build properties through reflection to decide, once per instance, whether the
 * device reports either a version 4 or higher under the emui property or a version 6 or higher in
 * a display id that contains Flyme; the answer is cached in isEmuiOrFlyme.
 */
package com.dianping.richtext;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class TextViewFontHelper {

    public static TextViewFontHelper instance;
    public boolean isEmuiOrFlyme = false;


    private TextViewFontHelper() {
        isEmuiOrFlyme = detectEmuiOrFlyme();
    }

    /**
     * The instance is created on the first call and then reused; no lock is taken.
     */
    public static TextViewFontHelper getInstance() {
        if (instance == null) {
            instance = new TextViewFontHelper();
        }
        return instance;
    }

    /**
     * 检测是否为华为EMUI 4 以上或魅族Flyme 6 以上
     */
    private boolean detectEmuiOrFlyme() {
        // SystemProperties.get is reached by reflection, so any failure, such as a missing method
        // or a version part that is not a number, is printed and gives false.
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getDeclaredMethod("get", String.class);
            String emui_version = (String) get.invoke(clazz, "ro.build.version.emui");
            if (!TextUtils.isEmpty(emui_version)) {
                if (!TextUtils.isEmpty(emui_version)) {
                    // The major version is taken after the first underscore. For example, "X_4.1"
                    // splits into "X" and "4.1", giving 4 and therefore true.
                    String[] versions = emui_version.split("_");
                    if (versions.length >= 2) {
                        int main_version = Integer.parseInt(versions[1].split("\\.")[0]);
                        if (main_version >= 4) {
                            return true;
                        }
                    }
                }
                // Once the emui property is present, a low or unparsable version returns false
                // without checking the display id.
                return false;
            } else {
                //魅族的FLYME版本
                String flyme = (String) get.invoke(clazz, "ro.build.display.id");
                if (!TextUtils.isEmpty(flyme) && flyme.contains("Flyme")) {
                    // The display id is split on spaces and the second word holds the version. For
                    // example, "Flyme 6.1.0" gives "6", which is 6 or higher, so the result is
                    // true.
                    String[] versions = flyme.split(" ");
                    if (versions.length >= 2) {
                        String main_version = versions[1].split("\\.")[0];
                        if (Integer.parseInt(main_version) >= 6) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
