/*
 * Hosts a Flutter page in a fragment activity that reuses the single engine held by RouteManager
 * instead of creating its own. The page configuration is parsed from the launching intent in
 * onCreate and onNewIntent. It then feeds the FlutterRouteFragment built in createFlutterFragment,
 * the background-mode choice and the metrics tags. Results of activities this page starts, and
 * cancellation when the page goes away, go through the shared PageResultManager keyed by request
 * code. The nested IntentBuilder writes the page name, channel, request code, URI and optional
 * payload into the launching intent.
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

import com.meituan.metrics.MetricsTagsProvider;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.android.SplashScreen;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Besides hosting the page, it supplies metrics tags and the container operations the route layer
 * calls, such as closing the page or pushing a pageless route.
 */
public class FlutterRouteFragmentActivity extends FlutterFragmentActivity implements MetricsTagsProvider, FlutterRouteContainerInterface {
    /**
     * Set in createFlutterFragment and null until then, so the getters that delegate to it return
     * null before the fragment exists.
     */
    private FlutterRouteFragment flutterRouteFragment;
    private FlutterPageConfig pageConfig;

    /**
     * Builds for this exact class with the parsed URL as intent data; page name, channel and
     * request code still have to be set on the returned builder.
     */
    public static IntentBuilder withContainerUrl(@NonNull String containerUrl) {
        return new IntentBuilder(FlutterRouteFragmentActivity.class).uri(Uri.parse(containerUrl));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The saved bundle goes through BadParcelableFix.restoreEncodedState before super.onCreate
        // lets the framework and fragments read it; onSaveInstanceState applies the matching
        // fixOutState.
        if (savedInstanceState != null) {
            BadParcelableFix.restoreEncodedState(savedInstanceState);
        }
        // Must be set before super.onCreate, because the superclass creates the fragment and picks
        // the background mode there, and both read pageConfig.
        pageConfig = FlutterPageConfig.createFromIntent(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancels any listener still waiting on this page's request code, unless the page is only
        // recreated for a configuration change. If a result was already delivered, the listener
        // was removed then and this call does nothing.
        if (!isChangingConfigurations()) {
            RouteManager.getInstance().getContainerManager().getResultManager().signalResult(pageConfig.requestCode, Activity.RESULT_CANCELED, null);
        }
        super.onDestroy();
    }

    @NonNull
    @Override
    protected FlutterFragment createFlutterFragment() {
        // Copies the parsed configuration into the fragment; the uri comes straight from the
        // current intent's data and may be null.
        flutterRouteFragment = new FlutterRouteFragment.Builder(FlutterRouteFragment.class).uri(getIntent().getData()).channelName(pageConfig.channel).pageName(pageConfig.name).requestCode(pageConfig.requestCode).extraData(pageConfig.extraData).build();
        return flutterRouteFragment;
    }

    @Override
    public FlutterView getFlutterView() {
        FlutterView flutterView = null;
        if (flutterRouteFragment != null) {
            flutterView = flutterRouteFragment.getFlutterView();
        }
        return flutterView;
    }

    /**
     * Empty, so no per-page engine setup happens; plugins are registered once when RouteManager
     * creates the shared engine.
     */
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    }

    @Override
    public void detachFromFlutterEngine() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super so it sees the complete bundle that the framework and fragment wrote.
        BadParcelableFix.fixOutState(outState);
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        // Replaced before super, so later reads of getPageConfig reflect the new intent; the
        // fragment already built is not rebuilt here.
        pageConfig = FlutterPageConfig.createFromIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Serializable result = null;
        if (data != null) {
            // The payload is read from the resultData extra; a null intent or missing extra yields
            // a null result.
            result = data.getSerializableExtra("resultData");
        }
        // Keyed by the incoming requestCode, so only a listener registered under that same code is
        // called, once, and then removed.
        RouteManager.getInstance().getContainerManager().getResultManager().signalResult(requestCode, resultCode, result);
        Logger.log("MTFlutterFragmentActivity: requestCode: " + requestCode + " - resultCode: " + resultCode + " - result: " + result);
    }

    @NonNull
    @Override
    protected FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        FlutterActivityLaunchConfigs.BackgroundMode mode = super.getBackgroundMode();
        // Only an existing config flagged transparent overrides the superclass choice; this can
        // run during super.onCreate, which is why pageConfig is set first.
        if (getPageConfig() != null && getPageConfig().transparent) {
            mode = FlutterActivityLaunchConfigs.BackgroundMode.transparent;
        }
        return mode;
    }

    @NonNull
    @Override
    protected RenderMode getRenderMode() {
        // Always texture rendering, whatever the config says.
        return RenderMode.texture;
    }

    @NonNull
    @Override
    public Activity getAppComponent() {
        return this;
    }

    @Nullable
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        // Returns RouteManager's engine, creating it on first use, so every container of this
        // class shares one engine.
        return RouteManager.getInstance().getEngine();
    }

    @Nullable
    @Override
    public SplashScreen provideSplashScreen() {
        // Any exception from the default splash lookup is printed and results in no splash screen.
        try {
            return super.provideSplashScreen();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean shouldAttachEngineToActivity() {
        // Together with shouldDestroyEngineWithHost, keeps the shared engine independent of this
        // activity: it is neither attached to it nor destroyed with it.
        return false;
    }

    @Override
    public boolean shouldDestroyEngineWithHost() {
        return false;
    }

    @Override
    public String getPageId() {
        String pageId = null;
        if (flutterRouteFragment != null) {
            pageId = flutterRouteFragment.getPageId();
        }
        return pageId;
    }

    @Override
    public FlutterPageConfig getPageConfig() {
        return pageConfig;
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public PlatformPlugin getPlatformPlugin() {
        PlatformPlugin platformPlugin = null;
        if (flutterRouteFragment != null) {
            platformPlugin = flutterRouteFragment.getPlatformPlugin();
        }
        return platformPlugin;
    }

    @Override
    public boolean acceptingPagelessRoutes() {
        // True only when all three hold: the activity is not finishing, it is the activity
        // RouteManager last saw resumed, and the container manager reports this page's id at the
        // front.
        return !isFinishing()
                && RouteManager.getInstance().getCurrentActivity() == this
                && RouteManager.getInstance().getContainerManager().isPageAtFront(getPageId());
    }

    @Override
    public void pushPagelessRoute(FlutterPageConfig config) {
        // Passes this page's id, which is null if the fragment has not been created yet.
        RouteManager.getInstance().getContainerManager().pushPagelessRoute(config, getPageId());
    }

    @Override
    public Map<String, Object> getTags(String pageName) {
        Map<String, Object> tags = new HashMap<>();
        FlutterPageConfig pageConfig = getPageConfig();
        if (pageConfig != null) {
            tags.put("flutterPageName", pageConfig.name);
            // flapId is added only when params holds the flap_id key on KitKat or newer, the level
            // where Objects.requireNonNull exists; a key mapped to null throws there.
            if (pageConfig.params != null && pageConfig.params.containsKey("flap_id") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                tags.put("flapId", Objects.requireNonNull(pageConfig.params.get("flap_id")));
            }
        }
        return tags;
    }

    /**
     * Unset fields are still written: a null page name or channel, and request code 0.
     */
    public static class IntentBuilder {
        private String pageName;
        private String channelName;
        private Uri uri;
        private int requestCode;
        private Serializable extraData;
        private final Class<? extends FlutterRouteFragmentActivity> activityClass;

        public IntentBuilder(@NonNull Class<? extends FlutterRouteFragmentActivity> activityClass) {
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

        public IntentBuilder extraData(Serializable data) {
            this.extraData = data;
            return this;
        }

        public IntentBuilder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            // These three extras are always present, even when null or zero; data and URI are
            // added only when set.
            Intent intent = new Intent(context, activityClass)
                    .putExtra("mtf_page", pageName)
                    .putExtra("mtf_channel", channelName)
                    .putExtra("requestCode", requestCode);
            if (uri != null) {
                intent.setData(uri);
            }
            if (extraData != null) {
                intent.putExtra("data", extraData);
            }
            return intent;
        }
    }
}
