/*
 * Hosts a full-screen PicassoVCHost in an Activity. A subclass calls initHost with a URL and data;
 * this builds the host, labels it as playground, logs anchor timings, attaches a FrameLayout as
 * its container and sends onLoad. initHost also opens a live-load connection when a page name is
 * given. Activity lifecycle callbacks are forwarded to the host and mirrored into a
 * LifecycleRegistry.
 */
package com.dianping.picassocontroller.vc;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picassocontroller.debug.LiveLoadOldClient;
import com.dianping.picassocontroller.monitor.AnchorHook;

import java.util.Locale;

import org.json.JSONObject;

public abstract class PicassoBaseActivity extends Activity implements LifecycleOwner {
    protected PicassoVCHost vcHost;
    private LifecycleRegistry lifecycleRegistry;

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    protected String getIntentParam(String name) {
        String result = getIntent().getStringExtra(name);
        if (TextUtils.isEmpty(result)) {
            Uri data = getIntent().getData();
            if (data != null) {
                result = data.getQueryParameter(name);
            }
        }
        return result;
    }

    /**
     * onPause, onResume, onDestroy and onActivityResult all dereference vcHost, so this must run
     * before any of them.
     */
    protected void initHost(String url, JSONObject data) {
        Point size = new Point();
        vcHost = new PicassoVCHost(this, url, size, data);
        //标记模块名称
        vcHost.moduleName = PCSHostWrapper.PLAYGROUND_FLAG;
        vcHost.getAnchorEntry().setAnchorHook(new AnchorHook() {
            @Override
            public void onAnchor(String tag, int costTime, long abstime) {
                Log.d("AnchorHook", String.format(Locale.getDefault(), "%s,cost %d ms,prepared %d ms", tag, costTime, abstime));
            }
        });
        FrameLayout layout = new FrameLayout(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lp);
        this.setContentView(layout);
        vcHost.setContainer(layout);
        // Sent after the container is attached, which queues onLoad to the controller.
        vcHost.notifyLoad();
        //支持长连
        if (hasPageName()) {
            String pageName = getPageName();
            if (pageName != null) {
                LiveLoadOldClient.getInstance().connect(pageName);
            }
        }
    }

    /**
     * Returns null here, so live-load stays off unless a subclass returns a non-empty name.
     */
    protected String getPageName() {
        return null;
    }

    protected boolean hasPageName() {
        return !TextUtils.isEmpty(getPageName());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        vcHost.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registry exists only from here on, so getLifecycle returns null before onCreate.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The host queues onDestroy and its teardown onto the JS thread, so that work finishes
        // after this method returns.
        vcHost.destroy();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        vcHost.onPause();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        vcHost.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycleRegistry.markState(Lifecycle.State.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }
}
