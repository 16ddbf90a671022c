// Stand-in for the mini-program engine's (MMP) API table: the host registers its APIs by name, and a page's
// call by name gets a new instance of the API, its JSON parameters read into the API's parameter class.
package com.meituan.mmp.lib.api;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.meituan.mmp.lib.config.AppConfig;
import com.meituan.mmp.main.IApiCallback;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public final class ApiRegistry {
    private static final Map<String, Class<? extends ApiFunction>> APIS = new HashMap<>();
    private static final Map<String, ApiProvider> PROVIDERS = new HashMap<>();
    private static final SparseArray<Object[]> PENDING = new SparseArray<>();
    private static int nextRequestCode = 0x4d00;

    private ApiRegistry() {
    }

    public static synchronized void register(String name, Class<? extends ApiFunction> api) {
        APIS.put(name, api);
    }

    /** An API whose provider hands out a new instance at each call. */
    public static synchronized void register(String name, ApiProvider provider) {
        PROVIDERS.put(name, provider);
    }

    public static synchronized boolean has(String name) {
        return APIS.containsKey(name) || PROVIDERS.containsKey(name);
    }

    /** Calls the API registered under name from a page of the given mini program; false if there is none. */
    @SuppressWarnings("unchecked")
    public static boolean invoke(Activity page, AppConfig appConfig, String name, JSONObject params,
                                 IApiCallback callback) {
        Class<? extends ApiFunction> cls;
        ApiProvider provider;
        synchronized (ApiRegistry.class) {
            cls = APIS.get(name);
            provider = PROVIDERS.get(name);
        }
        ApiFunction api;
        if (provider != null) {
            api = provider.a();
            cls = api.getClass();
        } else if (cls == null) {
            return false;
        } else {
            try {
                api = cls.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        api.activity = page;
        api.context = page;
        api.appConfig = appConfig;
        Object param = null;
        Type type = paramType(cls);
        if (type != null) {
            param = new Gson().fromJson(params != null ? params.toString() : "{}", type);
        }
        api.onInvoke(name, param, callback);
        return true;
    }

    private static Type paramType(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != ApiFunction.class; c = c.getSuperclass()) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType
                    && ((ParameterizedType) sup).getRawType() == ApiFunction.class) {
                return ((ParameterizedType) sup).getActualTypeArguments()[0];
            }
        }
        return null;
    }

    static synchronized int pendForResult(ApiFunction api, IApiCallback callback) {
        int code = nextRequestCode++;
        PENDING.put(code, new Object[]{api, callback});
        return code;
    }

    /** The page's onActivityResult: hands a result to the API that started the activity; false if none did. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Object[] pending;
        synchronized (ApiRegistry.class) {
            pending = PENDING.get(requestCode);
            PENDING.remove(requestCode);
        }
        if (pending == null) {
            return false;
        }
        ((ApiFunction) pending[0]).onActivityResult(resultCode, data, (IApiCallback) pending[1]);
        return true;
    }
}
