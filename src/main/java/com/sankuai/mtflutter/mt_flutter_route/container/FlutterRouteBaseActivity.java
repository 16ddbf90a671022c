/*
 * Runs a Flutter page as a full activity on top of the single engine supplied by RouteManager.
 * onCreate builds the page config from the launch intent and registers the activity with the
 * ContainerManager to get a page id. The resume and pause callbacks attach and detach the engine
 * through ContainerManager. Results from launched activities, and a closing result when the page
 * is destroyed, go to the result manager under the request code. IntentBuilder writes the extras
 * that FlutterPageConfig reads back on launch.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.metrics.MetricsTagsProvider;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Default ACTIVITY for flutter page.
 * Custom Activity class can be defined as FlutterRouteBaseActivity does:
 * 1. register the page with ContainerManager.registerNewPage in onCreate.
 * 2. use ContainerManager.attachToEngineWhenResumed and ContainerManager.detachFromEngineWhenPaused
 *    when onResume and onPause is called.
 * 3. signal the result through the result manager in onActivityResult.
 */
public class FlutterRouteBaseActivity extends FlutterActivity implements MetricsTagsProvider, FlutterRouteContainerInterface {

    /**
     * Assigned by ContainerManager.registerNewPage in onCreate; used to ask whether this page is
     * at the front.
     */
    private String pageId;
    private FlutterPageConfig pageConfig;
    /**
     * Not created here; it is found in the view tree on the first onResume.
     */
    private FlutterView flutterView;
    /**
     * Kept when the superclass asks for a platform plugin, so that getPlatformPlugin can hand it
     * out.
     */
    private PlatformPlugin platformPlugin;

    /**
     * Depth-first search from the given view, returning the first FlutterView met in child order,
     * or null when the subtree has none.
     */
    private FlutterView findFlutterView(View view) {
        if (view instanceof FlutterView) {
            return (FlutterView) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, len = group.getChildCount(); i < len; i++) {
                FlutterView flutterView = findFlutterView(group.getChildAt(i));
                if (flutterView != null) {
                    return flutterView;
                }
            }
        }
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This runs before super.onCreate, so the superclass receives the state as
        // BadParcelableFix leaves it.
        if (savedInstanceState != null) {
            BadParcelableFix.restoreEncodedState(savedInstanceState);
        }

        // Null when the intent has neither extras nor data; getBackgroundMode, getTags and
        // onDestroy all check for that.
        pageConfig = FlutterPageConfig.createFromIntent(getIntent());
        ContainerManager manager = RouteManager.getInstance().getContainerManager();
        pageId = manager.registerNewPage(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Searched only while still null, which is after onCreate has built the views, and before
        // super.onResume.
        if (flutterView == null) {
            flutterView = findFlutterView(getWindow().getDecorView());
        }
        super.onResume();
        // When ContainerManager reports this event as interrupted, the engine is not attached.
        if (ContainerManager.interruptLifeEventForAndroidQ(this)){
            return;
        }
        ContainerManager.attachToEngineWhenResumed(flutterView, getFlutterEngine());
    }

    @Override
    public FlutterView getFlutterView() {
        return flutterView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ContainerManager.interruptLifeEventForAndroidQ(this)){
            return;
        }
        ContainerManager.detachFromEngineWhenPaused(flutterView, getFlutterEngine());
        // After detaching, the shared engine's lifecycle channel is still told the app is resumed;
        // onStop and onDestroy do the same.
        if (getFlutterEngine() != null) {
            getFlutterEngine().getLifecycleChannel().appIsResumed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getFlutterEngine() != null) {
            getFlutterEngine().getLifecycleChannel().appIsResumed();
        }
    }

    @Override
    protected void onDestroy() {
        ContainerManager manager = RouteManager.getInstance().getContainerManager();
        // A page recreated for a configuration change keeps its pending request open, so no result
        // is signalled then.
        if (pageConfig != null && !isChangingConfigurations()) {
            // A destroyed page signals resultCode 0 with null data for its own request code,
            // unless it is only recreated for a configuration change. That code is -1 when none
            // was given.
            manager.getResultManager().signalResult(pageConfig.requestCode, 0, null);
        }
        // The engine is read before super.onDestroy, so the same engine can be reported as resumed
        // once the superclass has finished.
        FlutterEngine engine = getFlutterEngine();
        super.onDestroy();
        if (engine != null) {
            engine.getLifecycleChannel().appIsResumed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the superclass has written its state, so it sees the complete outState.
        BadParcelableFix.fixOutState(outState);
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        // Replaces the config from the new intent; it may become null, and getBackgroundMode and
        // getTags then fall back.
        pageConfig =
                FlutterPageConfig.createFromIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Serializable extra under "resultData" is forwarded; resultCode is passed on as
        // it came.
        Serializable resultData = data != null ? data.getSerializableExtra("resultData") : null;
        ContainerManager manager = RouteManager.getInstance().getContainerManager();
        manager.getResultManager().signalResult(requestCode, resultCode, resultData);
        Logger.log("FlutterRouteBaseActivity: " +
                "requestCode: " + requestCode + " - " +
                "resultCode: " + resultCode + " - " +
                "result: " + resultData);
    }

    @Override
    @NonNull
    protected FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        FlutterActivityLaunchConfigs.BackgroundMode defaultBackgroundMode = super.getBackgroundMode();
        // Transparent only when a config exists and asks for it; otherwise the superclass choice
        // stands.
        if (getPageConfig() != null && getPageConfig().transparent)
            return FlutterActivityLaunchConfigs.BackgroundMode.transparent;
        return defaultBackgroundMode;
    }

    @Override
    @Nullable
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        // Each container gets the engine held by RouteManager instead of creating its own.
        return RouteManager.getInstance().getEngine();
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // The engine is shared and provided by the RouteManager; nothing to configure here.
    }

    @Override
    public void detachFromFlutterEngine() {
        // The shared engine is detached through ContainerManager, not here.
        }

    @Override
    @Nullable
    public PlatformPlugin providePlatformPlugin(@Nullable Activity activity,
                                                @NonNull FlutterEngine flutterEngine) {
        platformPlugin = super.providePlatformPlugin(activity, flutterEngine);
        return platformPlugin;
    }

    @NonNull
    @Override
    public RenderMode getRenderMode() {
        // Texture rendering is used for every page, whatever the superclass default is.
        return RenderMode.texture;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public FlutterPageConfig getPageConfig() {
        return pageConfig;
    }

    @Override
    public boolean shouldAttachEngineToActivity() {
        return false;
    }

    @NonNull
    @Override
    public Activity getAppComponent() {
        return this;
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public PlatformPlugin getPlatformPlugin() {
        return platformPlugin;
    }

    @Override
    public boolean acceptingPagelessRoutes() {
        // Accepts a pageless route only while this activity is not finishing, is RouteManager's
        // current activity, and its page is at the front of the ContainerManager.
        return !isFinishing()
                && RouteManager.getInstance().getCurrentActivity() == this
                && RouteManager.getInstance().getContainerManager().isPageAtFront(getPageId());
    }

    @Override
    public void pushPagelessRoute(FlutterPageConfig config) {
        RouteManager.getInstance().getContainerManager().pushPagelessRoute(config, getPageId());
    }

    @Override
    public Map<String, Object> getTags(String defaultTags) {
        Map<String, Object> tags = new HashMap<>();
        FlutterPageConfig config = getPageConfig();
        if (config != null) {
            tags.put("flutterPageName", config.name);
            // Objects.requireNonNull exists only from API 19, hence the KITKAT check.
            if (config.params != null && config.params.containsKey("flap_id") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                tags.put("flapId",  Objects.requireNonNull(config.params.get("flap_id")));
            }
        }
        return tags;
    }

    /**
     * Builds for this default activity class, with the URL as intent data; its query arguments
     * override the name and channel extras.
     */
    public static IntentBuilder withContainerUrl(@NonNull String url) {
        return new IntentBuilder(FlutterRouteBaseActivity.class)
                .uri(Uri.parse(url));
    }
    /**
     * The name, channel and request code extras are always written, even when unset, so an unset
     * request code arrives as 0, not -1.
     */
    public static class IntentBuilder {

        private final Class<? extends FlutterRouteBaseActivity> activityClass;
        private String pageName;
        private String channelName;
        private Uri uri;
        private Serializable extraData;
        private int requestCode;

        public IntentBuilder(@NonNull Class<? extends FlutterRouteBaseActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public IntentBuilder pageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        public IntentBuilder channelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        public IntentBuilder uri(@NonNull Uri uri) {
            this.uri = uri;
            return this;
        }

        public IntentBuilder extraData(Serializable data){
            this.extraData = data;
            return this;
        }

        public IntentBuilder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            Intent intent = new Intent(context, activityClass)
                    .putExtra(FlutterPageConfig.ARG_PAGE_NAME, pageName)
                    .putExtra(FlutterPageConfig.ARG_PAGE_CHANNEL, channelName)
                    .putExtra(FlutterPageConfig.ARG_REQUEST_CODE, requestCode);

            // The data URI is parsed again by createFromIntent, on top of the extras set above.
            if (uri != null) {
                intent.setData(uri);
            }
            if (extraData != null) {
                intent.putExtra(FlutterPageConfig.ARG_EXTRA_DATA, extraData);
            }
            return intent;
        }
    }
}
