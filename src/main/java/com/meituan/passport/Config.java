/*
 * Reports debug mode from the plugin registry's debug hook, and returns false when no hook is
 * registered.
 */
package com.meituan.passport;

import com.meituan.passport.plugins.DebugHook;
import com.meituan.passport.plugins.PassportPlugins;

public class    Config {
    public static boolean isDebug(){
        DebugHook debugHook = PassportPlugins.getInstance().getDebugHook();
        if (debugHook != null){
            return debugHook.isDebugMode();
        }
        return false;
    }
}
