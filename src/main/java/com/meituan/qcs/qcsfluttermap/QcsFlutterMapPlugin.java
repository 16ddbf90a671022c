/*
 * Registers the map view factory under VIEW_TYPE and sets up the report channel, keeping both in
 * static fields. getMapFactory returns null until registerWith has run, and a second registerWith
 * replaces both instances.
 */
package com.meituan.qcs.qcsfluttermap;

import io.flutter.plugin.common.PluginRegistry;

public class QcsFlutterMapPlugin {

    private static QcsMapFactory mapFactory;
    public static QcsReportMethodChannel reportChannel;
    private static final String VIEW_TYPE = "qcs.meituan.com/map_view";


    public static void registerWith(PluginRegistry.Registrar registrar) {
        Logger.logDebug("[QcsFlutterMapPlugin] registerWith");
        mapFactory = new QcsMapFactory(registrar);
        Logger.logDebug("[QcsFlutterMapPlugin] register");
        registrar.platformViewRegistry()
                .registerViewFactory(VIEW_TYPE, mapFactory);
        // reportChannel stays null until this line runs, after the factory is registered.
        setupReportChannel(registrar);
    }

    public static QcsMapFactory getMapFactory(){
        return mapFactory;
    }

    private static void setupReportChannel(PluginRegistry.Registrar registrar) {
        reportChannel = new QcsReportMethodChannel();
        reportChannel.init(registrar);
    }

    public static String getViewType() {
        return VIEW_TYPE;
    }
}
