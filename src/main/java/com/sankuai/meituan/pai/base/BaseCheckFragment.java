/*
 * On every resume, after the base resume, passes its activity to
 * LoginRedirectHelper.redirectToLogin.
 */
package com.sankuai.meituan.pai.base;

import com.sankuai.meituan.pai.base.util.LoginRedirectHelper;

public class BaseCheckFragment extends BaseLoginFragment {
	@Override
	public void onResume() {
		super.onResume();
		LoginRedirectHelper.redirectToLogin(getActivity());
	}

}
