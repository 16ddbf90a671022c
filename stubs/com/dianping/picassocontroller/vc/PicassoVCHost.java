// Stand-in for the Picasso controller's view-controller host (an engine host that runs a JS
// bundle and lays out the views it describes): keeps the bundle, shows a plain view of the given
// size under a navigation bar, and passes on the screen's life and its activity results; no script
// runs.
package com.dianping.picassocontroller.vc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picassocontroller.widget.BaseNavBar;
import com.dianping.picassocontroller.widget.INavBar;

import org.json.JSONObject;

import java.util.UUID;

public class PicassoVCHost implements PCSHost {

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public String picassoId;
    private final Context context;
    private final String js;
    private final JSONObject intentData;
    private final String hostId = UUID.randomUUID().toString();
    private final FrameLayout picassoView;
    private final BaseNavBar navBar;
    private ActivityResultListener activityResultListener;

    public PicassoVCHost(Context context, String js, Point size, JSONObject intentData) {
        this.context = context;
        this.js = js;
        this.intentData = intentData;
        picassoView = new FrameLayout(context);
        picassoView.setLayoutParams(new ViewGroup.MarginLayoutParams(
                size.x > 0 ? size.x : ViewGroup.LayoutParams.MATCH_PARENT,
                size.y > 0 ? size.y : ViewGroup.LayoutParams.MATCH_PARENT));
        navBar = new BaseNavBar(context);
        PCSHostManager.addHost(hostId, this);
    }

    public void attachTo(ViewGroup parent) {
        parent.addView(picassoView);
        parent.addView(navBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public INavBar getNavBar() {
        return navBar;
    }

    public View getPicassoView() {
        return picassoView;
    }

    public void onLoad() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        PCSHostManager.removeHost(hostId);
    }

    public void setActivityResultListener(ActivityResultListener listener) {
        activityResultListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void invokeCallback(String callbackId, JSONObject info, JSONObject result) {
    }
}
