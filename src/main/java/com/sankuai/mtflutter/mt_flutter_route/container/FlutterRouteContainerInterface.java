package com.sankuai.mtflutter.mt_flutter_route.container;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;

import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.embedding.android.FlutterView;
import io.flutter.plugin.platform.PlatformPlugin;

/**
 * Contract shared by the route activity and fragment. Each registers itself with
 * ContainerManager.registerNewPage.
 */
public interface FlutterRouteContainerInterface extends ExclusiveAppComponent<Activity> {
    /**
     * get the flutter view
     */
    FlutterView getFlutterView();

    /**
     * get details of the flutter page.
     */
    FlutterPageConfig getPageConfig();

    /**
     * unique id of this page
     */
    String getPageId();


    /**
     * Lifecycle of the hosting component.
     */
    Lifecycle getLifecycle();

    /**
     * close this page.
     */
    void closePage();

    /**
     * platform plugin held by this container.
     */
    PlatformPlugin getPlatformPlugin();

    /**
     * whether this container can currently accept a "pageless" flutter route
     */
    boolean acceptingPagelessRoutes();

    /**
     * push a pageless route into this container
     */
    void pushPagelessRoute(FlutterPageConfig pageConfig);


}
