/*
 * Connects one JavaScript page controller on the shared engine's thread to an Android Context. The
 * constructor registers the host with PCSHostManager and creates the controller. Every later call
 * into JS goes through invokeJs, which reposts itself onto the JS looper when called from another
 * thread. Timers, action callbacks and broadcast receivers live in maps keyed by callback id or
 * action, and their delivery runs on that looper through jsHandler. JS failures go to
 * reportException, which adds the intent data and call arguments. destroy queues onDestroy, then
 * cleanup, then controller destruction, then unregistration, all in that order.
 */
package com.dianping.picassocontroller.vc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.jscore.Value;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.debug.LiveLoadOldClient;
import com.dianping.picassocontroller.jse.SingletonJSEngine;
import com.dianping.picassocontroller.monitor.AnchorEntry;
import com.dianping.picassocontroller.monitor.ExceptionCatcher;
import com.dianping.picassocontroller.widget.INavBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PCSHostWrapper implements PCSHost {

    public static final String PLAYGROUND_FLAG = "__for_playground_only__";
    private static final String TAG = PCSHostWrapper.class.getSimpleName();
    private static final int MSG_TIMEOUT = 0;
    private static final int MSG_INTERVAL = 1;
    /**
     * Runs on the JS engine's looper and holds the wrapper only weakly, so pending timer messages
     * do not keep a host strongly reachable; a message that arrives after the host is collected is
     * dropped.
     */
    private static class JSHandler extends android.os.Handler {
        final WeakReference<PCSHostWrapper> wrapperRef;

        JSHandler(Looper looper, PCSHostWrapper wrapper) {
            super(looper);
            wrapperRef = new WeakReference<>(wrapper);
        }

        @Override
        public void handleMessage(Message msg) {
            final PCSHostWrapper wrapper = wrapperRef.get();
            if (wrapper != null) {
                TimerInfo timerInfo;
                switch (msg.what) {
                    // One-shot timer: the entry is removed before onSuccess runs, so a later
                    // cancelTimer for this id finds nothing and does nothing.
                    case MSG_TIMEOUT:
                        timerInfo = (TimerInfo) msg.obj;
                        wrapper.timers.remove(timerInfo.callback.getCallbackId());
                        timerInfo.callback.onSuccess(null);
                        break;
                    case MSG_INTERVAL:
                        timerInfo = (TimerInfo) msg.obj;
                        // An interval re-arms only while its entry is still in timers, so
                        // cancelTimer or clearTimers stops it even if this message was already
                        // dequeued. The same TimerInfo is re-sent, so removeMessages(what,
                        // timerInfo) still matches the new message.
                        if (wrapper.timers.get(timerInfo.callback.getCallbackId()) != null) {
                            timerInfo.callback.onAction(null);
                            sendMessageDelayed(Message.obtain(this, MSG_INTERVAL, timerInfo),
                                    timerInfo.delayMs);
                        }

                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * The TimerInfo instance is itself the message object and the key passed to removeMessages,
     * and what records which message code it was sent with.
     */
    private static class TimerInfo {
        PCSCallback callback;
        long delayMs;
        int what;
    }

    private final Context context;
    private final JSONObject intentData;
    private final JSONObject extraData;
    private final String pageUrl;
    private String pageName;
    private final JSHandler jsHandler;
    protected Handler mainHandler;
    private INavBar navBar;
    protected ExceptionCatcher exceptionCatcher;
    /**
     * 模块名称,主要用于定位BUG
     */
    public String moduleName = "UNKNOWN";
    /**
     * Keyed by callback id; scheduling again with the same id replaces the map entry.
     */
    private HashMap<String, TimerInfo> timers = new HashMap<>();
    /**
     * Maps an action to its callbacks, keyed by callback id; publish fans one broadcast out to all
     * of them.
     */
    private HashMap<String, HashMap<String, PCSCallback>> callbacksByAction = new HashMap<>();
    /**
     * Holds at most one receiver per action; when both kinds are registered, the same receiver
     * object sits in both maps.
     */
    private HashMap<String, BroadcastReceiver> localReceivers = new HashMap<>();
    private HashMap<String, BroadcastReceiver> globalReceivers = new HashMap<>();

    protected final AnchorEntry anchorEntry;
    private SingletonJSEngine jsEngine;


    public PCSHostWrapper(Context context, String pageUrl) {
        this(context, pageUrl, null, null);
    }

    public PCSHostWrapper(Context context, String pageUrl, JSONObject intentData) {
        this(context, pageUrl, intentData, null);
    }

    public PCSHostWrapper(Context context, String pageUrl, JSONObject intentData, JSONObject extraData) {
        this(context, pageUrl, intentData, extraData, null);
    }

    /**
     * The engine must be fetched first because the JS handler and anchorEntry come from it.
     * createController runs last so moduleName, the data fields and both handlers are already set.
     * When constructed on the JS thread, the controller is created synchronously inside the
     * constructor.
     */
    public PCSHostWrapper(@NonNull Context context, String pageUrl, JSONObject intentData, JSONObject extraData, String name) {
        if (context == null) {
            throw new RuntimeException("Context can not be null");
        }
        this.context = context;
        jsEngine = SingletonJSEngine.getInstance(getContext());
        jsHandler = new JSHandler(jsEngine.getLooper(), this);
        this.mainHandler = new Handler(this.getContext().getMainLooper());
        anchorEntry = jsEngine.getAnchorEntry();
        this.pageUrl = pageUrl;
        this.intentData = intentData;
        this.extraData = extraData;
        if (!TextUtils.isEmpty(name)) {
            moduleName = name;
        }
        PCSHostManager.register(this);
        createController(pageUrl, extraData, intentData);
    }

    private void publish(final String action, final String info) {
        // Runs on the JS thread, so it is serialized with timers and the other posted work.
        postToJs(new Runnable() {
            @Override
            public void run() {
                HashMap<String, PCSCallback> callbacks = callbacksByAction.get(action);
                if (callbacks == null || callbacks.size() == 0) {
                    Log.d(TAG, "publish no callbacks,action=" + action);
                    return;
                }
                // Builds the payload {action, info}; with org.json, putting a null info removes
                // the key, so JS then sees no info field.
                JSONObject args = new JSONObject();
                try {
                    args.put("action", action);
                    args.put("info", info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Iterates over a snapshot, so a callback that registers or unregisters during
                // onAction does not change the map being walked.
                PCSCallback[] cbs = callbacks.values().toArray(new PCSCallback[callbacks.values().size()]);
                for (PCSCallback cb : cbs) {
                    cb.onAction(args);
                }
                Log.d(TAG, "publish,action=" + action);
            }
        });
    }


    @Override
    public void callMethodAsync(final String method, Object... args) {
        // Builds [pageName, method, ...args], for example callMethodAsync("onLoad") becomes
        // callPCMethod(pageName, "onLoad"). The page name is read now, not when the runnable runs.
        final Object[] cpArgs = new Object[args.length + 2];
        cpArgs[0] = getPageName();
        cpArgs[1] = method;
        final Object[] finalArgs = cpArgs;
        if (args.length > 0) {
            //将args里的元素拷贝到cpArgs中
            System.arraycopy(args, 0, finalArgs, 2, args.length);
        }
        postToJs(new Runnable() {
            @Override
            public void run() {
                invokeJs("callPCMethod", finalArgs);
            }
        });
    }


    /**
     * Returns the real result only on the JS thread. From any other thread, invokeJs posts the
     * call and this returns an empty Value at once.
     */
    @WorkerThread
    public Value callMethodSync(final String method, Object... args) {
        //第一个参数是pageName
        final Object[] cpArgs = new Object[args.length + 2];
        cpArgs[0] = getPageName();
        cpArgs[1] = method;
        if (args.length > 0) {
            //将args里的元素拷贝到cpArgs中
            System.arraycopy(args, 0, cpArgs, 2, args.length);
        }
        final Object[] finalArgs = cpArgs;
        return invokeJs("callPCMethod", finalArgs);
    }

    /**
     * The value passed as method (pageUrl from the constructor) is handed to the engine when
     * building the controller script. If script creation or execution throws, the error is
     * reported, but injectNativeData is still called, with an empty object when intentData is
     * null.
     */
    private void doCreateController(String method, JSONObject extraData, JSONObject intentData) {
        anchorEntry.begin("controller_create");

        try {
            String file = jsEngine.createControllerScript(getPageName(), method, new Object[]{extraData});
            jsEngine.execScript(file, TextUtils.isEmpty(moduleName) ? "unknown" : moduleName);
        } catch (Exception e) {
            reportException(e, extraData);
        }

        callMethodSync("injectNativeData", intentData == null ? new JSONObject() : intentData);
        anchorEntry.end("controller_create");
    }

    /**
     * The token is prepared on the calling thread. Off the JS thread, the call is re-posted and
     * re-entered there, and an empty Value is returned. On the JS thread,
     * PCSHostManager.currentHost points at this host for the duration of callFunction and is
     * cleared afterwards. Exceptions are reported and turned into an empty Value.
     */
    private Value invokeJs(String method, Object... args) {
        String token = anchorEntry.createToken(method, args);
        anchorEntry.prepare(token);
        if (!isJsThread()) {
            postToJs(new Runnable() {
                @Override
                public void run() {
                    anchorEntry.begin(token);
                    invokeJs(method, args);
                    anchorEntry.end(token);
                }
            });
            return new Value();
        } else {
            PCSHostManager.currentHost = new WeakReference<>(this);
            anchorEntry.begin(token);
            Value ret;
            try {
                ret = jsEngine.callFunction(method, args);
            } catch (Exception e) {
                reportException(e, method, args);
                ret = new Value();
            } finally {
                anchorEntry.end(token);
            }
            PCSHostManager.currentHost.clear();
            return ret;
        }

    }

    /**
     * Unlike invokeJs, this does not check the thread or set currentHost. It calls the JS
     * "callback" function with pageName, method and both callback objects, in that order.
     */
    @Override
    public Value dispatchCallback(String method, JSONObject succCallback, JSONObject errCallback) {
        String token = anchorEntry.createToken("callback", method, succCallback, errCallback);
        anchorEntry.begin(token);
        Object[] params = new Object[]{getPageName(), method, succCallback, errCallback};
        Value ret;
        try {
            ret = jsEngine.callFunction("callback", params);
        } catch (Exception e) {
            reportException(e, method, succCallback, errCallback);
            ret = new Value();
        }
        anchorEntry.end(token);
        return ret;
    }

    /**
     * Pairs prepare here with begin and end in doCreateController, so the anchor covers any wait
     * in the JS queue.
     */
    private void createController(String pageUrl, JSONObject extraData, final JSONObject intentData) {
        anchorEntry.prepare("controller_create");
        if (isJsThread()) {
            doCreateController(pageUrl, extraData, intentData);
        } else {
            postToJs(new Runnable() {
                @Override
                public void run() {
                    doCreateController(pageUrl, extraData, intentData);
                }
            });
        }
    }


    /**
     * Off the JS thread, unregisterAll and destroyController both post, and unregister is posted
     * last. The single looper queue then runs cleanup, destroyPC and unregistration in that order.
     * On the JS thread, destroyPC runs immediately, before the posted cleanup.
     */
    private void release() {
        try {
            unregisterAll();
            destroyController();
            postToJs(new Runnable() {
                @Override
                public void run() {
                    PCSHostManager.unregister(PCSHostWrapper.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 在JS线程上执行
     */
    private void clearTimers() {
        // removeMessages matches both the message code and the identical TimerInfo object, so only
        // this host's pending timer messages are dropped.
        for (TimerInfo timerInfo : timers.values()) {
            jsHandler.removeMessages(timerInfo.what, timerInfo);
        }
        timers.clear();
    }


    private void doDestroyController() {
        anchorEntry.begin("controller_destroy");
        // Passes only the page name; the JS side is told which controller to tear down.
        invokeJs("destroyPC", getPageName());
        anchorEntry.end("controller_destroy");
    }


    private void destroyController() {
        anchorEntry.prepare("controller_destroy");
        if (isJsThread()) {
            doDestroyController();
        } else {
            postToJs(new Runnable() {
                @Override
                public void run() {
                    doDestroyController();
                }
            });
        }

    }

    /**
     * The handler queue is first in, first out, so runnables posted from one thread run in the
     * order they were posted.
     */
    public void postToJs(Runnable r) {
        jsHandler.post(r);
    }

    @Override
    public void notifyLoad() {
        callMethodAsync("onLoad");
    }

    /**
     * With flexible set, the callback's onAction fires every delay ms until cancelled; for
     * example, 1000 gives about one call per second. Otherwise onSuccess(null) fires once after
     * delay ms and the entry removes itself.
     */
    public void scheduleTimer(long delay, PCSCallback callback, boolean flexible) {
        TimerInfo timerInfo = new TimerInfo();
        timerInfo.callback = callback;
        timerInfo.delayMs = delay;
        timerInfo.what = flexible ? MSG_INTERVAL : MSG_TIMEOUT;
        timers.put(callback.getCallbackId(), timerInfo);
        Message msg = Message.obtain(jsHandler, timerInfo.what, timerInfo);
        jsHandler.sendMessageDelayed(msg, delay);
    }


    public void setExceptionCatcher(ExceptionCatcher exceptionCatcher) {
        this.exceptionCatcher = exceptionCatcher;
    }

    public void setNavBar(INavBar navBar) {
        this.navBar = navBar;
    }

    /**
     * Array arguments are flattened one level, so invokeJs's (method, argsArray) is reported as
     * one list. For example, ("callPCMethod", ["p", "onLoad"]) becomes args ["callPCMethod", "p",
     * "onLoad"].
     */
    public void reportException(final Exception e, Object... messages) {
        //对上报的报文进行封装
        //基础参数
        JSONObject attach = new JSONObject();
        try {
            attach.put("intentData", this.intentData);
            //交互数据
            JSONArray args = new JSONArray();
            if (messages != null && messages.length > 0) {
                for (Object message : messages) {
                    if (message instanceof Object[]) {
                        Object[] msgArray = (Object[]) message;
                        for (Object var : msgArray) {
                            args.put(var);
                        }
                    } else {
                        args.put(message);
                    }
                }
            }
            attach.put("args", args);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final String msg = PicassoUtils.reportException(e, pageUrl, moduleName, attach);
        if (LiveLoadOldClient.getInstance().isConnected()) {
            LiveLoadOldClient.getInstance().sendMessage(msg, 0);
        }
        // The dialog appears only in debuggable builds with an Activity context; the playground
        // module name is left out of its title.
        if (PicassoManager.isDebuggable() && (getContext() instanceof Activity)) {
            AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert)
                    : new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("Error:" + (TextUtils.equals(moduleName, PLAYGROUND_FLAG) ? "" : moduleName))
                    .setMessage(e.getMessage())
                    .setPositiveButton("确定", null)
                    .show();
        }

        // The catcher is always notified on the main thread, whichever thread reported the error.
        if (exceptionCatcher != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    exceptionCatcher.onException(e);
                }
            });
        }

    }

    public void postToMain(Runnable r) {
        mainHandler.post(r);
    }

    @Override
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }


    /**
     * event 0 registers a local receiver, 1 a global one, and any other value registers both. A
     * receiver is created only for the first callback of an action in each map; later callbacks
     * for that action share it, since publish reaches every callback.
     */
    public void registerCallback(final String action, PCSCallback callback, int event) {
        HashMap<String, PCSCallback> callbacks = callbacksByAction.get(action);
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }
        callbacks.put(callback.getCallbackId(), callback);
        callbacksByAction.put(action, callbacks);
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Prefers the "info" string extra. If it is empty, all extras are serialized
                // instead, for example extras {id=5} become {"id":5}. With no extras, info stays
                // null or empty.
                String intentInfo = intent.getStringExtra("info");
                if (TextUtils.isEmpty(intentInfo)) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        JSONObject json = new JSONObject();
                        Set<String> keys = bundle.keySet();
                        for (String key : keys) {
                            try {
                                json.put(key, bundle.get(key));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        intentInfo = json.toString();
                    }
                }
                publish(action, intentInfo);
            }
        };
        //0 - local, 1 - global, other - local & global
        if (event != 1 && localReceivers.get(action) == null) {
            localReceivers.put(action, receiver);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(action));
        }
        // A failed global registration is only logged; the local one, if any, still stands.
        if (event != 0 && globalReceivers.get(action) == null) {
            globalReceivers.put(action, receiver);
            try {
                getContext().registerReceiver(receiver, new IntentFilter(action));
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "register too many Broadcast Receivers");
            }
        }
    }

    /**
     * Receivers for the action are dropped only once no callbacks remain for it, or when it never
     * had any. Unknown ids leave other callbacks untouched.
     */
    public void unregisterCallback(String action, String callbackId) {
        HashMap<String, PCSCallback> callbacks = callbacksByAction.get(action);
        if (callbacks != null) {
            callbacks.remove(callbackId);
            callbacksByAction.put(action, callbacks);
        }
        if (callbacks == null || callbacks.size() == 0) {
            BroadcastReceiver receiver = localReceivers.remove(action);
            if (receiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            }
            receiver = globalReceivers.remove(action);
            if (receiver != null) {
                try {
                    getContext().unregisterReceiver(receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return pageName;
    }


    /**
     * Works for both kinds of timer; an unknown or already fired id is a no-op.
     */
    public void cancelTimer(String callbackId) {
        TimerInfo timerInfo = timers.remove(callbackId);
        if (timerInfo != null) {
            jsHandler.removeMessages(timerInfo.what, timerInfo);
        }
    }


    @Override
    public Context getContext() {
        return context;
    }

    /**
     * 重新创建控制器
     */
    public void recreateController(String method) {
        // Reuses the stored extraData and intentData. method fills the same slot the constructor
        // fills with pageUrl.
        createController(method, extraData, intentData);
    }


    public INavBar getNavBar() {
        return navBar;
    }

    /**
     * 销毁控制器并释放资源
     */
    public void destroy() {
        // onDestroy is posted before release posts its cleanup, so JS sees it while timers,
        // callbacks and the controller still exist.
        callMethodAsync("onDestroy");
        release();
    }


    public void finish() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }


    @NonNull
    public AnchorEntry getAnchorEntry() {
        return anchorEntry;
    }

    /**
     * Runs on the JS thread after anything already queued. The maps are cleared there, so callers
     * on other threads see them emptied only later.
     */
    public void unregisterAll() {
        postToJs(new Runnable() {
            @Override
            public void run() {
                callbacksByAction.clear();
                clearTimers();
                for (BroadcastReceiver receiver : localReceivers.values()) {
                    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
                }
                for (BroadcastReceiver receiver : globalReceivers.values()) {
                    try {
                        getContext().unregisterReceiver(receiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                localReceivers.clear();
                globalReceivers.clear();
            }
        });

    }

    /**
     * True only on the shared engine's looper, which is the thread all JS calls and timer messages
     * use.
     */
    protected boolean isJsThread() {
        return Looper.myLooper() == jsEngine.getLooper();
    }

    protected boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public String getPageUrl() {
        return pageUrl;
    }
}
