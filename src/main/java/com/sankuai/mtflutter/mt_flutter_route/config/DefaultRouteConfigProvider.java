/*
 * Provides default answers for most route settings, so a subclass only has to supply the methods
 * left abstract, such as isDebug, getUuid, getAppId and getPerfAppName. The main logic is in
 * openContainer. A URL that starts with getUrlPrefix() is a Flutter route: it is pushed into
 * RouteManager's pageless container when one exists, or else opened in a new Flutter activity of
 * the kind getContainerType() selects. Any other URL is opened with a plain ACTION_VIEW intent.
 */
package com.sankuai.mtflutter.mt_flutter_route.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sankuai.mtflutter.mt_flutter_route.container.FlutterPageConfig;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteBaseActivity;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteContainerInterface;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteFragmentActivity;
import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;

import java.io.Serializable;
import java.util.Map;

/**
 * 默认路由配置方法实现，可供外部业务继承，只需要实现自己业务的部分方法即可
 */
public abstract class DefaultRouteConfigProvider implements RouteConfigProvider {

    @Override
    public void openContainer(@NonNull Context context, @NonNull String url, @Nullable Object data,
            int requestCode) {
        // Only Serializable data can travel as an intent extra, so anything else, including null,
        // leaves serializable as null and is dropped.
        boolean isSerializable = data instanceof Serializable;
        Serializable serializable = isSerializable ? (Serializable)data : null;
        Intent intent;
        boolean isFlutterRoute = url.startsWith(getUrlPrefix());
        if (isFlutterRoute) {
            FlutterRouteContainerInterface routeContainer =
                    RouteManager.getInstance().getPagelessRouteContainer();
            // If a pageless container is registered, the route is pushed into it and no activity
            // is started; otherwise control falls through to building an activity intent.
            if (routeContainer != null) {
                FlutterPageConfig pageConfig =
                        FlutterPageConfig.createFromRouteCall(requestCode, url, serializable);
                routeContainer.pushPagelessRoute(pageConfig);
                return;
            }
            // A subclass returning FRAGMENT_ACTIVITY gets the fragment-based activity; the default
            // STANDARD picks FlutterRouteBaseActivity.
            if (getContainerType() == FlutterContainerType.FRAGMENT_ACTIVITY) {
                intent = FlutterRouteFragmentActivity.withContainerUrl(url)
                        .extraData(serializable)
                        .requestCode(requestCode)
                        .build(context);
            } else {
                intent = FlutterRouteBaseActivity.withContainerUrl(url)
                        .extraData(serializable)
                        .requestCode(requestCode)
                        .build(context);
            }
        } else {
            // Non-Flutter URLs go to whatever activity handles the URI, with Serializable data
            // stored under RouteConst.KEY_DATA.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (isSerializable) {
                intent.putExtra(RouteConst.KEY_DATA, (Serializable) data);
            }
        }
        if (context instanceof Activity) {
            // DEFAULT_REQUEST_CODE (-1) means no result is wanted; any other code, for example
            // 100, uses startActivityForResult so the result returns to this activity.
            if (requestCode == RouteConst.DEFAULT_REQUEST_CODE) {
                ((Activity) context).startActivity(intent);
            } else {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        } else {
            // A non-activity context such as the application context needs FLAG_ACTIVITY_NEW_TASK
            // to start an activity, and requestCode is ignored on this path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    @NonNull
    public String getAppName(){
        return getPerfAppName();
    }

    @Override
    public void closeContainer(@NonNull FlutterRouteContainerInterface routeContainer) {
        routeContainer.closePage();
    }

    @Override
    @NonNull
    public DartExecutor.DartEntrypoint getDartEntryPoint() {
        return DartExecutor.DartEntrypoint.createDefault();
    }

    @Override
    @Nullable
    public String[] getDartVmArgs() {
        return null;
    }

    @Override
    @NonNull
    public String getUrlPrefix() {
        return "mtflutter://mtflutter.sankuai.com/mtf";
    }

    @Override
    @Nullable
    public String getUserId() {
        return null;
    }

    @Override
    public void registerPlugins(@NonNull PluginRegistry plugins) {
        // empty
    }

    @Override
    @NonNull
    public EngineStartStrategy whenEngineStart() {
        // By default the engine is not started until a Flutter activity is created.
        return EngineStartStrategy.FLUTTER_ACTIVITY_CREATED;
    }

    @Override
    @NonNull
    public FlutterContainerType getContainerType() {
        return FlutterContainerType.STANDARD;
    }

    @Override
    public boolean allowsPagelessNavigation() {
        return true;
    }

    @Override
    public Map<String, Object> getCustomOptions() {
        return null;
    }
}
