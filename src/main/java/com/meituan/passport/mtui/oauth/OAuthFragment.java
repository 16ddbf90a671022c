/*
 * Hosts the row of third-party login icons and carries a tapped choice through to a logged-in
 * user. initData loads the configured items, initViews hands them to OAuthRender, and a tap either
 * opens OAuthDialogFragment with the overflow items or goes straight to startOAuth. startOAuth
 * navigates to the China Mobile screen or launches the plugin hook's login intent; its result
 * comes back in onActivityResult, is parsed by the hook and sent to the OAuth login network
 * service, whose success ends in onLoginSuccess.
 */
package com.meituan.passport.mtui.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.meituan.passport.BasePassportFragment;
import com.meituan.passport.Config;
import com.meituan.passport.ControlerInstance;
import com.meituan.passport.accountmerge.AccountMergeUtils;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.config.OAuthCenter;
import com.meituan.passport.mtui.R;
import com.meituan.passport.mtui.login.LoginNavigateType;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.utils.PassportSnackbarBuilder;
import com.meituan.passport.utils.StatisticsUtils;
import com.sankuai.meituan.navigation.Navigation;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OAuthFragment extends BasePassportFragment {
	private static final String TAG = "OAuthFragment";
	private List<OAuthItem> items;
	private OAuthRender render;
	/**
	 * Tags the login intent so onActivityResult can tell its result apart; results with other
	 * request codes are ignored.
	 */
	private static final int REQUEST_CODE = 1;

	/**
	 * Logs a click event only for QQ and WEIXIN; other types log nothing here.
	 */
	private void reportOAuthStatistics(OAuthCenter.OAuthType type) {
		switch (type) {
			case QQ:
				StatisticsUtils.logEvent(getParentFragment(), "b_yfpqcotg", "c_hvcwz3nv");
				break;
			case WEIXIN:
				StatisticsUtils.logEvent(getParentFragment(), "b_2ynl0c3j", "c_hvcwz3nv");
				break;
		}
	}

	private void loginWithResult(OAuthResult r) {
		// The service is given this fragment, a success callback and the parsed result as its
		// single parameter, all before start is called.
		INetWorkService loginService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_OAUTH_LOGIN);
		loginService.setFragment(this);
		// Only the success path is handled here; failures are left to the service.
		loginService.setSuccessCallbacks(user -> onLoginSuccess((User) user));
		OneParam oneParam = new OneParam(Param.of(r));
		loginService.setParams(oneParam);
		loginService.start();
	}

	private void startOAuth(String type, String name) {
		OAuthCenter.OAuthType oauthType = OAuthCenter.OAuthType.from(type);
		if (oauthType == OAuthCenter.OAuthType.CHINA_MOBILE) {
			StatisticsUtils.logEvent(this, "b_fui1o3ib", "c_hvcwz3nv");
			Navigation.findNavController(getView()).navigate(LoginNavigateType.ChinaMobile.getNavigationId());
		} else {
			// A null intent means the hook cannot start this login, so the user sees an error
			// built with the option's display name instead.
			Intent intent = PassportPlugins.getInstance().getOAuthHook().getLoginIntent(type);
			if (intent == null) {
				PassportSnackbarBuilder.make(getView(),
								getResources().getString(R.string.passport_index_wechat_error, name))
						.show();
			} else {
				startActivityForResult(intent, REQUEST_CODE);
			}
		}

		// Runs after either branch, including when no intent was found.
		reportOAuthStatistics(oauthType);
	}

	private List<OAuthDialogFragment.ItemData> buildMoreItems() {
		List<OAuthDialogFragment.ItemData> data = new ArrayList<>();
		// Non-null only when the renderer is in its overflow style, so otherwise the dialog gets
		// an empty list; render must already be set by initViews.
		List<OAuthItem> moreItems = render.getMoreItems();
		if (moreItems != null && moreItems.size() > 0) {
			for (OAuthItem item : moreItems) {
				data.add(OAuthDialogFragment.ItemData.create(item.type, item.name));
			}
		}
		return data;
	}

	/**
	 * Kept in a field and handed to OAuthRender in initViews.
	 */
	OAuthRender.OnItemClickListener itemClickListener = item -> {
		onItemClick(item);
	};

	@Override
	protected void initData(Bundle savedInstanceState) {
		items = OAuthCenter.INSTANCE.getOAuthItems();
		if (items == null) {
			// An empty list still renders, in the renderer's ZERO style.
			items = new ArrayList<>();
		}
	}

	@Override
	protected void initViews(View view, Bundle savedInstanceState) {
		LinearLayout container = (LinearLayout) view.findViewById(R.id.passport_other_container);
		// Relies on initData having filled items first.
		render = new OAuthRender(items, container)
				.setOnItemClickListener(itemClickListener)
				.render();
	}

	void onItemClick(OAuthItem item) {
		String type = item.type;
		// "more" is the type the renderer gives its overflow icon.
		if (TextUtils.equals(type, "more")) {
			OAuthDialogFragment fragment = OAuthDialogFragment.newInstance(buildMoreItems());
			fragment.setOnItemClickListener(new OAuthDialogFragment.OnItemClickListener() {
				@Override
				public void onItemClick(DialogFragment dialog, OAuthDialogFragment.ItemData data) {
					// The dialog is closed first, animated when it is an OAuthDialogFragment, and
					// then the chosen option is started.
					if (dialog instanceof OAuthDialogFragment) {
						((OAuthDialogFragment) dialog).dismissWithAnimation();
					} else {
						dialog.dismiss();
					}
					startOAuth(data.getType(), data.getName());
				}
			});
			// Shown through the child manager, so the dialog belongs to this fragment.
			fragment.show(getChildFragmentManager(), "dialog");
		} else {
			startOAuth(type, item.name);
		}
	}

	void onLoginSuccess(User user) {
		// When the fragment is no longer attached there is no activity to pass on, so the login
		// result is only logged in debug builds.
		if (isAdded()) {
			if (Config.isDebug()) {
				System.out.println(
						TAG + ":doSendThirdLoginRequest success:OAuthFragment isAdded()=true");
			}
			AccountMergeUtils.login(user, getActivity(), 300);
		} else {
			if (Config.isDebug()) {
				System.out.println(
						TAG + ":doSendThirdLoginRequest success:OAuthFragment isAdded()=false");
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.passport_fragment_login_other;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result may still carry an error message from the hook, which is shown only
		// when non-empty.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			OAuthResult result = PassportPlugins.getInstance().getOAuthHook().parseResult(data);
			if (result != null) {
				if (Config.isDebug()) {
					System.out.println(TAG + ":onActivityResult:success  result is not null");
				}
				loginWithResult(result);
			} else if (Config.isDebug()) {
				System.out.println(TAG + ":onActivityResult:success  result is null");
			}
		} else if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
			if (Config.isDebug()) {
				System.out.println(TAG + ":onActivityResult:cancel");
			}
			String error = PassportPlugins.getInstance().getOAuthHook().getErrorMessage(data);
			if (!TextUtils.isEmpty(error)) {
				PassportSnackbarBuilder.make(getView(), error).show();
			}
		}
	}
}
