/*
 * Maps a bridge call to a handler and keeps a process-wide registry of publish subscribers. A call
 * arrives either as a prompt message, which is split into method, args and callbackId, or as those
 * parts directly. The parts become a JsBean, and the handler class is looked up in HANDLERS and
 * made by reflection. subscribe, unsubscribe and notifyPublish share SUBSCRIBERS under the class
 * lock.
 */
package com.dianping.titans.js;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.js.jshandler.PerformerJsHandler;
import com.dianping.titans.js.jshandler.PreloadPageJsHandler;
import com.dianping.titans.js.jshandler.PublishJsHandler;
import com.dianping.titans.js.jshandler.ReadyJsHandler;
import com.dianping.titans.js.jshandler.RegisterServiceWorkerJsHandler;
import com.dianping.titans.js.jshandler.RemoveJsHandler;
import com.dianping.titans.js.jshandler.RetrieveJsHandler;
import com.dianping.titans.js.jshandler.SendSMSJsHandler;
import com.dianping.titans.js.jshandler.SetBackgroundColorJsHandler;
import com.dianping.titans.js.jshandler.SetBrightnessJsHandler;
import com.dianping.titans.js.jshandler.SetImageTitleJsHandler;
import com.dianping.titans.js.jshandler.SetLLButtonJsHandler;
import com.dianping.titans.js.jshandler.SetLRButtonJsHandler;
import com.dianping.titans.js.jshandler.SetRLButtonJsHandler;
import com.dianping.titans.js.jshandler.SetRRButtonJsHandler;
import com.dianping.titans.js.jshandler.SharkJsHandler;
import com.dianping.titans.js.jshandler.SetSearchBarJsHandler;
import com.dianping.titans.js.jshandler.SetStorageJsHandler;
import com.dianping.titans.js.jshandler.StoreJsHandler;
import com.dianping.titans.js.jshandler.SubscribeJsHandler;
import com.dianping.titans.js.jshandler.UnregisterServiceWorkerJsHandler;
import com.meituan.poi.camera.jshandler.PoiCameraJsHandler;
import com.dianping.titans.js.jshandler.UpdateWebBundleJsHandler;
import com.dianping.titans.js.jshandler.UpdateWebBundlesJsHandler;
import com.dianping.titans.js.jshandler.ToastJsHandler;
import com.meituan.android.edfu.cardscanner.JsHandler.CardScanJsHandler;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns a bridge call into the handler for its method. A page sends
 * "js://_?method=NAME&args=JSON&callbackId=ID"; a method with no handler of its own goes to the
 * app's performer.
 */
public final class JsHandlerFactory {

    /**
     * Filled once in the static block and only read afterwards; each class needs an accessible
     * no-argument constructor for newInstance.
     */
    private static final Map<String, Class<? extends JsHandler>> HANDLERS = new HashMap<>();
    /**
     * Maps each action name to weak references to its subscribers, so the registry alone does not
     * keep a handler alive.
     */
    private static final Map<String, List<WeakReference<JsHandler>>> SUBSCRIBERS = new HashMap<>();

    static {
        HANDLERS.put("ready", ReadyJsHandler.class);
        HANDLERS.put("toast", ToastJsHandler.class);
        HANDLERS.put("store", StoreJsHandler.class);
        HANDLERS.put("retrieve", RetrieveJsHandler.class);
        HANDLERS.put("remove", RemoveJsHandler.class);
        HANDLERS.put("setStorage", SetStorageJsHandler.class);
        HANDLERS.put("publish", PublishJsHandler.class);
        HANDLERS.put("subscribe", SubscribeJsHandler.class);
        HANDLERS.put("setBackgroundColor", SetBackgroundColorJsHandler.class);
        HANDLERS.put("setBrightness", SetBrightnessJsHandler.class);
        HANDLERS.put("sendSMS", SendSMSJsHandler.class);
        HANDLERS.put("setLLButton", SetLLButtonJsHandler.class);
        HANDLERS.put("setLRButton", SetLRButtonJsHandler.class);
        HANDLERS.put("setRLButton", SetRLButtonJsHandler.class);
        HANDLERS.put("setRRButton", SetRRButtonJsHandler.class);
        HANDLERS.put("setSearchBar", SetSearchBarJsHandler.class);
        HANDLERS.put("registerServiceWorker", RegisterServiceWorkerJsHandler.class);
        HANDLERS.put("unregisterServiceWorker", UnregisterServiceWorkerJsHandler.class);
        HANDLERS.put("updateWebBundle", UpdateWebBundleJsHandler.class);
        HANDLERS.put("updateWebBundles", UpdateWebBundlesJsHandler.class);
        HANDLERS.put("shark", SharkJsHandler.class);
        HANDLERS.put("preloadPage", PreloadPageJsHandler.class);
        HANDLERS.put("setImageTitle", SetImageTitleJsHandler.class);
        HANDLERS.put("cardScan", CardScanJsHandler.class);
        HANDLERS.put("poiCamera", PoiCameraJsHandler.class);
    }

    private JsHandlerFactory() {
    }

    /**
     * Null when the message carries no method.
     */
    public static JsHandler createJsHandler(JsHost host, String message) {
        Uri uri = Uri.parse(message);
        return createJsHandler(host, uri.getQueryParameter("method"), uri.getQueryParameter("args"),
                uri.getQueryParameter("callbackId"));
    }

    public static JsHandler createJsHandler(JsHost host, String method, String args, String callbackId) {
        if (TextUtils.isEmpty(method)) {
            return null;
        }
        JsBean bean = new JsBean();
        bean.url = host != null ? host.getUrl() : null;
        bean.method = method;
        bean.args = args;
        bean.callbackId = callbackId;
        // For args {"a":1,"callbackMode":"x"}, argsJson and params become the same object and
        // callbackMode is "x". For "[1]" or other text that is no JSON object, the parse throws,
        // argsJson stays null and params keeps its empty default.
        if (!TextUtils.isEmpty(args)) {
            try {
                bean.argsJson = new JSONObject(args);
                bean.params = bean.argsJson;
                bean.callbackMode = bean.argsJson.optString("callbackMode", null);
            } catch (Exception ignored) {
                // arguments that are no JSON object leave params empty
            }
        }
        // The lookup is by exact, case-sensitive name, so "Toast" misses the "toast" entry and
        // goes to the performer.
        Class<? extends JsHandler> type = HANDLERS.get(method);
        JsHandler handler;
        try {
            handler = type != null ? type.newInstance() : new PerformerJsHandler();
        } catch (Exception e) {
            // A handler that cannot be instantiated gives null, the same result as an empty
            // method, so callers treat the call as unknown.
            return null;
        }
        handler.setJsHost(host);
        handler.setJsBean(bean);
        return handler;
    }

    public static synchronized void subscribe(String action, JsHandler handler) {
        List<WeakReference<JsHandler>> list = SUBSCRIBERS.get(action);
        if (list == null) {
            list = new ArrayList<>();
            SUBSCRIBERS.put(action, list);
        }
        // A handler subscribed twice to one action holds two references and is called twice per
        // publish.
        list.add(new WeakReference<>(handler));
    }

    public static synchronized void unsubscribe(JsHandler handler) {
        for (List<WeakReference<JsHandler>> list : SUBSCRIBERS.values()) {
            for (Iterator<WeakReference<JsHandler>> it = list.iterator(); it.hasNext(); ) {
                JsHandler h = it.next().get();
                // This also prunes references whose handler has been collected; lists emptied this
                // way stay in the map.
                if (h == null || h == handler) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Each live subscriber of params' "action" is answered with the published params.
     */
    public static void notifyPublish(JSONObject params) {
        // optString gives "" for a missing action, so such a publish reaches only subscribers of
        // "".
        String action = params.optString("action");
        List<JsHandler> receivers = new ArrayList<>();
        // Only the snapshot is taken under the lock. Callbacks run after it is released and over
        // the copied list, so a callback that subscribes or unsubscribes neither changes the list
        // being read nor holds up other threads.
        synchronized (JsHandlerFactory.class) {
            List<WeakReference<JsHandler>> list = SUBSCRIBERS.get(action);
            if (list != null) {
                for (WeakReference<JsHandler> ref : list) {
                    JsHandler handler = ref.get();
                    if (handler != null) {
                        receivers.add(handler);
                    }
                }
            }
        }
        for (JsHandler handler : receivers) {
            try {
                // Each receiver gets its own copy because BaseJsHandler.jsCallback writes status
                // and callbackId into the object it is given. A shared object would carry one
                // handler's callbackId into the next answer and would change params itself.
                handler.jsCallback(new JSONObject(params.toString()));
            } catch (Exception ignored) {
            }
        }
    }
}
