/*
 * Keeps the native record of Flutter route containers (activities and fragments) and mirrors it to
 * Dart over a MethodChannel as a stack of page ids. registerNewPage gives a container an id and a
 * PageCoordinator lifecycle observer; on start and resume the observer moves the page to the top
 * of the stack, sends the stack, attaches the container to the engine's activity surface and
 * reports a lifecycle state. On destroy it unregisters the page and reattaches the engine's view
 * to whichever page is now on top. Pageless routes are pushed into Dart on top of a host page, get
 * their own ids, and report their result through PageResultManager. The channel must be set with
 * setMethodChannel before pages register, push routes or change lifecycle, because those paths
 * call it without a null check.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.meituan.crashreporter.container.ContainerRecorderManager;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.exception_monitor.DartExceptionMonitor;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datacollectors.Event;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datacollectors.MonitorCenter;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.renderer.RenderSurface;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformPlugin;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ContainerManager {
    /**
     * One counter shared by pages and pageless routes, so both draw from the same id sequence "0",
     * "1", "2" and an id is never reused within the process.
     */
    private static final AtomicInteger sPageIdGenerator = new AtomicInteger(0);

    /**
     * getAndIncrement makes the first id "0", and ids stay distinct across threads.
     */
    private static String acquirePageId() {
        return String.valueOf(sPageIdGenerator.getAndIncrement());
    }

    private MethodChannel mMethodChannel;

    /**
     * Ordered from bottom to top: the last element is the top page, which getCurrentPage,
     * isPageAtFront and getTopPageConfig all read.
     */
    private final List<String> mPageIdStack = new ArrayList<>();
    /**
     * Live containers keyed by page id; an entry is removed in unregisterPage when the page is
     * destroyed.
     */
    private final Map<String, FlutterRouteContainerInterface> mPageCache = new HashMap<>();
    /**
     * Holds the configs of the five most recently unregistered pages or pageless routes, so
     * fetchPageInfoById can still resolve an id for a while after it closes.
     */
    private final LruCache<String, FlutterPageConfig> mPageInfoCache = new LruCache<>(5);
    /**
     * Keys have the form channel + "-" + name; values are the routing channel that
     * determineChannelForReporting returns first.
     */
    private final Map<String, String> patchedPageChannels = new HashMap<>();

    // 无页面路由
    private final Map<String, FlutterPageConfig> mPagelessRoutes = new HashMap<>();
    /**
     * Maps each pageless route config to the id of its host page. A weak map, so an entry goes
     * away once its config is no longer reachable.
     */
    private final Map<FlutterPageConfig, String> mPageIdOfPagelessRoutes = new WeakHashMap<>();
    /**
     * Maps a host page's config to the ids of the pageless routes open on it, in push order;
     * getTopPageConfig reads the last one.
     */
    private final Map<FlutterPageConfig, List<String>> mPagelessRouteIdsInPageInfo = new WeakHashMap<>();

    /**
     * Set only in registerNewPage, so it points to the most recently registered container and
     * never to the page most recently brought to the front.
     */
    private WeakReference<FlutterRouteContainerInterface> mTopPageReferenceForAndroidQ;

    // 原生侧的容器管理
    private FlutterRouteContainerInterface mAttachedActivity;

    public MethodChannel getMethodChannel() {
        return mMethodChannel;
    }

    /**
     * Must be called before any page registers or any pageless route is pushed.
     * reportPageLoadStart, updatePageLifecycle and doPushPagelessRoute use the channel without
     * checking it for null.
     */
    public void setMethodChannel(MethodChannel methodChannel) {
        mMethodChannel = methodChannel;
    }

    /**
     * Called once per container. It returns the id that the container then reports through
     * getPageId, which unregisterPage, bringPageToFront and the observer depend on.
     */
    String registerNewPage(@NonNull FlutterRouteContainerInterface routeRouter) {
        recordTopPageForAndroidQ(routeRouter);

        String pageId = acquirePageId();
        Logger.log("registerNewPage 当前页面的 pageId: " + pageId);
        // The new id goes to index 0, the bottom of the stack. The page only becomes the top when
        // its observer's onStart or onResume calls bringPageToFront.
        mPageIdStack.add(0, pageId);
        mPageCache.put(pageId, routeRouter);
        // The coordinator drives every later stack and lifecycle update for this page and removes
        // itself in onDestroy.
        routeRouter.getLifecycle().addObserver(new PageCoordinator(routeRouter));
        reportPageLoadStart(pageId, false);
        return pageId;
    }

    /**
     * Looks in three places in order: a live container's config, then an open pageless route, then
     * the LRU of recently closed ids. It returns null only when all three miss.
     */
    public FlutterPageConfig fetchPageInfoById(@NonNull String pageId) {
        FlutterRouteContainerInterface router = mPageCache.get(pageId);
        FlutterPageConfig pageConfig = router != null ? router.getPageConfig() : null;
        if (pageConfig == null) {
            pageConfig = mPagelessRoutes.get(pageId);
        }
        // A closed id stays resolvable only while it is among the last five entries written to
        // mPageInfoCache.
        return pageConfig == null ? mPageInfoCache.get(pageId) : pageConfig;
    }

    /**
     * Moves the page's config into the LRU so calls made after destroy, such as getTopPageConfig
     * during the Dart update, can still find it.
     */
    private void unregisterPage(@NonNull FlutterRouteContainerInterface routeRouter) {
        String pageId = routeRouter.getPageId();
        mPageIdStack.remove(pageId);
        mPageCache.remove(pageId);
        mPageInfoCache.put(pageId, routeRouter.getPageConfig());
    }

    /**
     * Brought page to front. Return false if the page is already the topmost
     * one.
     */
    private boolean bringPageToFront(@NonNull FlutterRouteContainerInterface router) {
        // Returns false with no event when the page is already the top, so callers can skip
        // sending an unchanged stack to Dart.
        String pageId = router.getPageId();
        if (isPageAtFront(pageId)) {
            return false;
        }
        // remove(Object) deletes the first matching id, and add appends it as the new top. With
        // stack ["4","2","7"], bringing "2" forward gives ["4","7","2"].
        mPageIdStack.remove(pageId);
        mPageIdStack.add(pageId);
        // PAGE_BECOME_ACTIVE is collected only when the order actually changes.
        Event event = new Event(Event.EventType.PAGE_LOAD_TIME, "PAGE_BECOME_ACTIVE", pageId);
        MonitorCenter.getInstance().collect(event);
        return true;
    }

    /**
     * 纠偏页面，某个页面可能会被标记为页面实际属于另外一个路由
     */
    public void patchPageChannel(@NonNull FlutterPageConfig pageInfo, @NonNull String routingChannel) {
        // With channel "home" and name "detail" the key is "home-detail". A null channel becomes
        // the text "null", so such pages still get a usable key.
        String key = pageInfo.channel + "-" + pageInfo.name;
        patchedPageChannels.put(key, routingChannel);
    }

    /**
     * Obtain routingChannel for the page to report its opening/closing.
     */
    @NonNull
    public String determineChannelForReporting(@NonNull FlutterPageConfig pageInfo,
                                               @Nullable String fallbackRoutingChannel) {
        // 优先看纠偏信息
        String key = pageInfo.channel + "-" + pageInfo.name;
        // A patch recorded with patchPageChannel takes priority over the channel carried on the
        // config.
        String patchedChannel = patchedPageChannels.get(key);
        if (patchedChannel != null) {
            return patchedChannel;
        }

        // uri 上携带的打开渠道
        if (pageInfo.channel != null && !pageInfo.channel.isEmpty()) {
            // Used when there is no patch and the config's own channel is non-empty.
            return pageInfo.channel;
        }

        // 没有配置文件？用 fallbackRoutingChannel
        if (fallbackRoutingChannel != null && !fallbackRoutingChannel.isEmpty()) {
            return fallbackRoutingChannel;
        }

        // Never returns null: with no patch, no channel and a null or empty fallback, the result
        // is the empty string.
        return "";
    }

    /*===================== pageless-route =====================*/

    @Nullable
    FlutterRouteContainerInterface getPagelessRouteContainer() {
        // Pageless routes can only go on the current top page, and only if that container accepts
        // them. Otherwise the result is null.
        FlutterRouteContainerInterface currentPage = getCurrentPage();
        return currentPage != null && currentPage.acceptingPagelessRoutes() ? currentPage : null;
    }

    @NonNull
    private String registerPagelessRoute(@NonNull FlutterPageConfig pageInfo, @NonNull String pageId) {
        // The route id comes from the same counter as page ids, so Dart can address it the same
        // way as a page.
        String id = acquirePageId();

        mPagelessRoutes.put(id, pageInfo);
        // The host id is stored against the route's config so unregisterPagelessRoute can find the
        // host's list again later.
        mPageIdOfPagelessRoutes.put(pageInfo, pageId);

        // The host is matched by its config object. If the host id cannot be resolved, the route
        // is still registered but never becomes the top in getTopPageConfig.
        FlutterPageConfig pageInfoHost = fetchPageInfoById(pageId);
        if (pageInfoHost != null) {
            List<String> pagelessRouteIds = mPagelessRouteIdsInPageInfo.get(pageInfoHost);
            if (pagelessRouteIds == null) {
                pagelessRouteIds = new ArrayList<>();
                mPagelessRouteIdsInPageInfo.put(pageInfoHost, pagelessRouteIds);
            }
            pagelessRouteIds.add(id);
        }

        return id;
    }

    private void unregisterPagelessRoute(@NonNull String routeId) {
        // Returns early for an unknown or already removed id, so a second result for the same
        // route changes nothing here.
        FlutterPageConfig pageInfo = mPagelessRoutes.remove(routeId);
        if (pageInfo == null) {
            return;
        }

        // Like unregisterPage, this keeps the closed route resolvable through the LRU.
        mPageInfoCache.put(routeId, pageInfo);

        // The weak map may already have lost the entry. In that case the host list keeps the stale
        // id, and getTopPageConfig falls back to the host page if that id no longer resolves.
        String pageId = mPageIdOfPagelessRoutes.get(pageInfo);
        if (pageId == null) {
            return;
        }

        FlutterPageConfig pageInfoHost = fetchPageInfoById(pageId);
        if (pageInfoHost != null) {
            List<String> pagelessRouteIds = mPagelessRouteIdsInPageInfo.get(pageInfoHost);
            if (pagelessRouteIds != null) {
                pagelessRouteIds.remove(routeId);
            }
        }
    }

    void pushPagelessRoute(@NonNull final FlutterPageConfig pageInfo,
                           @NonNull String pageId) {
        logPushEvent(pageInfo);
        // The request code is captured now so the callback signals the code the route was opened
        // with.
        final int requestCode = pageInfo.requestCode;
        final String routeId = registerPagelessRoute(pageInfo, pageId);
        reportPageLoadStart(routeId, true);
        // The callback runs once for each Dart reply. It first delivers the result to waiting
        // listeners, then removes the route, then logs the pop and the exit event.
        doPushPagelessRoute(routeId, pageInfo, new PushPagelessRouteCallback() {
            @Override
            public void onResult(int resultCode, @Nullable Object data) {
                getResultManager().signalResult(requestCode, resultCode, data);
                unregisterPagelessRoute(routeId);
                logPopEvent(pageInfo);
                reportPageExit(routeId);
            }
        });
    }

    private void doPushPagelessRoute(@NonNull final String routeId, @NonNull FlutterPageConfig routeInfo,
                                     @NonNull final PushPagelessRouteCallback callback) {
        // Dart receives the route id under "id" and the serialized config under "pageInfo".
        Map<String, Object> params = new HashMap<>();
        params.put("id", routeId);
        params.put("pageInfo", routeInfo.toMap());
        getMethodChannel().invokeMethod("pushRoute", params, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                // A Map reply supplies "code" and "data". For example, {"code": 1, "data": x}
                // gives onResult(1, x), and a missing code gives 0. Any other reply gives (0,
                // null).
                if (result instanceof Map) {
                    Map map = (Map) result;
                    Number code = (Number) map.get("code");
                    int codeInt = code != null ? code.intValue() : 0;
                    Object data = map.get("data");
                    callback.onResult(codeInt, data);
                } else {
                    callback.onResult(0, null);
                }
            }

            // Errors and unimplemented replies also close the route with code 0 and no data, so
            // the result listener and cleanup still run.
            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                callback.onResult(0, null);
            }

            @Override
            public void notImplemented() {
                callback.onResult(0, null);
            }
        });
    }

    /**
     * Builds "key=value" pairs joined by "&" in the map's iteration order, with no URL encoding.
     * For {a=1, b=2} this gives "a=1&b=2", and an empty map gives "".
     */
    private String makeQueryStringFromParams(Map<String, String> params) {
        StringBuilder queryString = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            queryString.append(String.format("%s=%s&", entry.getKey(), entry.getValue()));
        }
        if (queryString.length() > 0) {
            // Removes the trailing "&" that the loop appends after the last pair.
            queryString.deleteCharAt(queryString.length() - 1);
        }
        return queryString.toString();
    }

    private void logPushEvent(@NonNull FlutterPageConfig pageInfo) {
        // Native 日志打点
        String  queryString = makeQueryStringFromParams(pageInfo.params);
        // The native recorder gets the query string on push, but popPage in logPopEvent takes no
        // argument.
        ContainerRecorderManager.getInstance().getRecorder("mtf").pushPage(queryString);
        // dart侧崩溃统计打点
        DartExceptionMonitor.getInstance().logRoute("[PUSH]", queryString);
    }

    private void logPopEvent(@NonNull FlutterPageConfig pageInfo) {
        // Native 日志打点
        String  queryString = makeQueryStringFromParams(pageInfo.params);
        // The query string built above is used only for the Dart route log below.
        ContainerRecorderManager.getInstance().getRecorder("mtf").popPage();

        // dart侧崩溃统计打点
        DartExceptionMonitor.getInstance().logRoute("[POP]", queryString);
    }

    /*===================== page order & lifecycle =====================*/

    public interface PageUpdateCallback {
        /**
         * Called once Dart has answered the stack update, whether it succeeded or failed.
         */
        void onPageUpdate();
    }

    /**
     * Sends the stack without asking for an immediate flush and without waiting for a reply.
     */
    public void triggerPageUpdate() {
        triggerPageUpdate(false, null);
    }

    // 通知 Flutter 页面栈发生了变化
    private void triggerPageUpdate(boolean forceFlushNow, PageUpdateCallback callback) {
        // Unlike the other channel calls, this one does nothing while no channel is set.
        MethodChannel methodChannel = getMethodChannel();
        if (methodChannel == null) {
            return;
        }
        HashMap params = new HashMap();
        // Sends the live list itself, ordered bottom to top. "rightNow" asks the Dart side to
        // apply the change without delay.
        params.put("ids", mPageIdStack);
        params.put("rightNow", forceFlushNow);
        methodChannel.invokeMethod(
                "onPageStackUpdate", params, new MethodChannel.Result() {
                    @Override
                    public void success(@Nullable Object result) {
                        if (callback != null) {
                            callback.onPageUpdate();
                        }
                    }

                    @Override
                    public void error(String errorCode, @Nullable String errorMessage,
                                      @Nullable Object errorDetails) {
                        if (callback != null) {
                            callback.onPageUpdate();
                        }
                    }

                    @Override
                    public void notImplemented() {
                        if (callback != null) {
                            callback.onPageUpdate();
                        }
                    }
                });
    }

    /**
     * The constant names are sent as strings through name(), so renaming a constant changes the
     * value the Dart side receives.
     */
    enum PageLifecycleState {
        resumed, inactive, paused, detached
    }

    // 通知 Flutter 页面栈的生命周期发生了变化
    private void updatePageLifecycle(@NonNull FlutterRouteContainerInterface route, @NonNull PageLifecycleState state) {
        // A fire-and-forget call: the Dart reply is not observed, and the call does not change
        // native state.
        Map<String, Object> params = new HashMap<>();
        params.put("id", route.getPageId());
        params.put("state", state.name());
        getMethodChannel().invokeMethod("onPageLifecycle", params);
    }

    /*===================== IPC =====================*/

    private final PageResultManager mResultManager = new PageResultManager();

    /**
     * Pairs request codes with OnResultListener instances. openContainer registers a listener, and
     * pushPagelessRoute's callback signals it.
     */
    PageResultManager getResultManager() {
        return mResultManager;
    }

    public interface OnResultListener {

        /**
         * 回传数据
         *
         * @param resultCode   结果状态码
         * @param resultObject 结果对象
         */
        void onResult(int resultCode, @Nullable Object resultObject);
    }

    /**
     * 开启容器
     *
     * @param context     上下文
     * @param pageUrl     页面路由URL，用于路由页面启动
     * @param object      负载于数据，可用于传递跳转页面参数，或其他用途
     * @param requestCode 请求码，通常调用者与页面约定后传递给容器
     * @param listener    监听器，用于接收到从页面返回的数据
     */
    public void openContainer(@NonNull Context context, @NonNull String pageUrl, @Nullable Object object, int requestCode,
                              @NonNull final OnResultListener listener) {
        boolean ignoreResult = false;
        // The flag is read from the URL query. For example, "...?mtf_ignore_result=true" makes the
        // caller receive an immediate result instead of waiting for the page.
        if (!TextUtils.isEmpty(pageUrl)) {
            Uri uri = Uri.parse(pageUrl);
            String value = uri.getQueryParameter("mtf_ignore_result");
            if (TextUtils.equals(value, "true")) {
                ignoreResult = true;
            }
        }
        // When ignoring, the listener gets (-1, null) at once and the request code becomes -1, so
        // no listener waits on it.
        if (ignoreResult) {
            listener.onResult(-1, null);
            requestCode = -1;
        } else {
            getResultManager().waitForResult(requestCode, listener);
        }
        Logger.log("openContainer requestCode: " + requestCode);
        Activity topActivity = RouteManager.getInstance().getCurrentActivity();
        // Flutter containers, and any activity when no result is expected, open the page through
        // the configured openContainer. Note that a caller passing requestCode -1 also takes this
        // branch.
        if (topActivity instanceof FlutterRouteBaseActivity
                || topActivity instanceof RouteProxyActivity
                || topActivity instanceof FlutterRouteFragmentActivity
                || (topActivity != null && requestCode == -1)) {
            Logger.log("openContainer from flutter activity");
            RouteManager.getInstance().getConfig().openContainer(topActivity, pageUrl, object, requestCode);
        } else {
            Logger.log("openContainer from native activity");
            // Otherwise the page goes through RouteProxyActivity, with the URL, request code and
            // optional payload as extras.
            Intent intent = new Intent(context, RouteProxyActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (!(context instanceof Activity)) {
                Logger.log("Context is not a Activity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("url", pageUrl);
            intent.putExtra("requestCode", requestCode);
            // Only Serializable payloads are passed on; any other object is dropped from the
            // intent.
            if (object instanceof Serializable) {
                intent.putExtra("data", (Serializable) object);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 设置主动回传数据
     */
    public void setResult(@NonNull String pageId, int resultCode, @Nullable Object data) {
        Logger.log("setResult pageId: " + pageId);
        // An id that is not a live page is ignored silently.
        FlutterRouteContainerInterface page = mPageCache.get(pageId);
        if (page == null) {
            return;
        }
        Activity currentActivity = null;
        // Activity containers set their own result, while a fragment container sets the result on
        // its host activity.
        if (page instanceof FlutterRouteBaseActivity || page instanceof FlutterRouteFragmentActivity) {
            currentActivity = (Activity) page;
        } else if (page instanceof FlutterRouteFragment) {
            currentActivity = ((FlutterRouteFragment) page).getActivity();
        } else {
            Logger.log("invalid page to close: " + pageId);
        }
        if (currentActivity != null) {
            // The data travels under "resultData" only if it is Serializable. Otherwise just the
            // result code is set.
            if (data instanceof Serializable) {
                currentActivity.setResult(resultCode, new Intent().putExtra("resultData", (Serializable) data));
            } else {
                currentActivity.setResult(resultCode);
            }
        }
    }

    /**
     * 关闭某个页面，不传 pageId 说明是关闭当前页面
     */
    public boolean closePageById(@Nullable String pageId) {
        Logger.log("closePageById pageId: " + pageId);
        FlutterRouteContainerInterface page = null;
        // A null id means the current top page. The return value tells whether a page was found
        // and handed to closeContainer.
        if (pageId == null) {
            page = getCurrentPage();
        } else {
            page = mPageCache.get(pageId);
        }
        if (page == null) {
            return false;
        }
        RouteManager.getInstance().getConfig().closeContainer(page);
        return true;
    }

    /*===================== Internal methods + additional compatibility methods =====================*/

    @Nullable
    private FlutterRouteContainerInterface getCurrentPage() {
        // The top is the last stack element. The result can also be null if that id has no live
        // container.
        if (mPageIdStack.isEmpty()) {
            return null;
        }
        return mPageCache.get(mPageIdStack.get(mPageIdStack.size() - 1));
    }

    /// 直接看 pageIdStack 的最新元素是不是 pageId
    boolean isPageAtFront(@NonNull String pageId) {
        // A plain string comparison against the last element; an empty stack is never at front.
        int topPageIndex = mPageIdStack.size();
        return topPageIndex > 0 && TextUtils.equals(mPageIdStack.get(topPageIndex - 1), pageId);
    }

    /*===================== Start monitor page loading and transition =====================*/

    /// 上报 `pageStart`，无页面路由同时上报 `pageActive`
    private void reportPageLoadStart(@NonNull String pageId, boolean isPagelessRoute) {
        // Every new page or pageless route collects PAGE_LOAD_START.
        Event event = new Event(Event.EventType.PAGE_LOAD_TIME, "PAGE_LOAD_START", pageId);
        MonitorCenter.getInstance().collect(event);
        // Pageless routes never go through bringPageToFront, so they become active as soon as they
        // load. Pages get that event when their lifecycle moves them forward, and Dart is told
        // their load started.
        if (isPagelessRoute) {
            Event activeEvent = new Event(Event.EventType.PAGE_LOAD_TIME, "PAGE_BECOME_ACTIVE", pageId);
            MonitorCenter.getInstance().collect(activeEvent);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("id", pageId);
            getMethodChannel().invokeMethod("onPageLoadStart", params);
        }
    }

    /// 打印 `exit`
    private void reportPageExit(@NonNull String pageId) {
        Event event = new Event(Event.EventType.PAGE_LOAD_TIME, "PAGE_LOAD_EXITED", pageId);
        MonitorCenter.getInstance().collect(event);
    }

    /*===================== Helper methods =====================*/

    @Nullable
    public FlutterPageConfig getPageConfigByIdOrTop(@Nullable String pageId) {
        // A null or empty id asks for whatever is visible on top, which may be a pageless route.
        if (pageId == null || TextUtils.isEmpty(pageId)) {
            return getTopPageConfig();
        }
        return fetchPageInfoById(pageId);
    }

    @Nullable
    private FlutterPageConfig getTopPageConfig() {
        // Returns the config of the newest pageless route still open on the top page, or the
        // page's own config if there is none.
        if (mPageIdStack.isEmpty()) {
            return null;
        }
        FlutterPageConfig topPageInfo = fetchPageInfoById(mPageIdStack.get(mPageIdStack.size() - 1));
        if (topPageInfo == null) {
            return null;
        }
        // The lookup is by the top page's config object, the same key registerPagelessRoute used.
        List<String> pagelessRouteIds = mPagelessRouteIdsInPageInfo.get(topPageInfo);
        if (pagelessRouteIds == null || pagelessRouteIds.isEmpty()) {
            return topPageInfo;
        }
        // For example, a top page with route ids ["5","7"] yields the config of "7". If "7" no
        // longer resolves, the page's own config is returned.
        FlutterPageConfig topPagelessRouteInfo = fetchPageInfoById(pagelessRouteIds.get(pagelessRouteIds.size() - 1));
        return topPagelessRouteInfo != null ? topPagelessRouteInfo : topPageInfo;
    }

    /**
     * Reads the plugin's private message handler by reflection and installs it on the engine's
     * platform channel, so platform messages from Dart go to the handler of the page that is now
     * on top.
     */
    private static void resetPlatformChannel(PlatformPlugin platformPlugin, FlutterEngine engine) {
        if (platformPlugin == null) {
            return;
        }
        try {
            // This depends on the field name inside PlatformPlugin. If the field is missing or
            // cannot be read, the stack trace is printed and the handler is left unchanged.
            Field field = PlatformPlugin.class.getDeclaredField("mPlatformMessageHandler");
            field.setAccessible(true);
            Object handler = field.get(platformPlugin);
            if (handler instanceof PlatformChannel.PlatformMessageHandler) {
                // The handler is installed on the main thread through a posted task, not inline.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        engine.getPlatformChannel().setPlatformMessageHandler((PlatformChannel.PlatformMessageHandler) handler);
                    }
                });
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hidden fragments are reported inactive. A fragment being shown follows the same steps as
     * onResume, but without the Android Q check.
     */
    void onFlutterFragmentHiddenChanged(FlutterRouteContainerInterface fragmentPage, boolean hidden) {
        if (hidden) {
            updatePageLifecycle(fragmentPage, PageLifecycleState.inactive);
        } else {
            // The stack is sent only when the fragment actually moved to the top.
            if (bringPageToFront(fragmentPage)) {
                triggerPageUpdate();
            }
            attachActivityToEngine(fragmentPage);
            updatePageLifecycle(fragmentPage, PageLifecycleState.resumed);
        }
    }

    /**
     * Does nothing if either the view or the engine is null. Otherwise it attaches the view and
     * then reports the app as resumed.
     */
    static void attachToEngineWhenResumed(FlutterView flutterView, FlutterEngine engine) {
        if (engine == null || flutterView == null) {
            return;
        }
        flutterView.attachToFlutterEngine(engine);
        engine.getLifecycleChannel().appIsResumed();
    }

    /**
     * Detaches the view, sets the alpha of every RenderSurface child back to 1, then reports the
     * app as inactive.
     */
    static void detachFromEngineWhenPaused(FlutterView flutterView, FlutterEngine engine) {
        if (engine == null || flutterView == null) {
            return;
        }
        flutterView.detachFromFlutterEngine();
        // Only direct children are checked, and only RenderSurface children are changed.
        int count = flutterView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = flutterView.getChildAt(i);
            if (child instanceof RenderSurface) {
                child.setAlpha(1);
            }
        }
        engine.getLifecycleChannel().appIsInactive();
    }

    /**
     * Skips the attach when this container is already attached, so repeated resumes of one page do
     * not attach it again.
     */
    private void attachActivityToEngine(FlutterRouteContainerInterface pageContainer) {
        if (mAttachedActivity == pageContainer) {
            return;
        }
        // The container is passed both as the activity and as the lifecycle that plugins observe.
        RouteManager.getInstance().getEngine().getActivityControlSurface()
                .attachToActivity(pageContainer, pageContainer.getLifecycle());
        mAttachedActivity = pageContainer;
    }

    /**
     * Clearing mAttachedActivity lets the next attachActivityToEngine call attach again, even for
     * the same container.
     */
    private void detachActivityFromEngine() {
        RouteManager.getInstance().getEngine().getActivityControlSurface().detachFromActivity();
        mAttachedActivity = null;
    }

    /**
     * A weak reference, so recording a page does not keep a destroyed container in memory.
     */
    private void recordTopPageForAndroidQ(@NonNull FlutterRouteContainerInterface router) {
        mTopPageReferenceForAndroidQ = new WeakReference<>(router);
    }

    /**
     * Applies only on API level 29. It returns true, meaning the caller should drop the event,
     * when the page is not the most recently registered one and that page is still at least
     * RESUMED.
     */
    static boolean interruptLifeEventForAndroidQ(@NonNull FlutterRouteContainerInterface page) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
            return false;
        }
        // The method is static, so it reads the field through the RouteManager singleton's
        // ContainerManager.
        WeakReference<FlutterRouteContainerInterface> reference =
                RouteManager.getInstance().getContainerManager().mTopPageReferenceForAndroidQ;
        if (reference == null) {
            return false;
        }
        FlutterRouteContainerInterface topPage = reference.get();
        // The most recently registered page itself is never interrupted.
        if (topPage == page) {
            return false;
        }
        if (topPage != null) {
            Lifecycle lifecycle = topPage.getLifecycle();
            // If the referenced page has been collected or is no longer resumed, the event goes
            // through.
            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                Logger.log(page.getPageConfig().name + " unexpected activity lifecycle event on Android Q. ");
                return true;
            }
        }
        return false;
    }

    /*===================== lifecycle monitor & page cleanup =====================*/

    private class PageCoordinator implements LifecycleObserver {

        /**
         * One coordinator per container, created in registerNewPage and removed in onDestroy.
         */
        private final FlutterRouteContainerInterface page;

        /**
         * Each creation logs a container-create event to the native "mtf" recorder.
         */
        private PageCoordinator(@NonNull FlutterRouteContainerInterface page) {
            this.page = page;
            // Native 日志打点
            ContainerRecorderManager.getInstance().getRecorder("mtf").onContainerCreate();
        }

        /* First stage: determine whether this page is visible / invisible */

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private void onStart(LifecycleOwner owner) {
            Logger.log(describePage(page) + ": onStart");
            // A fragment that is hidden or not user-visible is skipped. Its visibility changes
            // reach onFlutterFragmentHiddenChanged instead.
            if (owner instanceof Fragment) {
                Fragment fragment = (Fragment) owner;
                if (fragment.isHidden() || !fragment.getUserVisibleHint()) {
                    return;
                }
            }
            // Here the stack is sent even when the order did not change, unlike in onResume.
            bringPageToFront(page);
            triggerPageUpdate();
            attachActivityToEngine(page);
            // A started page is reported as paused, which in this mapping means visible but not
            // yet resumed.
            updatePageLifecycle(page, PageLifecycleState.paused);
        }

        /* Second stage: only called by visible pages, page covering and etc. */

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private void onResume(LifecycleOwner owner) {
            Logger.log(describePage(page) + ": onResume");
            if (owner instanceof Fragment) {
                Fragment fragment = (Fragment) owner;
                if (fragment.isHidden() || !fragment.getUserVisibleHint()) {
                    return;
                }
            }
            // On API level 29 the Android Q check can drop this resume, so the stack, the engine
            // attachment and the Dart state are all left as they were.
            if (interruptLifeEventForAndroidQ(page)) {
                return;
            }
            // The stack is sent only when this page was not already on top.
            if (bringPageToFront(page)) {
                triggerPageUpdate();
            }
            attachActivityToEngine(page);
            updatePageLifecycle(page, PageLifecycleState.resumed);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private void onPause(LifecycleOwner owner) {
            Logger.log(describePage(page) + ": onPause");
            if (owner instanceof Fragment) {
                Fragment fragment = (Fragment) owner;
                if (fragment.isHidden() || !fragment.getUserVisibleHint()) {
                    return;
                }
            }
            if (interruptLifeEventForAndroidQ(page)) {
                return;
            }
            // The Android Q check can also drop a pause. Otherwise the page becomes inactive.
            updatePageLifecycle(page, PageLifecycleState.inactive);
        }

        /* Third stage: distinguish between page exit ( onDestroy ) and activity underlying ( onStop ) */

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private void onStop(LifecycleOwner owner) {
            Logger.log(describePage(page) + ": onStop");
            if (owner instanceof Fragment) {
                Fragment fragment = (Fragment) owner;
                if (fragment.isHidden() || !fragment.getUserVisibleHint()) {
                    return;
                }
            }
            // A stopped page is reported as paused. Unlike onResume and onPause, onStop does not
            // run the Android Q check.
            updatePageLifecycle(page, PageLifecycleState.paused);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private void onDestroy(LifecycleOwner owner) {
            Logger.log(describePage(page) + ": onDestroy");
            // Unlike the other events, onDestroy does not check fragment visibility. The detached
            // state is sent while the id is still registered.
            updatePageLifecycle(page, PageLifecycleState.detached);

            // After this, the id resolves only through the LRU, and getCurrentPage sees the
            // remaining stack.
            unregisterPage(page);
            page.getLifecycle().removeObserver(this);
            reportPageExit(page.getPageId());

            // The following steps depend on whether any page is left in the stack.
            final FlutterRouteContainerInterface currentPage = getCurrentPage();
            if (currentPage == null) {
                // With the last page gone, the empty stack is flushed at once and the engine is
                // detached from any activity.
                triggerPageUpdate(true, null);
                detachActivityFromEngine();
            } else {
                // With a page left, the new top is read again once Dart replies, because the stack
                // may have changed by then.
                triggerPageUpdate(false, new PageUpdateCallback() {
                    @SuppressLint("VisibleForTests")
                    @Override
                    public void onPageUpdate() {
                        FlutterRouteContainerInterface currentPage = getCurrentPage();
                        if (currentPage == null) {
                            return;
                        }
                        Lifecycle lifecycle = currentPage.getLifecycle();
                        // Nothing is reattached unless the new top is at least RESUMED by the time
                        // Dart answers.
                        if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            return;
                        }
                        Logger.log(describePage(currentPage) + ": resumePage");
                        FlutterView flutterView = currentPage.getFlutterView();
                        if (flutterView != null) {
                            Logger.log(describePage(currentPage) + ": attach engine");
                            // The view is detached before it is attached again to the shared
                            // engine. The engine is then reported as resumed.
                            flutterView.detachFromFlutterEngine();
                            flutterView.attachToFlutterEngine(RouteManager.getInstance().getEngine());
                        }
                        RouteManager.getInstance().getEngine().getLifecycleChannel().appIsResumed();
                    }
                });
                // Runs right away, without waiting for the Dart reply.
                resetPlatformChannel(currentPage.getPlatformPlugin(), RouteManager.getInstance().getEngine());
            }
        }

        /**
         * Returns a label used only in log lines: the page name, or for "flap" pages the "flap_id"
         * parameter.
         */
        private String describePage(@Nullable FlutterRouteContainerInterface currentPage) {
            if (currentPage == null) {
                return "";
            }
            String pageType = currentPage.getPageConfig().name;
            if (TextUtils.equals(pageType, "flap")) {
                return currentPage.getPageConfig().params.get("flap_id");
            }
            return pageType;
        }
    }

    /**
     * Receives the result code and data from the Dart reply to "pushRoute", as decoded in
     * doPushPagelessRoute.
     */
    private interface PushPagelessRouteCallback {
        void onResult(int resultCode, @Nullable Object object);
    }

}
