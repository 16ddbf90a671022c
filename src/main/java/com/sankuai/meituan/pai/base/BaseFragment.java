package com.sankuai.meituan.pai.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.data.WhiteBoard;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.util.AppUtils;
import com.sankuai.meituan.pai.webknb.PaiKNBActivity;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Fragment counterpart of BaseActivity's dialog, link and statistics helpers. It adds a
 * main-thread toast and an input filter.
 */
public class BaseFragment extends ServiceFragment {

	private Subscription subscription;

	private WhiteBoard whiteBoard;

	public AlertDialog alertDialog;

	/** The app's account center (the account screens sign a user in through it). */
	@Inject
	protected com.sankuai.meituan.pai.model.account.UserCenter userCenter;

	protected ProgressDialog progressDialog;

	/** The host's back key, handed to the fragment it shows: true when the fragment took it. */
	public boolean onBackPressed() {
		return false;
	}


	/**
	 * When the pattern matches inside a typed or pasted chunk, the whole chunk is dropped by
	 * returning "". Returning null keeps the input unchanged.
	 */
	public InputFilter emojiFilter = new InputFilter() {
		Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.; ，。；!！]()（）");

		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Matcher matcher = pattern.matcher(source);
			CharSequence result = null;
			if (matcher.find()) {
				Toast t = Toast.makeText(getActivity(), "不支持表情和特殊字符！", Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				result = "";
			}
			return result;
		}
	};
	private void setTextOrHide(TextView tv, String text) {
		if (!TextUtils.isEmpty(text)) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		} else {
			tv.setVisibility(View.GONE);
		}
	}
	Runnable toastRunnable;


	/**
	 * The toast is posted to the main looper, so this may be called from any thread. After
	 * onDestroy has cleared handler, it does nothing.
	 */
	public void showToast(final Context context, final CharSequence text, final int duration) {
		if (toastRunnable == null) {
			toastRunnable = new Runnable() {
				public void run() {
					Toast t = Toast.makeText(context, text, duration);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			};
		}
		if (handler != null) {
			handler.post(toastRunnable);
		}
	}

	Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In the app's screens (RoboContexts), the @Inject fields come from the application's
		// injector, the @InjectView fields from the view once it is created.
		if (getActivity() instanceof RoboContext) {
			RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getActivity() instanceof RoboContext) {
			RoboGuice.getInjector(getActivity()).injectViewMembers(this);
		}
	}



	public void openKnbPage(String url) {
		{
			Intent intent = new Intent(getActivity(), PaiKNBActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	public void openUrl(String url) {
		Intent intent = new Intent(
				"android.intent.action.VIEW",
				Uri.parse(url));
		startActivity(intent);
	}

	public void showDialog(String title, String msg, final String cancel, String confirm, final ObjectItemInterface itemInterface) {
		// Returns while detached, since the dialog needs an activity context.
		if (getActivity() == null) {
			return;
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		View view = alertDialog.getLayoutInflater().inflate(R.layout.view_dialog, null);
		TextView tv_title = (TextView) view.findViewById(R.id.title_tv);
		TextView tv_msg = (TextView) view.findViewById(R.id.word_tv);
		TextView tv_cancel = (TextView) view.findViewById(R.id.cancel_tv);
		TextView tv_confirm = (TextView) view.findViewById(R.id.confirm_tv);
		View ver = view.findViewById(R.id.ver_view);

		// The divider between the buttons shows only when both labels are non-empty. showAlert
		// passes an empty cancel to get a single button.
		if (!TextUtils.isEmpty(cancel) && !TextUtils.isEmpty(confirm)) {
			ver.setVisibility(View.VISIBLE);
		} else {
			ver.setVisibility(View.GONE);
		}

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
	 * A two-button dialog with fixed confirm and cancel labels.
	 */
	public void showConfirm(String title, String msg, ObjectItemInterface itemInterface) {
		String confirm = "确定";
		String cancel = "取消";
		showDialog("", msg, cancel, confirm, itemInterface);
	}

	public void showAlert(String title, String msg, ObjectItemInterface itemInterface) {
		String confirm = "确定";
		String cancel = "";
		showDialog("", msg, cancel, confirm, itemInterface);
	}

	/** The activity's loading spinner, while a request runs. */
	/**
	 * Tells the user that a load failed, by the error's message.
	 */
	protected void showError(Exception exception) {
		if (getActivity() != null && exception != null && !TextUtils.isEmpty(exception.getMessage())) {
			showToast(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
		}
	}

	public void showLoading() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showLoadingDialog();
		}
	}

	public void hideLoading() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).hideLoadingDialog();
		}
	}

	/** A spinner with the message of the given id; one at a time. */
	public void showProgressDialog(int messageId) {
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(getActivity(), "", getString(messageId), true);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** The screen's menu is built again (a step that adds its own items came or went). */
	protected void refreshOptionsMenu() {
		if (getActivity() != null) {
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onDestroy() {
		if (null != subscription && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
		// Removing the pending toast and clearing handler turns later showToast calls into no-ops.
		handler.removeCallbacks(toastRunnable);
		handler = null;
		super.onDestroy();
	}




	protected void trackPage(String name) {
		trackPageView(name, null);
	}

	/**
	 * 页面的点击事件
	 *
	 * @param modelType 事件名称
	 * @param modelId   事件id
	 */
	protected void trackModelClick(String modelType, String modelId) {
		trackModelClick(modelType, modelId, (Map<String, Object>) null);
	}

	/**
	 * 页面的点击事件
	 *
	 * @param modelType 事件名称
	 * @param modelId   事件id
	 * @param bidValMap 自定义信息，可为 null
	 */
	protected void trackModelClick(String modelType, String modelId, Map<String, Object> bidValMap) {
		String pageInfo = AppUtil.generatePageInfoKey(this);
		Statistics.getChannel("dianping_nova").writeModelClick(pageInfo, modelType, bidValMap, modelId);
	}

	/**
	 * 统计页面进入
	 *
	 * @param pageName
	 * @param bidValMap
	 */
	protected void trackPageView(String pageName, Map<String, Object> bidValMap) {
		// Registers the page name under the activity's key, and also writes a page view under the
		// fragment's own key.
		Statistics.addPageInfo(AppUtil.generatePageInfoKey(getActivity()), pageName);
		String pageKey = AppUtil.generatePageInfoKey(this);
		Statistics.getChannel("dianping_nova").writePageView(pageKey, pageName, bidValMap);
	}

	public void subscribeLogin(Action1<UserCenter.LoginEvent> action1) {
		// The fragment must be attached here, because getActivity() is dereferenced.
		UserCenter userCenter = UserCenter.getInstance(getActivity().getApplicationContext());
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
		subscription = userCenter.loginEventObservable().subscribe(action1);
	}

	/** Called when the user signs in while the fragment listens (see subscribeLogin). */
	protected void onUserLogin() {
	}

	public void openSchema(String content) {
		// Content that isSchameValid rejects loads in the in-app web page; everything else goes
		// through ACTION_VIEW.
		if (!AppUtils.isSchameValid(getContext(), content)) {
			openKnbPage(content);
		} else {
			openUrl(content);
		}
	}
}
