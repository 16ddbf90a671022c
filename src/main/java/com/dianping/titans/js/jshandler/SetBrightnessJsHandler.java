/*
 * Sets the hosting activity's window brightness from a JavaScript bridge call, accepting -1 or a
 * value from 0 to 1.
 */
package com.dianping.titans.js.jshandler;

import android.view.WindowManager;

public class SetBrightnessJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        if (jsBean().argsJson == null) {
            jsCallbackErrorMsg("no argsJson");
            return;
        }
        try {
            // A missing value defaults to -2, which fails the check below. -1 is let through as
            // the platform's "no override" value, so 0.5 and -1 pass while 1.2 and -2 are
            // rejected.
            float v = (float) jsBean().argsJson.optDouble("value", -2);
            if (v != -1 && !(v >= 0 && v <= 1)) {
                jsCallbackErrorMsg("illegal value");
                return;
            }
            WindowManager.LayoutParams layoutParams = jsHost().getActivity().getWindow().getAttributes();
            layoutParams.screenBrightness = v;
            jsHost().getActivity().getWindow().setAttributes(layoutParams);
            jsCallback();
        } catch (Exception e) {
            jsCallbackErrorMsg(e.getMessage());
        }

    }

}
