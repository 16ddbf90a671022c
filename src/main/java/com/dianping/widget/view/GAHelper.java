package com.dianping.widget.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.dianping.judas.expose.ActivityToExposeEntities;
import com.dianping.judas.expose.ExposedViewManager;
import com.dianping.judas.interfaces.GAActivityInfo;
import com.dianping.judas.interfaces.GAViewDotter;
import com.dianping.judas.util.L;
import com.dianping.judas.util.Util;
import com.meituan.android.common.statistics.Interface.IEnvironment;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.StatisticsActivityLifecycleCallbacks;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;
import com.meituan.android.common.unionid.AbsNetworkHandler;

/**
 * helper class for sending statistics events
 * 
 */
public final class GAHelper {
	public static final String TAG = "GAHelper";

	public static final String CLICK_TYPE = "click";
	public static final String VIEW_TYPE = "view";
	public static final String SLIDE_TYPE = "slide";

	public static final String TAP_TYPE = "tap";
	public static final String VIEW_EVENT_TYPE = "view";
	public static final String SLIDE_EVENT_TYPE = "slide";

	public static String currentRequestId;

	private static String pageName;
	private GAHelperDp helperDp = new GAHelperDp();

	private static volatile GAHelper instance;
	private static ActivityToExposeEntities exposeEntities;

	private GAHelper() {

	}

	/**
	 * Lazily built singleton; the second null check inside the class lock keeps two racing threads
	 * from each creating an instance.
	 */
	public static GAHelper getInstance() {
		if (instance == null) {
			synchronized (GAHelper.class) {
				if (instance == null) {
					instance = new GAHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * A null application is ignored. Every call registers a new
	 * StatisticsActivityLifecycleCallbacks, so calling init twice registers two of them.
	 */
	public static void init(Application application) {
		if (application != null) {
			Statistics.init(application);
			application.registerActivityLifecycleCallbacks(new StatisticsActivityLifecycleCallbacks());
		}
	}

	public static void init(Application application, IEnvironment environment) {
		if (application != null) {
			Statistics.init(application, environment);
			application.registerActivityLifecycleCallbacks(new StatisticsActivityLifecycleCallbacks());
		}
	}

	public static void init(Application application, IEnvironment environment,
			AbsNetworkHandler networkServer) {
		if (application != null) {
			Statistics.init(application, environment, networkServer);
			application.registerActivityLifecycleCallbacks(new StatisticsActivityLifecycleCallbacks());
		}
	}

	/**
	 * Throws ClassCastException for a view that is not a GAViewDotter, whereas sendEvent only logs
	 * and returns.
	 */
	public static void setClickEventInfo(View view, EventInfo eventInfo) {
		if (view instanceof GAViewDotter) {
			GAViewDotter dotter = (GAViewDotter) view;
			dotter.setEventInfo(eventInfo, GAViewDotter.EventType.CLICK);
		} else {
			throw new ClassCastException(
					"view should be a implementation class of GAViewDotter");
		}
	}

	public static void setClickBid(View view, String bid) {
		if (view instanceof GAViewDotter) {
			GAViewDotter dotter = (GAViewDotter) view;
			dotter.setBid(bid, GAViewDotter.EventType.CLICK);
		} else {
			throw new ClassCastException(
					"view should be a implementation class of GAViewDotter");
		}
	}

	private synchronized void writeEvent(EventInfo event) {
		Statistics.getChannel().writeEvent(event);

		L.a(event.toJson().toString(), new Object[0]);
	}

	public static void setViewEventInfo(View view, EventInfo eventInfo) {
		if (view instanceof GAViewDotter) {
			GAViewDotter dotter = (GAViewDotter) view;
			dotter.setEventInfo(eventInfo, GAViewDotter.EventType.VIEW);
		} else {
			throw new ClassCastException(
					"view should be a implementation class of GAViewDotter");
		}
	}

	public static void setViewBid(View view, String bid) {
		if (view instanceof GAViewDotter) {
			GAViewDotter dotter = (GAViewDotter) view;
			dotter.setBid(bid, GAViewDotter.EventType.VIEW);
		} else {
			throw new ClassCastException(
					"view should be a implementation class of GAViewDotter");
		}
	}

	/**
	 * get activity pagename like (index, home, me), get this. not activity's
	 * getLocalClassName()
	 * 
	 * @return page name without the "dianping://" prefix
	 */
	@Deprecated
	public static String getPageName() {
		return GAHelperDp.getPageName();
	}

	/**
	 * get details pagename like(dianping://dealdetails/deal/index), .this pagename may be null
	 */
	@Deprecated
	public static String getRefPageName() {
		return GAHelperDp.getRefPageName();
	}

	// 更新当前页面信息
	private void updatePageInfo(Activity activity) {
		// 刷新ActivityToExposeEntity
		exposeEntities = ExposedViewManager.a().b(activity);
		if (activity instanceof GAActivityInfo) {
			Statistics.disablePageIdentify();
			pageName = ((GAActivityInfo) activity).d();
			// This receives the page name of this activity; the assignment above comes
			// before it.
			Statistics.resetPageIdentify(pageName);

			L.a("sPageName: " + pageName + " MPT-pageName: "
							+ Statistics.getPageName() + " MPT-Ref-pageName: "
							+ Statistics.getRefPageName(), new Object[0]);
		} else if (exposeEntities.b() != null) {
			pageName = exposeEntities.b().d();
		}
		// 页面启动时，更新requestStatistics的信息
		GAHelperDp.requestId = Statistics.getRequestId();
		currentRequestId = GAHelperDp.requestId;
		GAHelperDp.refRequestId = Statistics.getRefRequestId();
	}

	/**
	 * 获取真实的 host activity Context
	 *
	 * @param context 当前的context
	 * @return 真实的 host activity
	 */
	@Deprecated
	public Context unwrapContext(Context context) {
		return helperDp.getBaseContext(context);
	}

	@Deprecated
	@Nullable
	public GAUserInfo getGAUserInfo(View view){
		return Util.b(view);
	}

	public void onStart(Activity activity) {
		// Page info must be refreshed before d(activity), so exposure on this page sees the new
		// exposeEntities and requestId.
		updatePageInfo(activity);
		L.a("sPageName: onStart", new Object[0]);
		ExposedViewManager.a().d(activity);
	}

	/**
	 * 设置当前 activity 的 id
	 *
	 * @param curActivity 当前的 activity
	 * @param activityId  当前 activity 的 id
	 */
	public void setActivityId(Activity curActivity, String activityId) {
		ExposedViewManager.a().b(curActivity, activityId);
	}

	/**
	 * 设置当前 activity 是否开启曝光回调
	 *
	 * @param curActivity 当前的 activity
	 * @param activityId  当前 activity 的 id
	 * @param expose      是否允许回调
	 */
	public void setActivityExpose(Activity curActivity, String activityId, boolean expose) {
		ExposedViewManager.a().a(curActivity, activityId, expose);
	}

	/**
	 * send an pure event
	 *
	 * @param context    activity context
	 * @param element_id eventid
	 * @param gaUserInfo
	 * @param val_act    eventtype eg:tap or view
	 */
	@Deprecated
	public void sendContextEvent(Context context, String element_id, GAUserInfo gaUserInfo, String val_act) {
		// Passes a null actionIndex and Integer.MAX_VALUE, which means no index. If gaUserInfo is
		// non-null, its own fields are used instead.
		helperDp.sendContextEvent(context, element_id, null, Integer.MAX_VALUE, gaUserInfo, val_act);
	}

	/**
	 * record a new request id and send a pageview for the host context
	 * 
	 * @param context
	 *            activity context
	 * @param requestId
	 *            must not be empty
	 * @param gaUserInfo
	 *            currently user's gauserinfo
	 * @param orderLevel
	 */
	@Deprecated
	public synchronized void setRequestId(Context context, String requestId, GAUserInfo gaUserInfo, boolean orderLevel) {
		// An empty requestId throws in a debuggable app and is silently ignored otherwise.
		helperDp.setRequestId(context, requestId, gaUserInfo, orderLevel);
	}

	/**
	 * send an pure event with the view index
	 * 
	 * @param context
	 *            activity context
	 * @param elementId
	 *            eventid
	 * @param userInfo
	 *            value stored in the created GAUserInfo
	 * @param view_index
	 *            view' index from 0
	 * @param eventType
	 *            eventtype eg:tap or view
	 */

	@Deprecated
	public void sendEventWithIndex(Context context, String elementId, String userInfo, int view_index,
								   String eventType){
		// Passes a null GAUserInfo so that a new one is built holding userInfo and view_index.
		helperDp.sendContextEvent(context, elementId, userInfo, view_index, null, eventType);
	}

	/**
	 * send event with the view index
	 * 
	 * @param view
	 *            event's listener view, view must implements GAViewDotter
	 * @param view_index
	 *            view' index from 0
	 * @param eventType
	 *            event type such as {@link #CLICK_TYPE} OR {@link #VIEW_TYPE}
	 * @param eventName
	 *            {@link EventName}
	 */
	public synchronized void sendEvent(View view, int view_index,
			String eventType, EventName eventName) {
		if (!(view instanceof GAViewDotter)) {
			L.d("view must implement GAViewDotter interface");
			return;
		}
		EventInfo eventInfo = Util.a(view, eventType);
		// An index already present in eventInfo wins over view_index.
		if (view_index != Integer.MAX_VALUE && TextUtils.isEmpty(eventInfo.index)) {
			eventInfo.index = String.valueOf(view_index);
		}
		eventInfo.event_type = eventType;
		eventInfo.nm = eventName;
		// Without a bid, one is derived from the page and element. Example: pageName "home",
		// element_id "banner", type "click" gives "home_banner_click". A null pageName gives
		// "null_banner_click".
		if (TextUtils.isEmpty(eventInfo.val_bid) &&
				!TextUtils.isEmpty(eventInfo.element_id)) {
			eventInfo.val_bid = pageName + "_" + eventInfo.element_id + "_" + eventInfo.event_type;
		}
		// Nothing is written if no bid could be found or derived.
		if (!TextUtils.isEmpty(eventInfo.val_bid)) {
			writeEvent(eventInfo);
		}
	}

	/**
	 * send event
	 *
	 * @param view
	 *            event's listener view, view must implements GAViewDotter
	 * @param eventType
	 *            event type such as {@link #CLICK_TYPE} OR {@link #VIEW_TYPE}
	 * @param eventName
	 *            {@link EventName}
	 */
	public synchronized void sendEvent(View view, String eventType, EventName eventName) {

		// Integer.MAX_VALUE marks the event as having no index.
		sendEvent(view, Integer.MAX_VALUE, eventType, eventName);

	}

	/**
	 * 曝光 view 时使用此方法
	 *
	 * @param activity 当前 view 所在的 activity
	 * @param view     目标 view
	 */
	@Deprecated
	public void exposeView(GAActivityInfo activity, View view) {
		// A null bidPageKey makes the key use activity.d(). This overload also reports after the
		// 500 ms delayed check.
		helperDp.exposeView(activity, view, Integer.MAX_VALUE, null, true);
	}

	/**
	 * 曝光 view 时使用此方法
	 *
	 * @param activity 当前 view 所在的 activity
	 * @param view     目标 view
	 * @param viewIndex    目标 view 的点 view 索引序
	 */
	@Deprecated
	public void exposeView(GAActivityInfo activity, View view, int viewIndex) {
		helperDp.exposeView(activity, view, viewIndex, null, true);
	}

	/**
	 * 曝光 view 时使用此方法
	 *
	 * @param activity   当前 view 所在的 activity
	 * @param view       目标 view
	 * @param viewIndex  目标 view 的点 view 索引序
	 * @param bidPageKey 指定上报的 bid 中的 pageKey
	 * @param autoSend   是否自动上报曝光事件
	 */
	@Deprecated
	public void exposeView(GAActivityInfo activity, View view, int viewIndex, String bidPageKey, boolean autoSend) {
		helperDp.exposeView(activity, view, viewIndex, bidPageKey, autoSend);
	}

	/**
	 * 曝光 view 时使用此方法
	 *
	 * @param activity   当前 view 所在的 activity
	 * @param view       目标 view
	 * @param viewIndex  目标 view 的点 view 索引序
	 * @param bidPageKey 指定上报的 bid 中的 pageKey
	 * @param autoSend   是否自动上报曝光事件
	 * @param runOnSeen  是否延迟 500ms 后再检查并上报曝光事件
	 */
	@Deprecated
	public void exposeView(GAActivityInfo activity, View view, int viewIndex, String bidPageKey, boolean autoSend, boolean runOnSeen) {
		helperDp.exposeView(activity, view, viewIndex, bidPageKey, autoSend, runOnSeen);
	}

	/**
	 * 清除已曝光的 view 状态
	 *
	 * @param activity 当前 view 所在的 activity
	 * @param bid      要清除的 view 的 bid 中定义的 pageKey
	 */
	public void clearExposed(GAActivityInfo activity, String bid) {
		helperDp.clearExposed(activity, bid);
	}

	@Deprecated
	public void setPageName(String pageName) {
		// The old page becomes the referrer. Both page name fields are set here; updatePageInfo
		// sets only GAHelper.pageName, which sendEvent uses to derive bids.
		GAHelperDp.refPageName = GAHelperDp.pageName;
		GAHelperDp.pageName = pageName;
		GAHelper.pageName = pageName;

		Statistics.disablePageIdentify();
		Statistics.resetPageIdentify(pageName);
	}

	/**
	 * 添加 {@link ActivityToExposeEntities} 中待曝光的对象
	 *
	 * @param prefix 对象的 bid 名
	 * @param pos1   对象的 一级索引
	 * @param pos2   对象的 二级索引
	 */
	public void addExposeEntity(String prefix, int pos1, int pos2) {
		// Does nothing until onStart has run at least once.
		if (exposeEntities != null) {
			exposeEntities.a(prefix, pos1, pos2);
		}
	}

	/**
	 * 添加 {@link ActivityToExposeEntities} 中待曝光的对象
	 *
	 * @param bid   对象的 bid 名
	 * @param theView 对象的 view
	 */
	public void addExposeEntity(String bid, View theView) {
		if (exposeEntities != null) {
			exposeEntities.a(bid, theView);
		}
	}

	/**
	 * 添加 {@link ActivityToExposeEntities} 中待曝光的对象
	 *
	 * @param bid    对象的 bid 名
	 * @param theView 对象的 view
	 * @param index  对象的 bid 中的 index 部分
	 */
	public void addExposeEntity(String bid, View theView, int index) {
		if (exposeEntities != null) {
			exposeEntities.a(bid, theView, index);
		}
	}

	/**
	 * 是否打开统计 debug log
	 *
	 * @param isDebug true 则打开
	 */
	public void setDebug(boolean isDebug) {
		L.b(isDebug);
	}

	/**
	 * Custom设置营销相关渠道信息
	 * 入口Activity的getIntent() 即可获取Uri
	 *
	 * @param gaUserInfo gaUserInfo
	 * @param uri	scheme跳转来源页URI
	 */
	@Deprecated
	public boolean parseUtm(GAUserInfo gaUserInfo, Uri uri) {
		return helperDp.parseUtm(gaUserInfo, uri);
	}

	/**
	 * 获取 {@link View} 中设置的索引值
	 *
	 * @param view   目标 view
	 */
	@Deprecated
	public int getIndex(View view) {
		return Util.a(view);
	}

	/**
	 * 获取默认 referPageOrder
	 */
	@Deprecated
	public String getDefaultRefer() {
		return helperDp.defaultRefer;
	}

	public void stopExpose(Activity activity) {
		ExposedViewManager.a().b();
	}

	/**
	 * 检查并上报指定 pageKey 下当前可见的 view 的曝光
	 *
	 * @param activity  当前 view 所在的 activity
	 * @param bid       view 的 bid 中定义的 pageKey，为空时检查全部
	 */
	@Deprecated
	public void removeExposeBid(GAActivityInfo activity, String bid) {
		helperDp.clearExposedBid(activity, bid);
	}

	/**
	 * 设置默认 referPageOrder
	 *
	 * @param defaultRefer 要配置的默认 referPageOrder 值
	 */
	@Deprecated
	public void setDefaultRefer(String defaultRefer) {
		helperDp.defaultRefer = defaultRefer;
	}

	/**
	 * 添加 {@link ActivityToExposeEntities} 中待曝光的对象
	 *
	 * @param bid 对象的 bid 名
	 * @param theView 对象的 view
	 */
	public void addExposeView(String bid, View theView) {
		if (exposeEntities != null) {
			exposeEntities.b(bid, theView);
		}
	}

	/**
	 * 添加 {@link ActivityToExposeEntities} 中待曝光的对象
	 *
	 * @param bid   对象的 bid 名
	 * @param theView 对象的 view
	 * @param index 对象的 bid 中的 index 部分
	 */
	public void addExposeView(String bid, View theView, int index) {
		if (exposeEntities != null) {
			// The same index is passed in all three positions.
			exposeEntities.a(bid, theView, index, index, index);
		}
	}

	/**
	 * check if view is visible in current window
	 */
	@Deprecated
	public boolean isViewVisible(GAActivityInfo activity, View view) {
		return helperDp.isViewVisible(activity, view);
	}

	/**
	 * get view's ga tag
	 */
	@Deprecated
	public String getElementId(View view) {
		return Util.c(view);
	}

	public void onActivityResume(Activity activity) {
		// Runs the same d(activity) call as onStart but leaves page name and request ids
		// unchanged.
		ExposedViewManager.a().d(activity);
	}

}
