/*
 * Fragment base that wraps an injected LoginUtil for login state, user details, logout and a login
 * flow driven by listener events. A login event reaches the caller's callback through a wrapper
 * that tolerates a null callback. Before that, it starts checkUserProtocol, which sends a protocol
 * check and a device-info report carrying the current token.
 */
package com.sankuai.meituan.pai.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.google.inject.Inject;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.base.request.BaseRequest;
import com.sankuai.meituan.pai.base.userprotocol.DeviceInfoReporter;
import com.sankuai.meituan.pai.base.userprotocol.UserProtocolChecker;
import com.sankuai.meituan.pai.base.userprotocol.UserProtocolActivity;
import com.sankuai.meituan.pai.login.LoginUtil;

public class BaseLoginFragment extends BaseFragment {

	/** How a login that a screen asked for ended. */
	public interface LoginCallback {
		void onLoginSuccess();

		void onRegisterSuccess();

		void onCancel();

		void onError(Exception e);
	}

	/**
	 * Filled by injection and may stay null; each direct use below is guarded by a null check.
	 */
	@Inject
	protected LoginUtil mLoginUtil;

	/** The host's back: the fragment's own first, else the screen closes. */
	public void goBack() {
		if (!onBackPressed() && getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * False when no LoginUtil was injected.
	 */
	protected boolean isLoggedIn() {
		return mLoginUtil != null && mLoginUtil.isLoggedIn();
	}

	protected void loginWithCallback(final LoginCallback callback) {
		// When detached or without a LoginUtil, nothing happens and no callback fires. Otherwise the
		// login screen opens, and its login or cancel is handed on.
		if (getActivity() != null && mLoginUtil != null) {
			// The wrapper forwards only when callback is non-null, so passing null still runs the
			// login and the protocol check.
			final LoginCallback handler = new LoginCallback() {

						@Override
						public void onLoginSuccess() {
							// The protocol check and device report are started before the caller's
							// onLoginSuccess runs.
							checkUserProtocol();
							if (callback != null) {
								callback.onLoginSuccess();
							}
						}

						@Override
						public void onRegisterSuccess() {
							if (callback != null) {
								callback.onRegisterSuccess();
							}
						}

						@Override
						public void onCancel() {
							if (callback != null) {
								callback.onCancel();
							}
						}

						@Override
						public void onError(Exception arg0) {
							if (callback != null) {
								callback.onError(arg0);
							}
						}
					};
			mLoginUtil.addLoginListener(new LoginUtil.LoginEventTypeListener() {
				@Override
				public void onLoginEvent(UserCenter.LoginEventType type, User user) {
					// Only login and cancel event types are routed, and any other type is dropped,
					// so the caller's onRegisterSuccess and onError are never invoked from here.
					if (type == UserCenter.LoginEventType.login) {
						handler.onLoginSuccess();
					} else if (type == UserCenter.LoginEventType.cancel) {
						handler.onCancel();
					}
				}
			});
		}
	}

	protected void logout() {
		if (mLoginUtil != null) {
			mLoginUtil.logout();
		}
	}

	public String getToken() {
		// Without a LoginUtil these getters return "" or 0.
		return mLoginUtil != null ? mLoginUtil.getToken() : "";
	}

	public String getUserName() {
		return mLoginUtil != null ? mLoginUtil.getUsername() : "";
	}

	public long getUserId() {
		return mLoginUtil != null ? mLoginUtil.getUserId() : 0;
	}

	public String getDeviceId() {
		// The presence of LoginUtil only gates this call; the id itself comes from BaseActivity.
		return  mLoginUtil != null ? BaseActivity.getDeviceId(getActivity()) : "";
	}

	private void checkUserProtocol() {
		if (getActivity() != null) {
			// The token is read once and shared by both requests, while the protocol screen's
			// extra reads it again when the check answers.
			final String token1 = getToken();
			Bundle protocolArgs = new Bundle();
			protocolArgs.putString("token", token1);
			new UserProtocolChecker(getActivity(),
					new BaseRequest.RequestCallback<Integer>() {
						@Override
						public void onResult(Loader<Integer> loader,
								Integer result) {
							// a result of 1 opens the user protocol screen
							if (getActivity() != null && result != null
									&& 1 == result.intValue()) {
								// Reached only while the fragment is still attached, since the
								// answer can arrive after it has left its activity; a null result
								// is skipped.
								Intent intent = new Intent(
										getActivity(),
										UserProtocolActivity.class);
								intent.putExtra(
										"parm_token",
										getToken());
								startActivity(intent);
							}
						}
					}).execute(protocolArgs);
			// The MAC address and device id come from BaseActivity's static helpers, read against
			// the current activity.
			final String mac = BaseActivity.getMacAddress(getActivity());
			final String deviceid = BaseActivity.getDeviceId(getActivity());
			Bundle deviceInfoArgs = new Bundle();
			deviceInfoArgs.putString("token", token1);
			deviceInfoArgs.putString("mac", mac);
			deviceInfoArgs.putString("deviceid", deviceid);
			// The report's result is ignored because its callback is empty.
			new DeviceInfoReporter(getActivity(),
					new BaseRequest.RequestCallback<Boolean>() {
						@Override
						public void onResult(Loader<Boolean> loader,
								Boolean result) {
						}
					}).execute(deviceInfoArgs);
		}
	}

}
