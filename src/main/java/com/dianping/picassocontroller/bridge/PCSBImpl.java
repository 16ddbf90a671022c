/*
 * Routes a call from JavaScript to a Java module: exec finds the host by the id in the first
 * argument, then passes it, the next two strings, the raw fourth value and the fifth string to
 * AnnotationUtil.callModule.
 */
package com.dianping.picassocontroller.bridge;

import com.dianping.jscore.JavaScriptInterface;
import com.dianping.jscore.Value;
import com.dianping.picassocontroller.annotation.AnnotationUtil;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostManager;

/**
 * JS to Java
 * PicassoController
 */
public class PCSBImpl extends JavaScriptInterface {

    @Override
    public Value exec(Value[] values) {
        Value result;
        try {
            PCSHost host = PCSHostManager.getHost(values[0].string());
            result = AnnotationUtil.callModule(host, values[1].string(), values[2].string(), values[3], values[4].string());
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as fewer than five arguments, is logged and answered with a
            // false Value rather than thrown to the JS side.
            result = new Value(false);
        }
        return result;
    }
}
