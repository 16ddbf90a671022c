/*
 * Serializes objects to JSON with WriteOperator, and parses JSON into a given class with a
 * JsonTokenReader and ReadOperator pair. When its own path throws, it falls back to Gson, called
 * through reflection. Gson is optional at runtime: when it can't be found or invoked, the Gson
 * methods return null instead of failing. With logging on, each toJson result is also produced by
 * Gson and compared, and the outcome is logged.
 */
package com.sankuai.meituan.location.collector.utils.Json;

import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.mars.android.collector.utils.Json.JsonTokenReader;
import com.meituan.mars.android.collector.utils.Json.ReadOperator;
import com.meituan.mars.android.collector.utils.Json.WriteOperator;
import com.meituan.mars.android.collector.utils.Reflect;
import com.meituan.mars.android.libmain.utils.CrashReporter;

import java.lang.reflect.Method;

public class SimpleJson {
    private static final String gsonClassName = "com.google.gson.Gson";

    /**
     * Null input gives null without touching Gson. Any Throwable from writing or from the Gson
     * comparison is logged and reported, then the whole object is serialized again by Gson, so the
     * result may be null if Gson is absent.
     */
    public String toJson(Object obj) {
        try {
            if(obj == null) {
                return null;
            }

            StringBuilder sb = new StringBuilder();
            WriteOperator writeOperator = new WriteOperator();
            writeOperator.write(sb, obj);

            String simpleJsonStr = sb.toString();

            //only compare with gson when logging is enabled
            verifyAgainstGson(simpleJsonStr,obj);

            return simpleJsonStr;
        } catch (Throwable error) {
            LogUtils.log(getClass(), error);
            CrashReporter.reportCrash(error);
        }

        //use gson
        return toJsonWithGson(obj);
    }

    /**
     * Empty or null json, or a null class, returns null. A parse failure is logged, reported and
     * retried with Gson, which may also return null. The unchecked cast means a wrong T fails only
     * at the caller's assignment.
     */
    public <T> T fromJson(String json, Class cls) {
        try {
            if(TextUtils.isEmpty(json)) return null;
            if(cls == null) return null;

            JsonTokenReader tokenReader = new JsonTokenReader(json);
            ReadOperator readOperator = new ReadOperator<T>(tokenReader);
            Object obj = readOperator.readValue(cls,null,null);

            return (T)obj;
        } catch (Throwable throwable) {
            LogUtils.log(getClass(), throwable);
            CrashReporter.reportCrash(throwable);
        }

        return (T)fromJsonWithGson(json,cls);
    }

    public String toJsonWithGson(Object obj) {
        try {
            // A new Gson instance is made for every call; any failure, including Gson not being on
            // the classpath, is swallowed and yields null.
            Object gson = Reflect.newInstance2(gsonClassName);
            Method toJsonMethod = gson.getClass().getDeclaredMethod("toJson", Object.class);
            //reflect gson library
            return (String)toJsonMethod.invoke(gson,obj);
        } catch (Throwable throwable) {
        }

        return null;
    }

    public <T> T fromJsonWithGson(String json,Class<T> cls) {
        try {
            Object gson = Reflect.newInstance2(gsonClassName);
            // Looks up exactly the fromJson(String, Class) overload; as in toJsonWithGson, any
            // failure returns null.
            Method fromJsonMethod = gson.getClass().getDeclaredMethod("fromJson",String.class,Class.class);
            //reflect gson library
            return (T)fromJsonMethod.invoke(gson,json,cls);
        } catch (Throwable throwable) {
        }

        return null;
    }

    private void verifyAgainstGson(String simpleJsonStr, Object obj) {
        if(!LogUtils.isLogEnabled()) return;

        if(LogUtils.isLogEnabled()) {
            String gsonJsonStr = toJsonWithGson(obj);
            if(TextUtils.isEmpty(gsonJsonStr)) {
                LogUtils.d("cannot found gson library,no test equal");
                return;
            }

            // The strings are compared exactly, so output that differs only in field order or
            // number formatting still counts as not equal.
            boolean isEqual = TextUtils.equals(gsonJsonStr,simpleJsonStr);
            LogUtils.d("simplejson and gson str is equal:" + isEqual);
            if(!isEqual) {
                LogUtils.d("Exception:simplejson and gson not equals");
                LogUtils.d("simplejson str is " + simpleJsonStr);
                LogUtils.d("gson str is " + gsonJsonStr);
            }
        }
    }
}
