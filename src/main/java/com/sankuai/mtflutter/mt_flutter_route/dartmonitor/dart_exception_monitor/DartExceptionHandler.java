/*
 * Hooks into a FlutterEngine's FlutterJNI by reflection so that uncaught Dart exceptions arrive
 * here. register finds the engine's FlutterJNI, first by field name and then by scanning field
 * values. It then passes setExceptionCallback a dynamic proxy for FlutterJNI$DartExceptionCallback
 * that is backed by this handler. Each callback goes through invoke, which joins the arguments
 * into one text and drops repeats that DartExceptionReportCategory throttles. Each remaining crash
 * is counted as a metric tagged with the top page and sent through DartMonitor.
 */
package com.sankuai.mtflutter.mt_flutter_route.dartmonitor.dart_exception_monitor;

import com.sankuai.mtflutter.mt_flutter_route.container.FlutterPageConfig;
import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.MonitorConstants;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks.MeasureTask;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.reporters.MtFlutterReporter;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

public class DartExceptionHandler implements InvocationHandler {

    private static DartExceptionHandler sInstance = new DartExceptionHandler();

    public static DartExceptionHandler getInstance() {
        return sInstance;
    }

    private DartExceptionReportCategory mDartExceptionReportCategory = new DartExceptionReportCategory();

    /**
     * Set before the reflection runs, so a later call returns at once even if this attempt failed.
     */
    private boolean mRegistered = false;

    public void register(FlutterEngine engine) {
        if (mRegistered) {
            return;
        }
        mRegistered = true;
        FlutterJNI flutterJNI = null;
        try {
            // Fast path: the field named flutterJNI.
            Field flutterJNIField = FlutterEngine.class.getDeclaredField("flutterJNI");
            flutterJNIField.setAccessible(true);
            flutterJNI = (FlutterJNI) flutterJNIField.get(engine);
        } catch (Throwable e) {
            try {
                // Fallback when that field is missing: any declared field whose value is a
                // FlutterJNI is taken, and with several the last one wins.
                Field[] fields = FlutterEngine.class.getDeclaredFields();

                for (Field field : fields) {
                    field.setAccessible(true);
                    Object value = field.get(engine);
                    if (value instanceof FlutterJNI) {
                        flutterJNI = (FlutterJNI) value;
                    }
                }

                if (flutterJNI == null) {
                    throw new RuntimeException("FlutterJNI not found");
                }
            } catch (Throwable ex) {
                Logger.log(ex);
            }
        }
        try {
            // Both types are looked up by name, and the callback is implemented through a Proxy,
            // so no compile-time reference to the callback interface is needed.
            Class exceptionClass = Class.forName("io.flutter.embedding.engine.FlutterJNI$DartExceptionCallback");
            Class fj = Class.forName("io.flutter.embedding.engine.FlutterJNI");
            ClassLoader loader = FlutterEngine.class.getClassLoader();
            Object proxy = Proxy.newProxyInstance(loader, new Class[]{exceptionClass}, this);
            if (flutterJNI == null) {
                // A final lookup by name when both attempts above left it null. Failure here lands
                // in the catch below.
                Field flutterJNIField = FlutterEngine.class.getDeclaredField("flutterJNI");
                flutterJNIField.setAccessible(true);
                flutterJNI = (FlutterJNI) flutterJNIField.get(engine);
            }
            Method method = fj.getDeclaredMethod("setExceptionCallback", exceptionClass);
            method.invoke(flutterJNI, proxy);
        } catch (Throwable e) {
            // Failures are only logged, and Dart exceptions then do not reach this handler.
            Logger.log(e);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {

        String lastPage = "";
        // lastPage stays "" when there is no container manager, no record or no name.
        FlutterPageConfig record = RouteManager.getInstance().getContainerManager() == null ? null
                : RouteManager.getInstance().getContainerManager().getPageConfigByIdOrTop(null);
        if (record != null && record.name != null) {
            lastPage = record.name;
        }

        StringBuffer crash = new StringBuffer();
        // Every argument is appended with a newline, so "E" and "stack" give "E\nstack\n". This
        // whole text is both the throttling key and the report body.
        for (Object o : args) {
            crash.append(o);
            crash.append("\n");
        }
        String crashInfo = crash.toString();
        if (!mDartExceptionReportCategory.shouldReportCrash(crashInfo)) {
            Logger.log("not report crash " + crashInfo);
            return null;
        }

        reportCrashToCat(lastPage);
        Logger.log("lastPage = " + lastPage);
        String title = "UnknownError";
        // The first argument, when non-null, becomes the title. Otherwise "UnknownError" is used.
        if (args[0] != null) {
            title = args[0].toString();
        }
        DartMonitor.getInstance().reportImmediately(title, crashInfo, lastPage);

        Logger.log("crashInfo =" + crashInfo);

        return null;
    }


    public void setRegistrar(PluginRegistry.Registrar registrar) {
    }

    public void reportCrashToCat(String pageName) {
        // Records a count of 1 under MTFDartException, tagged with the page, for each crash that
        // passes the throttle.
        MeasureTask task = new MeasureTask.Builder()
                .setValues(MonitorConstants.MTFDartException, Collections.singletonList(1F))
                .build();
        task.setCustomerTags("pageName", pageName);
        MtFlutterReporter.getInstance().report(task);
    }
}
