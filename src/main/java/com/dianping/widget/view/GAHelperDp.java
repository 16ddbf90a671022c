/*
 * Builds and sends statistics events for contexts and views, manages view exposure tracking, and
 * reads marketing parameters from incoming URIs. Context events go to the Statistics channel
 * directly; view events are passed on to GAHelper.sendEvent, and "pageview" events become page
 * tracks. The static requestId and refRequestId are shared by every instance and with GAHelper,
 * which writes them when a page starts; checkExposed compares against requestId to decide whether
 * a view's exposure was already reported in the current request. Exposure works in two steps:
 * exposeView records a key per view in activity.f(), then exposeIfVisible or clearExposedBid
 * checks visibility and de-duplication before sending a "view" event.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dianping.judas.interfaces.GAActivityInfo;
import com.dianping.judas.interfaces.GAApplicationInfo;
import com.dianping.judas.interfaces.GAViewDotter;
import com.dianping.judas.util.L;
import com.dianping.judas.util.Util;
import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.BusinessInfo;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

class GAHelperDp {
    /**
     * Current request id, shared statically; setRequestId moves the old value into refRequestId
     * before replacing it, and checkExposed uses it as the marker for the exposure list.
     */
    public static String requestId = "";
    static String refRequestId = "";

    /**
     * Static page names; GAHelper.setPageName moves pageName here before overwriting it, and both
     * are read back without the scheme prefix.
     */
    static String refPageName = null;
    static String pageName = null;

    /**
     * Read and written only through GAHelper's getDefaultRefer and setDefaultRefer.
     */
    String defaultRefer = "1";

    /**
     * Stays false until one call supplies all six required environment values, so Statistics.init
     * is repeated on later sends until then.
     */
    private boolean environmentInitialized = false;
    /**
     * Fallback node source in sendEvent when the context is neither a GAActivityInfo nor a
     * GAApplicationInfo.
     */
    private GAUserInfo userInfo = new GAUserInfo();

    /**
     * Key format is "_<pageKey>_<elementId>_<index>"; the page key is bidPageKey when given,
     * otherwise activity.d(). Example: pageKey "home", element id "banner", index 3 gives
     * "_home_banner_3", and exposeIfVisible parses the 3 back from after the last underscore.
     */
    private String buildExposeKey(GAActivityInfo activity, View view, int viewIndex, String bidPageKey) {
        StringBuilder builder = new StringBuilder();
        builder
                .append("_")
                .append(bidPageKey == null ? activity.d() : bidPageKey)
                .append("_")
                .append(Util.c(view))
                .append("_")
                .append(viewIndex);

        return builder.toString();
    }

    static String getPageName() {
        return stripScheme(pageName);
    }

    static String getRefPageName() {
        return stripScheme(refPageName);
    }

    /**
     * Maps the action names used by callers to the event types of GAHelper: "tap" to "click",
     * "view" to "view", "slide" to "slide"; any other string yields null.
     */
    private String mapEventType(String eventType) {
        String newEventType = null;
        switch (eventType) {
            case GAHelper.VIEW_EVENT_TYPE:
                newEventType = GAHelper.VIEW_TYPE;
                break;
            case GAHelper.TAP_TYPE:
                newEventType = GAHelper.CLICK_TYPE;
                break;
            case GAHelper.SLIDE_EVENT_TYPE:
                newEventType = GAHelper.SLIDE_TYPE;
                break;
        }

        return newEventType;
    }

    private static String stripScheme(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url.replaceFirst("dianping://", "");
        }
        return null;
    }

    /**
     * Configures Statistics from the collected node map; an empty or null map leaves everything
     * untouched.
     */
    private void initEnvironment(Context context, final Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        if (!environmentInitialized) {
            final String cityId = params.get("city_id");
            final String locateCityId = params.get("locate_city_id");
            final String longitude = params.get("longitude");
            final String latitude = params.get("latitude");
            final String network = params.get("network");
            final String dpid = params.get("dpid");
            final String channel = params.get("channel");
            final String userId = params.get("userid");

            // Each getter returns the value captured from params at this call, so later node maps
            // do not change this environment object.
            AbsEnvironment environment = new AbsEnvironment() {
                @Override
                public String getCityId() {
                    return cityId;
                }

                @Override
                public String getLch() {
                    return null;
                }

                @Override
                public String getLocateCityId() {
                    return locateCityId;
                }

                @Override
                public String getLng() {
                    return longitude;
                }

                @Override
                public String getLat() {
                    return latitude;
                }

                @Override
                public String getUid() {
                    // Returns the uid captured at init, so later changes to the params map do not
                    // change the uid returned.
                    return userId;
                }

                @Override
                public String getCh() {
                    return channel;
                }

                @Override
                public String getApn() {
                    return network;
                }
            };

            Statistics.init(context, environment);
            if (!TextUtils.isEmpty(dpid)) {
                Statistics.setDPID(dpid);
            }

            // Only when all six values are non-empty is the environment marked done; if, for
            // example, dpid is missing, the next send rebuilds the environment from fresh values.
            if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(locateCityId) && !TextUtils.isEmpty(longitude)
                    && !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(network) && !TextUtils.isEmpty(dpid)) {
                environmentInitialized = true;
            }
        }
    }

    /**
     * get real host activity
     *
     * @param baseContext base context
     * @return real host activity
     */
    public Context getBaseContext(Context baseContext) {
        // Walks down the ContextWrapper chain and stops at the first context that is a
        // GAActivityInfo or GAApplicationInfo; if none is found, the innermost non-wrapper context
        // is returned, which callers must check.
        Context context = baseContext;
        while (context instanceof ContextWrapper) {
            if (context instanceof GAActivityInfo || context instanceof GAApplicationInfo) {
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return context;
    }

    /**
     * record a new request id and send a pageview for the host context
     *
     * @param context      activity context
     * @param reqId        must not be empty
     * @param userInfo     currently user's gauserinfo
     * @param isTopPage
     */
    synchronized void setRequestId(Context context,
                                String reqId, GAUserInfo userInfo, boolean isTopPage) {
        // Only hosts implementing GAActivityInfo or GAApplicationInfo can send a pageview;
        // anything else returns silently.
        Context baseContext = getBaseContext(context);
        if (!(baseContext instanceof GAActivityInfo || baseContext instanceof GAApplicationInfo)) {
            return;
        }
        if (TextUtils.isEmpty(reqId)) {//if request id is null, but it's in debug mode, then we should throw exception to the developer
            // Debuggable builds fail loudly on an empty id, while release builds just skip the
            // pageview.
            if ((baseContext.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                throw new RuntimeException("setRequestId() failed, requestId is empty");
            }
            return;
        }
        // The previous id becomes the referrer before the new one is read from Statistics; reqId
        // itself only decides whether to proceed.
        refRequestId = requestId;
        requestId = Statistics.getRequestId();

        // The "pageview" element id routes sendEvent into the page-track branch, so the null view
        // is never used there.
        sendEvent(null, baseContext, "pageview", GAHelper.VIEW_TYPE, userInfo, true);
    }

    /**
     * send an pure event
     *
     * @param context     activity context
     * @param elementId   eventid
     * @param actionIndex index
     * @param userInfo  gauserinfo
     * @param eventType   eg:tap or view
     */
    synchronized void sendContextEvent(Context context,
                                       String elementId, String actionIndex, int viewIndex, GAUserInfo userInfo, String eventType) {
        // With no user info supplied, a new one carries the given action index and view index; a
        // supplied one is used as it is, and both index arguments are ignored.
        if (userInfo == null) {
            userInfo = new GAUserInfo();
            userInfo.t = actionIndex;
            userInfo.q = viewIndex;
        }
        EventInfo event = new EventInfo();
        if (event.val_lab == null) {
            event.val_lab = new HashMap<String, Object>();
        }

        event.event_type = mapEventType(eventType);
        event.val_act = eventType;

        // Integer.MAX_VALUE is the "no index" marker throughout, so it never reaches event.index.
        if (userInfo.q != null && userInfo.q != Integer.MAX_VALUE) {
            event.index = userInfo.q.toString();
        }

        Map<String, String> nodes = new HashMap<String, String>();
        userInfo.a(nodes, null);
        // The index already sits in event.index, so it is dropped from the label map to avoid
        // sending it twice.
        nodes.remove("index");
        for (Entry<String, String> entry : nodes.entrySet()) {
            // Only pairs with non-empty key and value are copied into val_lab.
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()))
                event.val_lab.put(entry.getKey(),
                        entry.getValue());
        }

        if (TextUtils.isEmpty(event.element_id)) {
            event.element_id = elementId;
        }
        event.isAuto=1;
        Statistics.getChannel()
                .writeEvent(event);

        L.a("In Method[contextStatisticsEvent], Event: "
                + event.toJson().toString(), new Object[0]);
    }

    /**
     * send event with geometry table index (not the listview index)
     *
     * @param view        event's listener gaview, gaview must implements GAViewDotter
     * @param tableIndex  geometry table index
     * @param actionIndex event type
     */
    @Deprecated
    private synchronized void sendEventWithIndex(View view, int tableIndex,
                                                 String actionIndex) {
        // Util.b yields null for views that cannot carry user info, in which case only a debug log
        // is written.
        GAUserInfo userInfo = Util.b(view);
        if (userInfo != null) {
            // When the caller gives no index, a stored MAX_VALUE marker is cleared to null; any
            // explicit tableIndex overwrites the stored one.
            if (tableIndex == Integer.MAX_VALUE) {
                if (userInfo.q != null && Integer.MAX_VALUE == userInfo.q) {
                    userInfo.q = null;
                }
            } else {
                userInfo.q = tableIndex;
            }

            String elementId = Util.c(view);
            sendEvent(view, view.getContext(), elementId, actionIndex, userInfo,
                    false);
        } else {
            L.d("invalid gaView, must implements GAViewDotter interface");
        }
    }

    /**
     * send a pageview when elementId is "pageview", otherwise an event for the view
     *
     * @param view          event's listener gaview, gaview must implements
     *                      GAViewDotter
     * @param elementId     element id
     * @param actionIndex   event type
     */
    private synchronized void sendEvent(View view, Context context, String elementId,
                                        String actionIndex, GAUserInfo userInfo, boolean isRequestPage) {
        // The application context must implement GAApplicationInfo, because it contributes common
        // nodes below and the cast would otherwise fail.
        if (context == null
                || !(context.getApplicationContext() instanceof GAApplicationInfo)) {
            L.d("invalid application, must implements GAApplicationInfo interface");
            return;
        }

        Map<String, String> nodes = new HashMap<String, String>();
        if (!TextUtils.isEmpty(elementId)) {
            nodes.put("element_id", elementId);
        }

        if (!TextUtils.isEmpty(actionIndex)) {
            nodes.put("event_type", actionIndex);
        }

        // Activities merge their own nodes with userInfo, application hosts contribute only the
        // page name, and other contexts use this class's own userInfo.
        if (context instanceof GAActivityInfo) {
            ((GAActivityInfo) context).h().a(nodes, userInfo);
            nodes.put("page_name", stripScheme(pageName));
        } else if (context instanceof GAApplicationInfo) {
            nodes.put("page_name", stripScheme(pageName));
        } else {
            this.userInfo.a(nodes, userInfo);
        }

        ((GAApplicationInfo) context.getApplicationContext()).a(nodes);

        // Environment setup reads city, location, network, dpid, channel and user id from the node
        // map built just above, so it must follow the merges.
        initEnvironment(context, nodes);

        // Pageviews are written as a page track; every other element id becomes a view event
        // through GAHelper.
        if (TextUtils.equals("pageview", elementId)) {
            BusinessInfo businessInfo = new BusinessInfo();
            if (businessInfo.custom == null) {
                businessInfo.custom = new HashMap<>();
            }
            if (userInfo != null) {
                businessInfo.query_id = userInfo.a;
                businessInfo.sort_id = userInfo.b != null ? userInfo.b.toString() : null;
                businessInfo.keyword = userInfo.c;
                businessInfo.deal_id = userInfo.e != null ? userInfo.e.toString() : null;
                businessInfo.cat_id = userInfo.f != null ? userInfo.f.toString() : null;
                businessInfo.coupon_id = userInfo.g != null ? userInfo.g.toString() : null;
                businessInfo.order_id = userInfo.h != null ? userInfo.h.toString() : null;
                businessInfo.region_id = userInfo.i != null ? userInfo.i.toString() : null;
                businessInfo.poi_id = userInfo.o != null ? userInfo.o.toString() : null;

                // Keys already sent as BusinessInfo fields or as common environment data are
                // removed, so the custom map keeps only extra business nodes.
                nodes.remove("query_id");
                nodes.remove("sort_id");
                nodes.remove("keyword");
                nodes.remove("deal_id");
                nodes.remove("category_id");
                nodes.remove("receipt_id");
                nodes.remove("order_id");
                nodes.remove("region_id");
                nodes.remove("app_type");
                nodes.remove("page_name");
                nodes.remove("refer_page_name");
                nodes.remove("timestamp");
                nodes.remove("request_id");
                nodes.remove("refer_request_id");
                nodes.remove("city_id");
                nodes.remove("locate_city_id");
                nodes.remove("longitude");
                nodes.remove("latitude");
                nodes.remove("app_version");
                nodes.remove("app_market");
                nodes.remove("market_source");
                nodes.remove("platform");
                nodes.remove("device_type");
                nodes.remove("platform_version");
                nodes.remove("model");
                nodes.remove("idfa");
                nodes.remove("mac");
                nodes.remove("key_chain_id");
                nodes.remove("userid");
                nodes.remove("dpid");
                nodes.remove("openudid");
                nodes.remove("network");
                nodes.remove("log_id");
                nodes.remove("user_notification_switch");
                nodes.remove("event_type");
                nodes.remove("userid");
                nodes.remove("element_id");
                nodes.remove("shop_id");

                for (Entry<String, String> entry : nodes.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey())
                            && !TextUtils.isEmpty(entry.getValue())) {
                        businessInfo.custom.put(entry.getKey(),
                                entry.getValue());
                    }
                }
                // A non-empty userInfo.A is wrapped as {"dp": value} under the "abtest" entry; a
                // JSON failure only prints the trace and the page track is still written.
                if (!TextUtils.isEmpty(userInfo.A)) {
                    if (businessInfo.ab_test == null) {
                        businessInfo.ab_test = new HashMap<>();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("dp", userInfo.A);
                        businessInfo.ab_test.put("abtest", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            Statistics.getChannel().writePageTrack(businessInfo);

        } else {
            // The user info index becomes the view index, or MAX_VALUE when absent, which
            // GAHelper.sendEvent treats as no index.
            int viewIndex = Integer.MAX_VALUE;
            if (userInfo != null && userInfo.q != null) {
                viewIndex = userInfo.q;
            }
            if (view instanceof GAViewDotter) {
                ((GAViewDotter) view).getGAUserInfo().a(nodes);
            }
            // GAHelper.sendEvent drops the event when the view is not a GAViewDotter and maps the
            // action name, e.g. "tap" to "click".
            GAHelper
                    .getInstance()
                    .sendEvent(view, viewIndex, mapEventType(actionIndex),
                            EventName.MGE);
        }
    }

    /**
     * These overloads default to auto-send with a 500 ms delayed check.
     */
    void exposeView(GAActivityInfo activity, View view) {
        exposeView(activity, view, Integer.MAX_VALUE, null, true, true);
    }

    void exposeView(GAActivityInfo activity, View view, int viewIndex) {
        exposeView(activity, view, viewIndex, null, true, true);
    }

    void exposeView(GAActivityInfo activity, View view, int viewIndex, String bidPageKey, boolean autoSend) {
        exposeView(activity, view, viewIndex, bidPageKey, autoSend, true);
    }

    void exposeView(final GAActivityInfo activity, final View view, int viewIndex, String bidPageKey,
                    boolean autoSend, boolean runOnSeen) {
        if (view == null || activity == null) {
            return;
        }
        if (!(view instanceof GAViewDotter)) {
            L.d("view must inplements GAViewDotter interface");
            return;
        }

        // When activity.e() is false nothing is recorded or sent.
        if (!activity.e()) {
            return;
        }

        // -1 is accepted as another way to say "no index" and is turned into the MAX_VALUE marker.
        if (viewIndex == -1) {
            viewIndex = Integer.MAX_VALUE;
        }

        final String exposeKey = buildExposeKey(activity, view, viewIndex, bidPageKey);
        // The key is stored per view even when autoSend is false, so clearExposedBid can report
        // this view later.
        activity.f().put(view, exposeKey);

        if (!autoSend) {
            return;
        }

        if (runOnSeen) {
            // The delay lets the view finish layout before its on-screen position is read.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exposeIfVisible(activity, view, exposeKey);
                }
            }, 500);
        } else {
            exposeIfVisible(activity, view, exposeKey);
        }
    }

    private void exposeIfVisible(final GAActivityInfo activity, final View view, final String exposeKey) {
        // Checks run in this order on purpose: the key must belong to the current page, the view
        // must be visible, and only then does checkExposed run, since it records the key as a side
        // effect. Example: key "_home_banner_3" on page "home" sends a view event with index 3.
        if (startsWithBid(exposeKey, activity.d()) && isViewVisible(activity, view) && !checkExposed(exposeKey, activity)) {
            sendEventWithIndex(view, Integer.valueOf(exposeKey.substring(exposeKey.lastIndexOf("_") + 1)).intValue(), GAHelper.VIEW_TYPE);
        }
    }


    public boolean isViewVisible(GAActivityInfo activity, View view) {
        if (view == null || activity == null) {
            return false;
        } else {
            // p[1] starts at 0, so if getLocationOnScreen leaves it untouched the comparison below
            // uses 0.
            int[] p = new int[2];
            p[1] = 0;

            try {
                view.getLocationOnScreen(p);
            } catch (Exception ex) {
                return false;
            }

            L.a("header : " + activity.a() + " , footer : " + activity.b() + " , screen : " + activity.c(), new Object[0]);

            // Visible means the view's top y lies strictly past a() and y plus b() lies before
            // c(). Example: a()=100, b()=150, c()=1920 and y=200 gives 200>100 and 350<1920, so
            // true.
            return p[1] > activity.a() && p[1] + activity.b() < activity.c();
        }
    }

    private boolean checkExposed(String exposeKey, GAActivityInfo activity) {
        boolean exposed = true;
        // Missing activity or request id counts as already exposed, so nothing is sent.
        if (activity == null || requestId == null) {
            return exposed;
        }

        // The list from activity.g() keeps the request id at index 0 followed by the keys sent
        // under it; a key is reported once per request.
        if (activity.g().size() != 0 && requestId.equals(activity.g().get(0))) {
            if (!activity.g().contains(exposeKey)) {
                exposed = false;
                activity.g().add(exposeKey);
            }
        } else {//此请求需要曝光
            // A new request id resets the list. Example: ["r1", "_home_banner_3"] with requestId
            // "r2" becomes ["r2", "_home_banner_3"] and returns false, so the view is reported
            // again.
            activity.g().clear();
            activity.g().add(0, requestId);//加入的总是最新的requestid
            activity.g().add(exposeKey);
            exposed = false;
        }

        return exposed;
    }

    @Deprecated
    void clearExposed(GAActivityInfo activity, String bidPageKey) {
        // An empty page key clears nothing; otherwise entries with a null view or a matching key
        // prefix are removed from both the recorded map and the exposed list.
        if (!TextUtils.isEmpty(bidPageKey)) {
            Iterator<Entry<View, String>> iterator = activity.f().entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<View, String> entry = iterator.next();
                if (entry.getKey() == null || startsWithBid(entry.getValue(), bidPageKey)) {
                    iterator.remove();
                }
            }

            Iterator<String> iterator2 = activity.g().iterator();
            while (iterator2.hasNext()) {
                String exposedKey = iterator2.next();
                if (startsWithBid(exposedKey, bidPageKey)) {
                    iterator2.remove();
                }
            }
        }
    }

    /**
     * Re-checks recorded views: only those whose key matches bidPageKey, or all of them when it is
     * empty, go through exposeIfVisible; entries whose view is null are removed.
     */
    void clearExposedBid(GAActivityInfo activity, String bidPageKey) {
        Iterator<Entry<View, String>> iterator = activity.f().entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<View, String> entry = iterator.next();
            if (entry.getKey() != null) {
                if (!TextUtils.isEmpty(bidPageKey)) {
                    if (startsWithBid(entry.getValue(), bidPageKey)) {
                        exposeIfVisible(activity, entry.getKey(), entry.getValue());
                    }
                } else {
                    exposeIfVisible(activity, entry.getKey(), entry.getValue());
                }
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * The trailing underscore keeps prefixes exact: "_homepage_x_1" does not match key "home",
     * while "_home_x_1" does.
     */
    private boolean startsWithBid(String exposeKey, String key) {
        return !TextUtils.isEmpty(exposeKey) && !TextUtils.isEmpty(key) && exposeKey.startsWith("_" + key + "_");
    }

    boolean parseUtm(GAUserInfo userInfo, Uri uri) {
        boolean result = false;

        if (userInfo == null) {
            return false;
        }

        // Only "dianping" scheme URIs are read; any other URI or null clears both fields and
        // returns false.
        if (uri != null && "dianping".equals(uri.getScheme())) {
            String utm = uri.getQueryParameter("utm_");
            if (TextUtils.isEmpty(utm)) {
                utm = uri.getQueryParameter("_utm");
                if (TextUtils.isEmpty(utm)) {
                    utm = uri.getQueryParameter("utm");
                }
            } else {
                result = true;
            }

            // Same three-name lookup for the marketing source; a non-empty "marketingsource_" also
            // sets the result to true.
            String ms = uri.getQueryParameter("marketingsource_");
            if (TextUtils.isEmpty(ms)) {
                ms = uri.getQueryParameter("_marketingsource");
                if (TextUtils.isEmpty(ms)) {
                    ms = uri.getQueryParameter("marketingsource");
                }
            } else {
                result = true;
            }

            userInfo.n = utm;
            userInfo.u = ms;
        } else {
            userInfo.n = null;
            userInfo.u = null;
        }

        return result;
    }
}
