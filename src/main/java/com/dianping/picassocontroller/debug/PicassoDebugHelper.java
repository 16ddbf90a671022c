/*
 * Static mutable debug settings with no accessors or synchronization; defaults are off and null.
 */
package com.dianping.picassocontroller.debug;

public class PicassoDebugHelper {

    /**
     * 是否进入调试模式
     */
    public static boolean debugEnabled = false;

    /**
     * 需要调试的jsbundle的debugName
     */
    public static String debugName = null;

}
