/*
 * Runs a Flutter page as a fragment on top of the engine shared through RouteManager. The page
 * config comes from the fragment arguments, parsed whenever setArguments is called. The fragment
 * registers itself with the ContainerManager once per instance. It attaches the engine on resume
 * and detaches it on pause, but only while it is shown and visible to the user. Visibility changes
 * are passed on to the ContainerManager. Pageless routes are handed to the host activity when that
 * is a FlutterRouteFragmentActivity.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.metrics.MetricsTagsProvider;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Default FRAGMENT for flutter page.
 * Custom fragment classes for flutter pages can extend this class
 * and be created through Builder.
 */
public class FlutterRouteFragment extends FlutterFragment implements MetricsTagsProvider, FlutterRouteContainerInterface {

    /**
     * Page id returned by ContainerManager.registerNewPage.
     */
    private String pageId;
    private FlutterPageConfig pageConfig;
    /**
     * Found in this fragment's own view during onResume.
     */
    private FlutterView flutterView;
    private PlatformPlugin platformPlugin;

    /**
     * set once the page has been registered, reset in onDestroy
     */
    boolean didCreate = false;

    /**
     * Starts a Builder for the default fragment class, with only the page name set.
     */
    public static Builder withPageName(@NonNull String name) {
        return new Builder(FlutterRouteFragment.class)
                .pageName(name);
    }

    /**
     * Depth-first search returning the first FlutterView in the subtree, or null when there is
     * none.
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against registering the same instance twice; after onDestroy resets the flag, a
        // later onCreate registers again and replaces pageId.
        if (!didCreate) {
            ContainerManager manager = RouteManager.getInstance().getContainerManager();
            pageId = manager.registerNewPage(this);
            didCreate = true;
        }
    }

    @Override
    public void onResume() {
        // getView is null until the view is created, so the search waits for both conditions.
        if (flutterView == null && getView() != null) {
            flutterView = findFlutterView(getView());
        }
        super.onResume();
        if (ContainerManager.interruptLifeEventForAndroidQ(this)){
            return;
        }
        // A hidden fragment, or one whose visibility hint is false, neither attaches nor detaches
        // here; onHiddenChangedNotify handles those changes.
        if (!isHidden() && getUserVisibleHint()) {
            ContainerManager.attachToEngineWhenResumed(flutterView, getFlutterEngine());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ContainerManager.interruptLifeEventForAndroidQ(this)){
            return;
        }
        if (!isHidden() && getUserVisibleHint()) {
            ContainerManager.detachFromEngineWhenPaused(flutterView, getFlutterEngine());
            if (getFlutterEngine() != null) {
                getFlutterEngine().getLifecycleChannel().appIsResumed();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getFlutterEngine() != null) {
            getFlutterEngine().getLifecycleChannel().appIsResumed();
        }
    }

    @Override
    public FlutterView getFlutterView() {
        return flutterView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Allows the next onCreate on this instance to register a new page.
        didCreate = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // ContainerManager is told before the superclass handles the change.
        onHiddenChangedNotify(hidden);
        super.onHiddenChanged(hidden);
    }

    /**
     * Does nothing until the fragment is added. It reports the state to ContainerManager, then
     * detaches the engine when hidden and attaches it when shown.
     */
    public void onHiddenChangedNotify(boolean hidden) {
        Logger.log("onHiddenChangedNotify - hidden: " + hidden);
        if (isAdded()) {
            ContainerManager manager = RouteManager.getInstance().getContainerManager();
            manager.onFlutterFragmentHiddenChanged(this, hidden);
            if (hidden) {
                ContainerManager.detachFromEngineWhenPaused(flutterView, getFlutterEngine());
            } else {
                ContainerManager.attachToEngineWhenResumed(flutterView, getFlutterEngine());
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is inverted into a hidden flag, so false detaches the engine and
        // true attaches it.
        onHiddenChangedNotify(!isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // Null or empty arguments leave the page without a config.
        if (args != null && !args.isEmpty()) {
            pageConfig =
                    FlutterPageConfig.createFromBundle(args);
        } else {
            pageConfig = null;
        }
    }

    @Override
    @Nullable
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        // The engine shared through RouteManager, the same one the activity container uses.
        return RouteManager.getInstance().getEngine();
    }

    @NonNull
    @Override
    public RenderMode getRenderMode() {
        return RenderMode.texture;
    }

    @Override
    public boolean shouldAttachEngineToActivity() {
        return false;
    }

    @Override
    @Nullable
    public PlatformPlugin providePlatformPlugin(@Nullable Activity activity,
                                                @NonNull FlutterEngine flutterEngine) {
        platformPlugin = super.providePlatformPlugin(activity, flutterEngine);
        return platformPlugin;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public FlutterPageConfig getPageConfig() {
        return pageConfig;
    }

    @NonNull
    @Override
    public Activity getAppComponent() {
        return getActivity();
    }

    @Override
    public void closePage() {
        // Closing a fragment page finishes its whole host activity, if there is one.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public PlatformPlugin getPlatformPlugin() {
        return platformPlugin;
    }

    @Override
    public boolean acceptingPagelessRoutes() {
        // Only a FlutterRouteFragmentActivity host can take pageless routes; any other host gives
        // false.
        if (getActivity() instanceof FlutterRouteFragmentActivity) {
            return ((FlutterRouteFragmentActivity) getActivity()).acceptingPagelessRoutes();
        }
        return false;
    }

    @Override
    public void pushPagelessRoute(FlutterPageConfig pageConfig) {
        if (getActivity() instanceof FlutterRouteFragmentActivity) {
            ((FlutterRouteFragmentActivity) getActivity()).pushPagelessRoute(pageConfig);
        }
    }

    @Override
    public Map<String, Object> getTags(String defaultTags) {
        Map<String, Object> tags = new HashMap<>();
        FlutterPageConfig config = getPageConfig();
        if (config != null) {
            tags.put("flutterPageName", config.name);
            // Unlike the activity, this copies the value as it is, with no null check or SDK
            // check.
            if (config.params != null && config.params.containsKey("flap_id"))
                tags.put("flapId", config.params.get("flap_id"));
        }
        return tags;
    }

    @Override
    public void detachFromFlutterEngine() {
    }

    /**
     * An unset requestCode is written as 0. A set uri replaces pageName and channelName entirely.
     */
    public static class Builder {

        private final Class<? extends FlutterRouteFragment> fragmentClass;
        private String pageName;
        private String channelName;
        private Uri uri;
        private Serializable extraData;
        private int requestCode;

        public Builder(@NonNull Class<? extends  FlutterRouteFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public Builder pageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        public Builder channelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        public Builder uri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder extraData(Serializable data){
            this.extraData = data;
            return this;
        }
        @NonNull
        protected Bundle createArgs() {
            Bundle args;
            if (uri != null)
                args = FlutterPageConfig.parseArgumentsFromUri(uri);
            else {
                args = new Bundle();
                args.putString(FlutterPageConfig.ARG_PAGE_NAME, pageName);
                args.putString(FlutterPageConfig.ARG_PAGE_CHANNEL, channelName);
            }

            if (extraData != null){
                args.putSerializable(FlutterPageConfig.ARG_EXTRA_DATA, extraData);
            }
            // Written in both branches, so a built fragment never shows the -1 "no request code"
            // value.
            args.putInt(FlutterPageConfig.ARG_REQUEST_CODE, requestCode);
            return args;
        }

        /**
         * Needs a no-argument constructor that newInstance can call; any failure while creating
         * the fragment or setting its arguments becomes a RuntimeException.
         */
        public <T extends FlutterRouteFragment> T build() {
            try {
                final T frag = (T) fragmentClass.getDeclaredConstructor()
                        .newInstance();
                frag.setArguments(createArgs());
                return frag;
            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate FlutterRouteFragment");
            }
        }
    }

}
