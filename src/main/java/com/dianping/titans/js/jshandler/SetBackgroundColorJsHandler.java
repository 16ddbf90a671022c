/*
 * Parses the color param and applies it as the host's background, replying "invalid color" when
 * parsing throws.
 */
package com.dianping.titans.js.jshandler;

import android.graphics.Color;

public class SetBackgroundColorJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String colorStr = jsBean().params.optString("color");
        // A bare six-character value such as "ff0000" becomes "#ff0000" for Color.parseColor;
        // other lengths pass through unchanged.
        colorStr = colorStr.length() == 6 ? "#" + colorStr : colorStr;
        int color;
        try {
            color = Color.parseColor(colorStr);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            jsCallbackErrorMsg("invalid color");
            return;
        }
        jsHost().setBackgroundColor(color);
        jsCallback();
    }
}
