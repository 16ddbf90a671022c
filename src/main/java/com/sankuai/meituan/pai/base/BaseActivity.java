/*
 * Base screen for the app's activities. It wires RoboGuice injection into the lifecycle, starts
 * location and statistics on each start, and shares helpers for loading and alert dialogs, page
 * tracking, opening web pages or schemes, and update checks. On API 23 and up the update check
 * first asks for storage permission. The answer comes back through onRequestPermissionsResult,
 * which reruns the check with the flag saved in updateRequested. Login is followed through two Rx
 * subscriptions on the passport login events, one made by subscribeLogin and one by observeLogin;
 * each replaces its own earlier subscription, and onDestroy releases both. A login event reported
 * through observeLogin sends a login log and may open the user agreement page when the server asks
 * for it.
 */
package com.sankuai.meituan.pai.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.google.inject.Key;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.passport.LoginActivity;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.LoginlogBin;
import com.sankuai.meituan.pai.apimodel.ShowprotocolBin;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.downUtil.Callback;
import com.sankuai.meituan.pai.downUtil.ConfirmDialog;
import com.sankuai.meituan.pai.downUtil.AppDownloadUtil;
import com.sankuai.meituan.pai.downUtil.UpdateUtils;
import com.sankuai.meituan.pai.downUtil.VersionRes;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.UserLoginLogRes;
import com.sankuai.meituan.pai.model.UserProtocolRes;
import com.sankuai.meituan.pai.base.userprotocol.UserProtocolActivity;
import com.sankuai.meituan.pai.util.AppUtils;
import com.sankuai.meituan.pai.util.CheckUtils;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.NoFastClickUtils;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;
import com.sankuai.meituan.pai.util.UserImageSharedUtils;
import com.sankuai.meituan.pai.webknb.PaiKNBActivity;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

import rx.Subscription;
import rx.functions.Action1;

public class BaseActivity extends AppCompatActivity implements RoboContext {

	/**
	 * Scoped-object map that RoboGuice reads through getScopedObjectMap; there is one per activity
	 * instance.
	 */
	private final HashMap<Key<?>, Object> scopedObjects = new HashMap<>();

	/**
	 * Request code that ties the storage request in checkUpdateWithPermission to its answer in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_STORAGE_PERMISSION = 1;

	/**
	 * The single loading spinner. showLoadingDialog reuses it while it is showing, and
	 * hideLoadingDialog and releaseResources dismiss it.
	 */
	protected ProgressDialog progressDialog;


	/**
	 * The dialog built by showDialog. A new call dismisses the previous one, and releaseResources
	 * closes it.
	 */
	public AlertDialog alertDialog;
	/**
	 * Set by subscribeLogin, replaced on each call and released in onDestroy.
	 */
	private Subscription subscription;

	/**
	 * Holds the subscription made by observeLogin. It is replaced on each call and released in
	 * onDestroy.
	 */
	private Subscription loginObserveSubscription;

	/**
	 * 是否为主动检查更新：TRUE 显示等待框和“已是最新版本”提示
	 */
	private boolean updateRequested = false;

	/**
	 * Any exception, such as a missing Wi-Fi service, leaves the result as the empty string.
	 * Otherwise it returns what the current connection info reports.
	 */
	public static String getMacAddress(Context ctx) {
		String result = "";
		try {
			WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			result = wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Null or empty text takes the view out of the layout (GONE), so the dialog closes up around
	 * it. Otherwise the view is shown with the text.
	 */
	private void setTextOrHide(TextView tv, String text) {
		if (!TextUtils.isEmpty(text)) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		} else {
			tv.setVisibility(View.GONE);

		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screens' @Inject fields come from the application's injector (res: roboguice_modules).
		RoboGuice.getInjector(this).injectMembersWithoutViews(this);
		// A screen that answers false to shouldShowTitleBar loses its action bar. The null check
		// covers themes that have none.
		if (!shouldShowTitleBar() && getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
	}

	/** A screen that draws its own top (a splash, a full-screen page) answers false: no action bar. */
	protected boolean shouldShowTitleBar() {
		return true;
	}

	/** Full screen, without the status bar; called before the content is set. */
	protected void initWindow() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** The user agreed to this version's agreement and privacy policy: it is not asked for again. */
	protected void onPrivacyAgreed() {
		SharedPreferencesUtils.saveVersionProtocol(this);
	}

	/** Closes the dialogs this screen still shows, so none outlives it. */
	protected void releaseResources() {
		hideLoadingDialog();
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// View members are injected here, once setContentView has put the views in place; onCreate
		// injected only the members that need no views.
		RoboGuice.getInjector(this).injectViewMembers(this);
	}

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjects;
	}

	@Override
	protected void onDestroy() {
		// Both login subscriptions are released before the activity goes, so no login event calls
		// back into a destroyed screen.
		if (null != subscription && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
		if (null != loginObserveSubscription && !loginObserveSubscription.isUnsubscribed()) {
			loginObserveSubscription.unsubscribe();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the storage request is handled. A grant reruns the update check with the flag saved
		// before the request. A denial, or an empty result as when the request is interrupted,
		// offers the app settings page through settingsCallback.
		switch (requestCode) {
			case REQUEST_STORAGE_PERMISSION:
				if (grantResults != null
						&& grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkUpdate(updateRequested);
				} else {
					new ConfirmDialog(this, settingsCallback)
							.setContent("暂无读写SD卡权限\n是否前往设置？")
							.show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The mock-location and GPS check runs each time the screen returns to the foreground.
		CheckUtils.checkMockLocationAndGPSOpen(this, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	protected void onStart() {
		super.onStart();


		// Location updates begin each time the screen becomes visible; the statistics start event
		// follows.
		RealTimeLocation.getInstance(this).startLocation();


		//启动埋点
		Statistics.startEvent(this);



	}


	/**
	 * Opens the URL inside the app's web container, PaiKNBActivity, passed as the "url" extra.
	 */
	public void openKnbPage(String url) {
		{
			Intent intent = new Intent(this, PaiKNBActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	/**
	 * Hands the URL to whichever activity handles ACTION_VIEW for it. If none does, startActivity
	 * throws ActivityNotFoundException.
	 */
	public void openUrl(String url) {
		Intent intent = new Intent(
				"android.intent.action.VIEW",
				Uri.parse(url));
		startActivity(intent);
	}


	protected void showLoadingDialog() {
		// Does nothing while a spinner is already showing, so repeated calls keep one dialog. The
		// spinner can be cancelled with back but not by a touch outside it.
		if (null != progressDialog && progressDialog.isShowing()) {
		} else {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

	protected void hideLoadingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// A dismiss that throws IllegalArgumentException, as happens when the dialog's window
			// is no longer attached, is ignored.
			try {
				progressDialog.dismiss();

			} catch (IllegalArgumentException ignored) {
			}
		}
	}

	/**
	 * Any dialog still open from an earlier call is dismissed first. Title, message and cancel
	 * label are hidden when empty, while the confirm label is always set. Confirm calls
	 * itemInterface with null and then closes the dialog; cancel only closes it. The dialog cannot
	 * be dismissed with back.
	 */
	public void showDialog(String title, String msg, final String cancel, String confirm, final ObjectItemInterface itemInterface) {
		if (this == null) {
			return;
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog = new AlertDialog.Builder(this).create();
		View view = alertDialog.getLayoutInflater().inflate(R.layout.view_dialog, null);
		TextView tv_title = (TextView) view.findViewById(R.id.title_tv);
		TextView tv_msg = (TextView) view.findViewById(R.id.word_tv);
		TextView tv_cancel = (TextView) view.findViewById(R.id.cancel_tv);
		TextView tv_confirm = (TextView) view.findViewById(R.id.confirm_tv);

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		setTextOrHide(tv_title, title);
		setTextOrHide(tv_msg, msg);
		setTextOrHide(tv_cancel, cancel);
		tv_confirm.setText(confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemInterface != null) {
					itemInterface.onObjectItemReceived(null);
				}
				alertDialog.dismiss();
			}
		});
		alertDialog.setView(view);
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * 统计页面进入
	 *
	 * @param name 页面名称
	 */
	protected void trackPage(String name) {
		trackPageView(name, null);
	}

	/**
	 * 统计页面离开
	 *
	 * @param name 页面名称
	 */
	protected void trackPageLeave(String name) {
		trackPageDisappear(name, null);
	}

	/**
	 * 统计页面进入
	 *
	 * @param pageName
	 * @param bidValMap
	 */
	protected void trackPageView(String pageName, Map<String, Object> bidValMap) {
		// The automatic page view for this page key is turned off, and the manual write on the
		// "dianping_nova" channel below takes its place.
		String pageKey = AppUtil.generatePageInfoKey(this);
		Statistics.disableAutoPV(pageKey);
		Statistics.getChannel("dianping_nova").writePageView(pageKey, pageName, bidValMap);
	}

	/**
	 * 统计页面离开
	 *
	 * @param pageName
	 * @param bidValMap
	 */
	protected void trackPageDisappear(String pageName, Map<String, Object> bidValMap) {
		// As in trackPageView, the automatic page-disappear event is turned off before the manual
		// one is written.
		String pageKey = AppUtil.generatePageInfoKey(this);
		Statistics.disableAutoPD(pageKey);
		Statistics.getChannel("dianping_nova").writePageDisappear(pageKey, pageName, bidValMap);
	}

	/**
	 * 检查更新，6.0 以上需先获取存储权限
	 */

	public void checkUpdateWithPermission(boolean showToast) {
		// The flag is saved before any permission request, because the answer arrives later in
		// onRequestPermissionsResult and must rerun the check the same way. Below API 23 the check
		// runs at once.
		updateRequested = showToast;
		if (Build.VERSION.SDK_INT < 23) {
			checkUpdate(showToast);
		} else {
			int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						REQUEST_STORAGE_PERMISSION);
			} else {
				checkUpdate(showToast);
			}
		}
	}

	/**
	 * 检查更新，主动检查时显示 ProgressDialog 等待
	 */
	private void checkUpdate(final boolean showToast) {
		// The spinner shows only for a check the user asked for. The callback hides it in every
		// case. A non-null result is a VersionRes and opens the update dialog. Null means there is
		// no update, and a toast says so only when the user asked.
		if (showToast) {
			showLoadingDialog();
		}
		UpdateUtils.getInstance(getApplicationContext()).sendUpdate(new ObjectItemInterface() {
			@Override
			public void onObjectItemReceived(Object object) {
				hideLoadingDialog();

				if (object != null) {
					showVersionUpdate((VersionRes) object, showToast);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (showToast) {
								Toast.makeText(BaseActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}

			}
		});
	}

	/**
	 * 显示更新对话框
	 *
	 * @param versionRes 版本实体类
	 */

	public void showVersionUpdate(final VersionRes versionRes, final boolean showToast) {
		// AppDownloadUtil.showUpdate runs on the UI thread and gets showToast unchanged.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppDownloadUtil.showUpdate(BaseActivity.this, versionRes, showToast);
			}
		});
	}

	public static String getAndroidId(Context context) {
		return Settings.System.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID
		);
	}

	/**
	 * Both outcomes of the login-log report are only written to the log; nothing on screen
	 * changes.
	 */
	private ModelRequestHandler<UserLoginLogRes> loginLogHandler = new ModelRequestHandler<UserLoginLogRes>() {
		@Override
		public void onRequestFinish(MApiRequest apiRequest, UserLoginLogRes baseModel) {
			handleLoginLog(apiRequest, baseModel);
		}

		/**
		 * 处理登录日志上报结果
		 *
		 * @param request
		 * @param res
		 */
		public void handleLoginLog(MApiRequest<UserLoginLogRes> request, UserLoginLogRes res) {
			Log.e("ceshi", "LoginlogBin" + res.msg);
		}

		@Override
		public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
			Log.e("ceshi", "LoginlogBin+" + simpleMsg.getContent());

		}


	};

	public void sendLoginLog() {
		// Sends MAC, UUID, Android id and telephony device id. The MAC and device id fall back to
		// empty strings when their lookups fail.
		LoginlogBin bin = new LoginlogBin();
		bin.mac = getMacAddress(BaseActivity.this);
		bin.uuid = BaseConfigCommon.getInstance(BaseActivity.this).getUuid();
		bin.deviceId = getAndroidId(BaseActivity.this);
		bin.adid = getDeviceId(BaseActivity.this);

		// Caching is disabled, so each call reaches the server.
		bin.cacheType = CacheType.DISABLED;
		MApiUtils.getInstance(BaseActivity.this).mApiService.exec(bin.getRequest(), loginLogHandler);

	}

	public void logout() {
		// Clears the stored user image, then logs out through LoginUtil, then notifies AppUtils.
		UserImageSharedUtils.remove(BaseActivity.this);
		LoginUtil.getInstance(this).logout();
		AppUtils.onUserLogout(this);

	}

	public void showProtocolIfNeeded() {
		// Once this version's agreement is saved as agreed (see onPrivacyAgreed), no request is
		// sent. Otherwise the server decides, through protocolHandler, whether the agreement page
		// opens.
		boolean protocol = SharedPreferencesUtils.hasVersionProtocol(BaseActivity.this);
		if (protocol) {
			return;
		}
		ShowprotocolBin bin = new ShowprotocolBin();
		bin.cacheType = CacheType.DISABLED;
		MApiUtils.getInstance(BaseActivity.this).mApiService.exec(bin.getRequest(), protocolHandler);

	}

	/**
	 * A failed request is ignored and nothing is saved, so the next call to showProtocolIfNeeded
	 * asks the server again.
	 */
	private ModelRequestHandler<UserProtocolRes> protocolHandler = new ModelRequestHandler<UserProtocolRes>() {

		@Override
		public void onRequestFinish(MApiRequest apiRequest, UserProtocolRes baseModel) {
			handleProtocolResult(apiRequest, baseModel);
		}

		@Override
		public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {

		}

		public void handleProtocolResult(MApiRequest<UserProtocolRes> request, UserProtocolRes res) {
			// Opens the agreement only when the reply sets needShowProtocol; protocolUrl becomes
			// the page address.
			if (res != null
					&& res.data.needShowProtocol) {
				showUserProtocol(res.data.protocolUrl);
			}
		}
	};

	/**
	 * Confirm opens this app's details page in system settings through a "package:" URI, where the
	 * storage permission can be granted. Cancel does nothing.
	 */
	private Callback settingsCallback = new Callback() {
		@Override
		public void cancel() {
		}

		@Override
		public void confirm() {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + getPackageName()));
			startActivity(intent);
		}
	};

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getDeviceId(Context context) {
		// Returns the telephony device id, or the empty string when the service is missing or the
		// call throws, for example a SecurityException without phone-state permission.
		try {
			TelephonyManager telephonyManager = (TelephonyManager)
					context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				return telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void subscribeLogin(Action1<UserCenter.LoginEvent> action1) {

		UserCenter userCenter = UserCenter.getInstance(getApplicationContext());

		// An earlier subscription made here is dropped first, so one action at a time receives
		// login events until onDestroy.
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
		subscription = userCenter.loginEventObservable().subscribe(action1);

	}

	private void onLoginEvent(UserCenter.LoginEvent event) {
		// Dropped when NoFastClickUtils reports a fast repeat, so back-to-back events do not run the
		// protocol check twice.
		if (NoFastClickUtils.isFastClick()) {
			return;
		}
		// Only login events record the login and start the agreement check; other event types are
		// ignored.
		if (event.type == UserCenter.LoginEventType.login) {
			//登录事件统计
			AppUtils.onUserLogin(this);
			showProtocolIfNeeded();
		}

	}


	public synchronized void observeLogin() {
		// synchronized and guarded by NoFastClickUtils, so calls reported as fast repeats return
		// without opening the login screen. Nothing happens while the current activity is the
		// passport LoginActivity.
		if (NoFastClickUtils.isFastClick()) {
			return;
		}
		if (PaiApplication.getInstance().currentActivity instanceof LoginActivity) {//登录页面，不检查
			return;
		}

		UserCenter userCenter = UserCenter.getInstance(this);
		userCenter.startLoginActivity(this);
		/**
		 * 登录状态实时监测
		 */
		if (loginObserveSubscription != null && !loginObserveSubscription.isUnsubscribed()) {
			loginObserveSubscription.unsubscribe();
		}
		// Each login event received here first sends the login log and then goes to onLoginEvent.
		loginObserveSubscription = userCenter.loginEventObservable().subscribe(new Action1<UserCenter.LoginEvent>() {
			@Override
			public void call(UserCenter.LoginEvent loginEvent) {
				//埋点
				sendLoginLog();
				onLoginEvent(loginEvent);

			}
		});
	}

	private void showUserProtocol(String protocolUrl) {
		// The agreement page gets its address as the "url" extra.
		Intent intent = new Intent(this, UserProtocolActivity.class);
		intent.putExtra("url", protocolUrl);
		startActivity(intent);
	}

	/** The screen's toolbar: the view with the id toolbar in its layout, or null where it has none. */
	public Toolbar getToolbar() {
		return (Toolbar) findViewById(R.id.toolbar);
	}

	public void openSchema(String content) {

		// Content that AppUtils.isSchameValid rejects opens in the in-app web page; accepted
		// content goes out through ACTION_VIEW.
		if (!AppUtils.isSchameValid(this, content)) {
			openKnbPage(content);
		} else {
			openUrl(content);
		}

	}
}
