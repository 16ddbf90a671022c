/*
 * Runs KNB bridge calls for Flutter and sends their JSON answers back over a MethodChannel result.
 * The first invoke with an activity runs the pending KNB init callback once and registers
 * lifecycle callbacks. Each invoke then creates a BridgeManager paired with a KnbJsCallback and
 * files it in a per-activity list. Activity results and permission results are fanned out to every
 * bridge filed for that activity. A bridge is unfiled and destroyed when its answer is sent, and
 * any still filed are destroyed with their activity.
 */
package com.sankuai.mtflutterknb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianping.titans.js.BridgeManager;
import com.dianping.titans.js.JsCallback;
import com.sankuai.meituan.android.knb.KNBInitCallback;
import com.sankuai.meituan.android.knb.KNBWebManager;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class KNBBridgeStrategy {

    /**
     * Weak keys let an activity's entry drop once the activity is unreachable; changes happen
     * under the class lock.
     */
    private static WeakHashMap<Activity, List<BridgeManager>> activityBridges = null;
    /**
     * Set on the first invoke with a non-null activity and never cleared, so KNB init and callback
     * registration happen once per process.
     */
    private static boolean initialized = false;
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    static {
        initActivityBridges();
        initLifecycleCallbacks();
    }

    private KNBBridgeStrategy() {

    }

    /**
     * Synchronized on the class, like the other methods that touch the map.
     */
    private synchronized static void initActivityBridges() {
        activityBridges = new WeakHashMap<>();
    }

    private static void initLifecycleCallbacks() {
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Takes the same class lock as addBridge and removeBridge, so the list is not
                // changed while it is walked.
                synchronized (KNBBridgeStrategy.class) {
                    if (activityBridges != null && activityBridges.containsKey(activity)) {
                        for (BridgeManager bridgeManager : activityBridges.get(activity)) {
                            if (bridgeManager == null) {
                                continue;
                            }
                            // Destroys bridges still waiting for an answer, since their activity
                            // can no longer deliver one.
                            bridgeManager.destroy();
                        }
                        activityBridges.remove(activity);
                    }
                }
            }
        };
    }

    public static void invoke(Activity activity, String jsBridge, String eventName, String
            jsonDataStr,
                              MethodChannel.Result result) {
        //初始化KNB
        if (!KNBBridgeStrategy.initialized && activity != null) {
            // The flag is set before init runs, so a later invoke does not enter this block again.
            initialized = true;
            final KNBInitCallback initCallback = KNBWebManager.getInitCallback();
            if (initCallback != null) {
                initCallback.init(activity);
                // Clearing the stored callback means the same init callback is not run a second
                // time.
                KNBWebManager.setInitCallback((KNBInitCallback) null);
            }
            // lifecycleCallbacks is normally built by the static initializer; this rebuilds it
            // only if it is null.
            if (lifecycleCallbacks == null) {
                initLifecycleCallbacks();
            }
            // Registered on the Application, so destroy events of every activity reach the
            // callback, not only this one.
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }


        // 桥对象初始化
        KnbJsCallback jsCallback = new KnbJsCallback(activity, result);
        // The callback needs the manager in order to unfile it after answering, so the two are
        // linked both ways before invoke.
        BridgeManager bridgeManager = new BridgeManager(activity, jsCallback);
        jsCallback.setBridgeManager(bridgeManager);
        bridgeManager.invoke(jsBridge, eventName, jsonDataStr);

        // Filing the bridge lets later activity and permission results reach it; addBridge ignores
        // a null activity.
        addBridge(activity, bridgeManager);
    }


    /**
     * Synchronized on the class and then on the map itself; an unknown activity or a null list
     * does nothing.
     */
    public synchronized static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activityBridges == null) {
            return;
        }
        synchronized (activityBridges) {
            if (activityBridges.containsKey(activity)) {
                List<BridgeManager> managers = activityBridges.get(activity);
                if (managers == null) {
                    return;
                }
                // A bridge that answers here removes itself from the list, so a copy is walked.
                for (BridgeManager bridgeB : new ArrayList<>(managers)) {
                    if (bridgeB == null) {
                        continue;
                    }
                    bridgeB.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public synchronized static void onRequestPermissionsResult(Activity activity,
                                                               int requestCode, String[] permissions, int[] grantResults) {
        if (activityBridges != null && activityBridges.containsKey(activity)) {
            List<BridgeManager> managers = activityBridges.get(activity);
            if (managers == null) {
                return;
            }
            // Walks a copy for the same reason as onActivityResult.
            for (BridgeManager bridgeB : new ArrayList<>(managers)) {
                if (bridgeB == null) {
                    continue;
                }
                bridgeB.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    /**
     * Creates the map if it is null and the activity's list on first use; the same bridge may be
     * added twice.
     */
    private synchronized static void addBridge(Activity activity, BridgeManager bridgeManager) {
        if (activity == null || bridgeManager == null) {
            return;
        }
        if (activityBridges == null) {
            initActivityBridges();
        }
        if (!activityBridges.containsKey(activity)) {
            activityBridges.put(activity, new ArrayList<BridgeManager>());
        }
        List<BridgeManager> bridges = activityBridges.get(activity);
        bridges.add(bridgeManager);
    }

    /**
     * Destroys the bridge only when its activity still has an entry; otherwise it is left alone.
     */
    private synchronized static void removeBridge(Activity activity, BridgeManager bridgeManager) {
        if (activity == null || bridgeManager == null || activityBridges == null) {
            return;
        }
        if (activityBridges.containsKey(activity)) {
            List<BridgeManager> bridges = activityBridges.get(activity);
            if (bridges != null) {
                bridges.remove(bridgeManager);
            }

            bridgeManager.destroy();
        }
    }

    /**
     * Holds the activity, the pending Flutter result and the bridge, so one answer can both reply
     * to Dart and unfile its bridge.
     */
    private static class KnbJsCallback implements JsCallback {
        private Activity activity;
        private MethodChannel.Result result;
        private BridgeManager bridgeManager;

        public KnbJsCallback(Activity activity, MethodChannel.Result result) {
            this.activity = activity;
            this.result = result;
        }

        public void setBridgeManager(BridgeManager bridgeManager) {
            this.bridgeManager = bridgeManager;
        }

        @Override
        public void jsCallback(final JSONObject jsonObject) {
            // Answers are moved to the main looper because a MethodChannel.Result is to be
            // answered on the platform main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                sendResult(jsonObject);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sendResult(jsonObject);
                    }
                });
            }

        }


        private void sendResult(JSONObject jsonObject) {
            Log.d("KNBBridgeStrategy", "jsCallback ： " + jsonObject.toString());
            Map<String, Object> obj;
            try {
                obj = convertToMap(jsonObject);
            } catch (JSONException e) {
                // 这种场景应该不存在
                e.printStackTrace();
                // A conversion failure still answers, with an empty map, so the Dart caller is not
                // left waiting.
                obj = new HashMap<String, Object>();
            }
            try {
                result.success(obj);
                // Unfiled only after success returns; if success throws, the bridge stays filed
                // until its activity is destroyed.
                removeBridge(activity, bridgeManager);
            } catch (Exception e) {
                // 这种场景应该不存在
                e.printStackTrace();
            }
        }


    }

    /**
     * Integers stay Integer while any other Number becomes Double, e.g. {"a":7,"b":2.5} gives a=7
     * as Integer and b=2.5 as Double. Nested objects and arrays recurse, and JSONObject.NULL
     * becomes a Java null entry.
     */
    public static Map<String, Object> convertToMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = object.get(key);
            if (value instanceof Number) {
                if (value instanceof Integer) {
                    map.put(key, (Integer) value);
                } else {
                    map.put(key, ((Number) value).doubleValue());
                }
            } else if (value instanceof String) {
                map.put(key, object.getString(key));
            } else if (value instanceof JSONObject) {
                map.put(key, convertToMap(object.getJSONObject(key)));
            } else if (value instanceof JSONArray) {
                map.put(key, convertToList(object.getJSONArray(key)));
            } else if (value instanceof Boolean) {
                map.put(key, object.getBoolean(key));
            } else if (value == JSONObject.NULL) {
                map.put(key, null);
            }
        }
        return map;
    }

    /**
     * Same type rules as convertToMap, applied by index, so ["x",1,null] gives "x", Integer 1 and
     * null in that order.
     */
    public static List<Object> convertToList(JSONArray object) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < object.length(); i++) {
            Object value = object.get(i);
            if (value instanceof Number) {
                if (value instanceof Integer) {
                    list.add((Integer) value);
                } else {
                    list.add(((Number) value).doubleValue());
                }
            } else if (value instanceof String) {
                list.add(object.getString(i));
            } else if (value instanceof JSONObject) {
                list.add(convertToMap(object.getJSONObject(i)));
            } else if (value instanceof JSONArray) {
                list.add(convertToList(object.getJSONArray(i)));
            } else if (value instanceof Boolean) {
                list.add(object.getBoolean(i));
            } else if (value == JSONObject.NULL) {
                list.add(null);
            }
        }
        return list;
    }


}
