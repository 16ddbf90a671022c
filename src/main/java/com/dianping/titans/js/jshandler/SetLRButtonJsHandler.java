/*
 * Overrides setTitleButton to apply the button settings to the LR slot of the host's title bar.
 * Without a host or title bar it returns. A BaseTitleBar with mDisable set just disables its
 * existing LR button. Otherwise the button comes from a bitmap when one is present, and from text,
 * icon and the disable flag when not.
 */
package com.dianping.titans.js.jshandler;

import android.view.View;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.widget.BaseTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLRButtonJsHandler extends SetTitleButtonJsHandler {

    @Override
    public void setTitleButton() {
        JsHost jsHost = jsHost();
        if (jsHost == null)
            return;

        ITitleBar titleBar = jsHost.getTitleBar();
        if (titleBar instanceof BaseTitleBar) {
            BaseTitleBar baseTitleBar = (BaseTitleBar) titleBar;
            // Only a BaseTitleBar can be disabled here; other ITitleBar types continue, and only
            // the text branch receives mDisable.
            if (mDisable) {
                baseTitleBar.lrButton.disable();
                return;
            }
        } else if (titleBar == null) {
            return;
        }
        if (mBitmap != null) {
            // When the callback mode is "0" the shared default listener is used. Any other value,
            // null included, gets a listener that replies {"status":"action"} on each tap.
            titleBar.setLRButton(mBitmap, "0".equals(jsBean().callbackMode) ? mDefaultClickListener
                    : new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("status", "action");
                    } catch (JSONException e) {
                    }
                    jsCallback(result);
                }
            });
            // Clearing the bitmap after use makes the next call fall back to text and icon unless
            // a fresh bitmap is supplied.
            mBitmap = null;
        } else {
            titleBar.setLRButton(mText, mIcon, mDisable,
                    "0".equals(jsBean().callbackMode) ? mDefaultClickListener : new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("status", "action");
                            } catch (JSONException e) {
                            }
                            jsCallback(result);
                        }
                    });
        }
    }
}
