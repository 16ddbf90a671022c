/*
 * Invisible one-pixel activity that asks the configured provider to open a container for the url
 * extra. It relays that container's result to PageResultManager under the request code it was
 * launched with. It finishes when a result arrives or on its second resume. For an opaque target
 * it also finishes two seconds after its first resume, unless it stops first. If it is destroyed
 * with its request code still pending, the waiting listener receives RESULT_CANCELED.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;

import java.io.Serializable;

public class RouteProxyActivity extends FragmentActivity {
    private boolean mFirsIn = true;
    private boolean mFirsStop = true;
    private int mRequestCode;

    private final int mFinishMsgCode = 1000;
    private boolean mTargetIsTransparent = false;

    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.what == mFinishMsgCode && !isFinishing()) {
                Logger.log("RouteProxyActivity: mFinishMsgCode");
                finish();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            BadParcelableFix.restoreEncodedState(savedInstanceState);
        }
        Window window = getWindow();
        // Shrinks the window to one pixel in the top-left corner so the proxy is not seen while
        // the target opens.
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.height = 1;
        layoutParams.width = 1;
        window.setAttributes(layoutParams);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            // The target counts as transparent only when the url's mtf_opaque parameter is exactly
            // false; a missing or empty url keeps it opaque.
            mTargetIsTransparent = TextUtils.equals(Uri.parse(url).getQueryParameter("mtf_opaque"), "false");
        }
        Serializable data = intent.getSerializableExtra("data");
        // -1 marks no pending request; onActivityResult resets to it after signalling so onDestroy
        // does not cancel a second time.
        mRequestCode = intent.getIntExtra("requestCode", -1);
        Logger.log("RouteProxyActivity: mRequestCode: " + mRequestCode + " -url: " + url);
        RouteManager.getInstance().getConfig().openContainer(this, url, data, mRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Serializable result = null;
        if (data != null) {
            result = data.getSerializableExtra("resultData");
        }
        // Keyed by the stored mRequestCode, not the requestCode passed in here.
        RouteManager.getInstance().getContainerManager().getResultManager().signalResult(mRequestCode, resultCode, result);
        mRequestCode = -1;
        Logger.log("RouteProxyActivity: requestCode: " + requestCode + " - resultCode: " + resultCode + " - result: " + result);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("RouteProxyActivity: onResume");
        // The first resume only clears the flag; any later resume finishes the proxy.
        if (!mFirsIn) {
            finish();
        }
        mFirsIn = false;

        if (!mTargetIsTransparent) {
            // Posted on every resume for an opaque target; only the first onStop removes it.
            mHandler.sendEmptyMessageDelayed(mFinishMsgCode, 2000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("RouteProxyActivity: onStop");
        // Only the first stop cancels the pending finish; a message posted by a later resume is
        // left to fire.
        if (mFirsStop) {
            mHandler.removeMessages(mFinishMsgCode);
        }
        mFirsStop = false;
    }

    @Override
    protected void onDestroy() {
        Logger.log("RouteProxyActivity: onDestroy");
        if (mRequestCode != -1) {
            RouteManager.getInstance().getContainerManager().getResultManager().signalResult(mRequestCode, Activity.RESULT_CANCELED, null);
        }
        super.onDestroy();
        // Drops any delayed finish message still queued once the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BadParcelableFix.fixOutState(outState);
    }
}
