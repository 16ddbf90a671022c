/*
 * A screen with no UI that binds the app to a debugger: it reads "ip", stores it as the debug name
 * and resets the shared JS engine. It then closes at once.
 */
package com.dianping.picassocontroller;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.picassocontroller.debug.PicassoDebugHelper;
import com.dianping.picassocontroller.jse.SingletonJSEngine;

public class PicassoBindDebuggerActivity extends Activity {

    // 先从Intent extra取值，取不到再从Uri参数取
    protected String getParam(String keyInParameter) {
        String ret = getIntent().getStringExtra(keyInParameter);
        // An empty or missing extra falls back to the URI query parameter of the same name.
        if (TextUtils.isEmpty(ret)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                ret = uri.getQueryParameter(keyInParameter);
            }
        }

        return ret;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String hostIP = getParam("ip");
        // Without an ip nothing changes, but the Activity still closes.
        if (!TextUtils.isEmpty(hostIP)) {
            PicassoDebugHelper.debugName = hostIP;
            SingletonJSEngine.getInstance(getApplicationContext()).reset();
        }

        // Finishing in onCreate means no screen ever appears.
        finish();
    }
}
