// Stand-in for the event statistics SDK (page views, module clicks and other events sent to an
// analytics server). Events are completed here with their page and with the IEnvironment that the
// host hands to init, read at the moment each event is written, and are recorded one JSON object a
// line in the app's files/statistics/events, the queue that the SDK would upload; no server is
// called.
package com.meituan.android.common.statistics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.unionid.AbsNetworkHandler;

import com.meituan.android.common.statistics.Interface.IEnvironment;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;
import com.meituan.android.common.statistics.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Statistics {
    private static final String TAG = "Statistics";
    static final String EVENTS_FILE = "statistics/events";

    private static final Map<String, Channel> channels = new HashMap<>();
    private static final Map<String, Page> pages = new HashMap<>();

    private static Context context;
    private static IEnvironment environment;
    private static boolean debug;
    private static boolean mock;
    private static Uri mockUri;
    private static boolean pageIdentify = true;
    private static String dpid;
    private static String currentPageKey;
    private static String pageName;
    private static String refPageName;
    private static String requestId;
    private static String refRequestId;
    private static long seq;

    private Statistics() {
    }

    /** What one page (one page info key) has told about itself. */
    private static class Page {
        String channel;
        String cid;
        Map<String, Object> valLab;
        boolean autoPV = true;
        boolean autoPD = true;
        boolean identify = true;
    }

    public static synchronized void initStatistics(Context context, IEnvironment environment) {
        Statistics.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Statistics.environment = environment;
    }

    public static void init(Context context, IEnvironment environment) {
        initStatistics(context, environment);
    }

    public static void init(Context context, IEnvironment environment, AbsNetworkHandler networkHandler) {
        initStatistics(context, environment);
    }

    public static void init(Context context) {
        initStatistics(context, null);
    }

    public static synchronized boolean isInitialized() {
        return context != null;
    }

    public static synchronized Channel getChannel(String name) {
        String key = name == null ? "" : name;
        Channel channel = channels.get(key);
        if (channel == null) {
            channel = new Channel(key);
            channels.put(key, channel);
        }
        return channel;
    }

    /** The channel that the current page named as its default, else the unnamed one. */
    public static synchronized Channel getChannel() {
        Page page = currentPageKey == null ? null : pages.get(currentPageKey);
        return getChannel(page == null ? null : page.channel);
    }

    public static synchronized void setDefaultChannelName(String pageInfoKey, String channel) {
        page(pageInfoKey).channel = channel;
    }

    public static synchronized void resetPageName(String pageInfoKey, String cid) {
        page(pageInfoKey).cid = cid;
        if (TextUtils.equals(pageInfoKey, currentPageKey)) {
            pageName = cid;
        }
    }

    public static void addPageInfo(String pageInfoKey, String cid) {
        resetPageName(pageInfoKey, cid);
    }

    public static synchronized void setValLab(String pageInfoKey, Map<String, Object> valLab) {
        page(pageInfoKey).valLab = valLab;
    }

    public static synchronized void disableAutoPV(String pageInfoKey) {
        page(pageInfoKey).autoPV = false;
    }

    public static synchronized void disableAutoPD(String pageInfoKey) {
        page(pageInfoKey).autoPD = false;
    }

    public static synchronized void disableAutoPVPD(String pageInfoKey) {
        Page page = page(pageInfoKey);
        page.autoPV = false;
        page.autoPD = false;
    }

    public static synchronized void disablePageIdentify() {
        pageIdentify = false;
    }

    public static synchronized void disablePageIdentify(String pageInfoKey) {
        page(pageInfoKey).identify = false;
    }

    /** Makes the named page the current one, as a page view would. */
    public static synchronized void resetPageIdentify(String name) {
        enterPage(currentPageKey, name);
    }

    /** A page starts: it becomes the current page, with a new request id. */
    public static synchronized void startEvent(Activity activity) {
        String key = AppUtil.generatePageInfoKey(activity);
        enterPage(key, page(key).cid);
    }

    public static synchronized String getPageName() {
        return pageName;
    }

    public static synchronized String getRefPageName() {
        return refPageName;
    }

    public static synchronized String getRequestId() {
        return requestId;
    }

    public static synchronized String getRefRequestId() {
        return refRequestId;
    }

    public static synchronized void setDPID(String id) {
        dpid = id;
    }

    public static synchronized void enableDebug() {
        debug = true;
    }

    public static synchronized void enableMock() {
        mock = true;
    }

    public static synchronized void setMockUri(Uri uri) {
        mockUri = uri;
    }

    /** A page view that the lifecycle callbacks write unless the page turned it off. */
    static synchronized void autoPageView(Activity activity) {
        String key = AppUtil.generatePageInfoKey(activity);
        Page page = page(key);
        if (pageIdentify && page.identify && page.autoPV) {
            getChannel(page.channel).writePageView(key, page.cid, null);
        }
    }

    static synchronized void autoPageDisappear(Activity activity) {
        String key = AppUtil.generatePageInfoKey(activity);
        Page page = page(key);
        if (pageIdentify && page.identify && page.autoPD) {
            getChannel(page.channel).writePageDisappear(key, page.cid, null);
        }
    }

    /** Completes an event that a channel wrote and records it; nothing is recorded before init. */
    public static synchronized void record(EventInfo event) {
        if (context == null) {
            return;
        }
        Page page = event.page_key == null ? null : pages.get(event.page_key);
        if (page != null) {
            if (event.val_cid == null) {
                event.val_cid = page.cid;
            }
            if (page.valLab != null) {
                Map<String, Object> lab = new HashMap<>(page.valLab);
                if (event.val_lab != null) {
                    lab.putAll(event.val_lab);
                }
                event.val_lab = lab;
            }
        }
        if (event.nm == EventName.PV) {
            enterPage(event.page_key, event.val_cid);
        }
        JSONObject json = event.toJson();
        try {
            json.put("seq", ++seq);
            json.put("stm", System.currentTimeMillis());
            json.put("req_id", requestId);
            json.put("refer_req_id", refRequestId);
            json.put("dpid", dpid);
            IEnvironment env = environment;
            if (env != null) {
                json.put("app", env.getAppName());
                json.put("ch", env.getCh());
                json.put("lch", env.getLch());
                json.put("ct", env.getCityId());
                json.put("lat", env.getLat());
                json.put("lng", env.getLng());
                json.put("uid", env.getUid());
                json.put("imsi", env.getImsi());
                json.put("mno", env.getMno());
                json.put("ps", env.getPs());
                json.put("pushid", env.getPushId());
                json.put("subcid", env.getSubcid());
                json.put("login_type", env.getLoginType());
            }
            if (mock) {
                json.put("mock", mockUri == null ? "" : mockUri.toString());
            }
        } catch (RuntimeException | JSONException e) {
            // an environment that fails to answer leaves its fields out
            Log.w(TAG, "environment not read", e);
        }
        String line = json.toString();
        if (debug) {
            Log.d(TAG, line);
        }
        File file = new File(context.getFilesDir(), EVENTS_FILE);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "event not recorded", e);
        }
    }

    private static Page page(String pageInfoKey) {
        String key = pageInfoKey == null ? "" : pageInfoKey;
        Page page = pages.get(key);
        if (page == null) {
            page = new Page();
            pages.put(key, page);
        }
        return page;
    }

    private static void enterPage(String pageInfoKey, String name) {
        if (pageInfoKey != null && pageInfoKey.equals(currentPageKey) && TextUtils.equals(name, pageName)
                && requestId != null) {
            return;
        }
        currentPageKey = pageInfoKey;
        refPageName = pageName;
        pageName = name;
        refRequestId = requestId;
        requestId = UUID.randomUUID().toString();
    }
}
