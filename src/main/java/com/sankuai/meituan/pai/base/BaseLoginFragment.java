package com.sankuai.meituan.pai.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.google.inject.Inject;
import com.sankuai.meituan.pai.base.api.ApiCallbacks;
import com.sankuai.meituan.pai.base.userprotocol.DeviceInfoReporter;
import com.sankuai.meituan.pai.base.userprotocol.UserProtocolChecker;
import com.sankuai.meituan.pai.base.userprotocol.UserProtocolActivity;
import com.sankuai.meituan.pai.common.device.DeviceInfo;
import com.sankuai.meituan.pai.login.LoginManager;

public class BaseLoginFragment extends BaseFragment {

	@Inject
	protected LoginManager mLoginUtil;

	/**
	 * False when no LoginManager was injected.
	 */
	protected boolean isLoggedIn() {
		return mLoginUtil != null && mLoginUtil.isLoggedIn();
	}

	protected void loginWithCallback(final LoginManager.LoginCallback callback) {
		// When detached or without a LoginManager, nothing happens and no callback fires. The host
		// activity must be a BaseActivity3 or the cast throws.
		if (getActivity() != null && mLoginUtil != null) {
			mLoginUtil.login((BaseActivity3) getActivity(),
					new LoginManager.LoginCallback() {

						@Override
						public void onLoginSuccess() {
							// Only a plain login runs the protocol check, not a registration. It
							// starts before the caller's success callback.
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
					});
		}
	}

	protected void logout() {
		if (mLoginUtil != null) {
			mLoginUtil.logout();
		}
	}

	public String getToken() {
		// Without a LoginManager these getters return "" or 0.
		return mLoginUtil != null ? mLoginUtil.getToken() : "";
	}

	public String getUserName() {
		return mLoginUtil != null ? mLoginUtil.getUserName() : "";
	}

	public long getUserId() {
		return mLoginUtil != null ? mLoginUtil.getUserId() : 0;
	}

	public String getDeviceId() {
		return  mLoginUtil != null ? mLoginUtil.getDeviceId() : "";
	}

	private void checkUserProtocol() {
		if (getActivity() != null) {
			// Both requests share this token, but the intent below reads the token again when the
			// result arrives.
			final String token1 = getToken();
			Bundle tempB = new Bundle();
			tempB.putString("token", token1);
			new UserProtocolChecker(getActivity(),
					new ApiCallbacks.RequestCallback<Integer>() {
						@Override
						public void onResult(Loader<Integer> loader,
								Integer result) {
							// a result of 1 opens the user protocol screen
							if (getActivity() != null && result != null
									&& 1 == result.intValue()) {
								Intent intent = new Intent(
										getActivity(),
										UserProtocolActivity.class);
								intent.putExtra(
										"parm_token",
										getToken());
								startActivity(intent);
							}
						}
					}).execute(tempB);
			final String mac = DeviceInfo.mac;
			final String deviceid = DeviceInfo.deviceId;
			Bundle temp2 = new Bundle();
			temp2.putString("token", token1);
			temp2.putString("mac", mac);
			temp2.putString("deviceid", deviceid);
			new DeviceInfoReporter(getActivity(),
					new ApiCallbacks.RequestCallback<Boolean>() {
						@Override
						public void onResult(Loader<Boolean> loader,
								Boolean result) {
						}
					}).execute(temp2);
		}
	}

}
