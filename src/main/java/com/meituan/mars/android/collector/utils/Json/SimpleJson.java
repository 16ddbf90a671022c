/*
 * Front end for JSON conversion. fromJson and toJson use the reflection-based ReadOperator and
 * WriteOperator. On any Throwable they log it, pass it to CrashReporter and retry with Gson loaded
 * by class name. When logging is enabled, each successful toJson result is also compared with
 * Gson's output and any difference is logged.
 */
package com.meituan.mars.android.collector.utils.Json;

import android.text.TextUtils;

import com.meituan.mars.android.collector.utils.Reflect;
import com.meituan.mars.android.libmain.utils.CrashReporter;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.lang.reflect.Method;

public class SimpleJson {

    private static final String GSON_CLASS_NAME = "com.google.gson.Gson";

    private void verifyAgainstGson(String simpleJsonStr, Object obj) {
        if(!LogUtils.isLogEnabled()){
            return;
        }
        if (!LogUtils.isLogEnabled()) {
            return;
        }
        String gsonStr = gsonToJson(obj);
        // An empty result means Gson could not be loaded or called, so no comparison is made.
        if (TextUtils.isEmpty(gsonStr)) {
            LogUtils.d("cannot found gson library,no test equal");
            return;
        }
        boolean isEqual = TextUtils.equals(gsonStr, simpleJsonStr);
        LogUtils.d("simplejson and gson str is equal:" + isEqual);
        if (!isEqual) {
            LogUtils.d("Exception:simplejson and gson not equals");
            LogUtils.d("simplejson str is " + simpleJsonStr);
            LogUtils.d("gson str is " + gsonStr);
        }

    }

    public <T> T fromJson(String jsonStr, Class type) {
        // Empty input or a missing target type returns null without parsing.
        if (TextUtils.isEmpty(jsonStr) || type == null) {
            return null;
        }
        T object = null;
        try {
            JsonTokenReader reader = new JsonTokenReader(jsonStr);
            ReadOperator readOperator = new ReadOperator(reader);
            object = (T) readOperator.readValue(type, null, null);

        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
            CrashReporter.reportCrash(e);
            // Returns null if Gson cannot be loaded or fails as well.
            object = (T) gsonFromJson(jsonStr, type);
        }
        return object;
    }

    public String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        String json = null;
        try {
            StringBuilder builder = new StringBuilder();
            WriteOperator writeOperator = new WriteOperator();
            writeOperator.write(builder, obj);
            json = builder.toString();
            // This call runs inside the try, so a Throwable from the comparison also discards this
            // result and falls back to Gson.
            verifyAgainstGson(json, obj);
        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
            CrashReporter.reportCrash(e);
            json = gsonToJson(obj);
        }
        return json;
    }

    public <T> T gsonFromJson(String jsonStr, Class<T> type) {
        T obj = null;
        try {
            // Gson is reached only through reflection, by class name and method lookup. Any
            // failure along the way returns null.
            Object gson = Reflect.newInstance2(GSON_CLASS_NAME);
            Class clazz = gson.getClass();
            Method method = clazz.getDeclaredMethod("fromJson", String.class, Class.class);
            Object result = method.invoke(gson, jsonStr, type);
            return (T) result;
        } catch (Throwable e) {
            return obj;
        }
    }

    public String gsonToJson(Object obj) {
        String jsonStr = null;
        try {
            Object gson = Reflect.newInstance2(GSON_CLASS_NAME);
            Class clazz = gson.getClass();
            Method method = clazz.getDeclaredMethod("toJson", Object.class);
            Object result = method.invoke(gson, obj);
            return (String) result;
        } catch (Throwable e) {
            return jsonStr;
        }
    }
}
