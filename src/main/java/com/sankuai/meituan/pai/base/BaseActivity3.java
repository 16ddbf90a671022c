package com.sankuai.meituan.pai.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.login.LoginUtil;

/**
 * Base of the screens that carry their own title bar: a toolbar above the screen's layout that
 * shows the screen's title and goes back, in place of the window's action bar. It also gives a
 * loading dialog with a message, the signed-in user's token, name, avatar and id, and a tag for
 * the screen's requests.
 */
public class BaseActivity3 extends BaseActivity {

	@Override
	protected boolean shouldShowTitleBar() {
		return false;
	}

	/** The screen's layout goes below the base's toolbar, which shows the title and goes back. */
	@Override
	public void setContentView(int layoutResID) {
		ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_base3, null);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) root.findViewById(R.id.base_content), true);
		Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
		toolbar.setTitle(getTitle());
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		super.setContentView(root);
	}

	/** The title goes to the toolbar too; a screen may also set the toolbar's title itself. */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (getToolbar() != null) {
			getToolbar().setTitle(title);
		}
	}

	/** A screen that takes the back press itself answers true; otherwise back closes the screen. */
	public boolean handleBackPress() {
		return false;
	}

	@Override
	public void onBackPressed() {
		if (!handleBackPress()) {
			super.onBackPressed();
		}
	}

	public View getTitleBarView() {
		return getToolbar();
	}

	public void setTitleBarEnabled(boolean enabled) {
		getTitleBarView().setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/** Like showLoadingDialog, with the given message; a dialog already showing takes the message. */
	protected void showProgressDialog(int messageId) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(getString(messageId));
		} else {
			progressDialog = ProgressDialog.show(this, "", getString(messageId));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

	protected void dismissProgressDialog() {
		hideLoadingDialog();
	}

	protected void hideProgressDialog() {
		hideLoadingDialog();
	}

	protected void showLoading(int messageId) {
		showProgressDialog(messageId);
	}

	protected void hideLoading() {
		hideLoadingDialog();
	}

	public String getToken() {
		return LoginUtil.getInstance(this).getToken();
	}

	public String getUserToken() {
		return getToken();
	}

	public String getUserName() {
		return LoginUtil.getInstance(this).getUsername();
	}

	public String getAvatarUrl() {
		return LoginUtil.getInstance(this).getAvatarUrl();
	}

	public long getUserId(Context context) {
		return LoginUtil.getInstance(context).getUserId();
	}

	/** Names this screen's requests. */
	protected String getRequestTag() {
		return getClass().getName();
	}
}
