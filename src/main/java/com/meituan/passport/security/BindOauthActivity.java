/*
 * Shows and changes which of three third-party sign-in types ("weixin", "tencent", "sina") are
 * linked to the signed-in account, starting from a BindInfo passed in the launching intent. A tap
 * on a linked row asks whether to unlink it and then sends an unbind request. A tap on an unlinked
 * row launches the auth intent from the OAuth center; its result is parsed and sent as a bind
 * request. Both requests run through RequestBuilder with callbacks that read the shared fields
 * token, oAuthResult, confirmMode and pendingUnbindType, then patch bindInfo in place and redraw
 * the rows.
 */
package com.meituan.passport.security;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.passport.BaseActivity;
import com.meituan.passport.R;
import com.meituan.passport.UserCenter;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.config.RestConfig;
import com.meituan.passport.dialogs.ProgressDialogFragment;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.BindInfo;
import com.meituan.passport.pojo.BindStatus;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.request.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class BindOauthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to tell the auth flow's result apart from any
     * other result.
     */
    public static final int REQ_SSO_AUTH = 0;

    private UserCenter userManager;
    /**
     * Local copy of the link states; the success callbacks flip its isBinded flags and
     * refreshBindStatus redraws from it, so the screen reflects changes without fetching the data
     * again.
     */
    private BindInfo bindInfo;
    /**
     * Session token sent with both bind and unbind requests; it stays null when no user is signed
     * in at creation time.
     */
    private String token;
    /**
     * Result of the latest auth flow, kept so that a confirmed retry can resend the same
     * credentials.
     */
    private OAuthResult oAuthResult;
    private AccountApi openApi;

    /**
     * Value sent as the "confirm" parameter: 0 on the first bind attempt, 1 after the user agrees
     * to take over an account that is bound elsewhere.
     */
    private int confirmMode;

    private TextView wechatStatusText;
    private TextView qqStatusText;
    private TextView sinaStatusText;

    private ImageView wechatIcon;
    private ImageView qqIcon;
    private ImageView sinaIcon;

    /**
     * Type that the unbind dialog and unbind request refer to; onClick sets it only when the
     * tapped row is linked, and it is read later when the dialog button fires.
     */
    private String pendingUnbindType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_activity_bind_oauth);

        this.bindInfo = (BindInfo) getIntent().getSerializableExtra("bind_info");
        this.openApi = AccountApiFactory.getInstance().create();

        // Without link data there is nothing to show, so the screen closes before any view is set
        // up.
        if (bindInfo == null) {
            finish();
            return;
        }

        userManager = UserCenter.getInstance(this);

        if (userManager.getUser() != null) {
            token = userManager.getUser().token;
        }

        initViews();
    }

    private void initViews() {
        wechatStatusText = (TextView) findViewById(R.id.bind_wechat_status);
        qqStatusText = (TextView) findViewById(R.id.bind_qq_status);
        sinaStatusText = (TextView) findViewById(R.id.bind_sina_status);

        wechatIcon = (ImageView) findViewById(R.id.bind_wechat_icon);
        qqIcon = (ImageView) findViewById(R.id.bind_qq_icon);
        sinaIcon = (ImageView) findViewById(R.id.bind_sina_icon);

        findViewById(R.id.passport_bind_wechat).setOnClickListener(this);
        findViewById(R.id.bind_qq).setOnClickListener(this);
        findViewById(R.id.bind_sina).setOnClickListener(this);

        refreshBindStatus(bindInfo);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A row counts as linked only when its entry exists and isBinded is exactly 1; a null entry or
     * any other value shows the disabled icon and the unlinked text.
     */
    private void refreshBindStatus(BindInfo bindInfo) {
        if (bindInfo.weixin != null && bindInfo.weixin.isBinded == 1) {
            wechatIcon.setImageResource(R.drawable.passport_ic_wechat);
            wechatStatusText.setText(R.string.passport_bind_oauth_binded);
        } else {
            wechatIcon.setImageResource(R.drawable.passport_ic_wechat_disabled);
            wechatStatusText.setText(R.string.passport_bind_oauth_unbind);
        }

        if (bindInfo.sina != null && bindInfo.sina.isBinded == 1) {
            sinaIcon.setImageResource(R.drawable.passport_ic_weibo);
            sinaStatusText.setText(R.string.passport_bind_oauth_binded);
        } else {
            sinaIcon.setImageResource(R.drawable.passport_ic_weibo_disabled);
            sinaStatusText.setText(R.string.passport_bind_oauth_unbind);
        }

        if (bindInfo.tencent != null && bindInfo.tencent.isBinded == 1) {
            qqIcon.setImageResource(R.drawable.passport_ic_qq);
            qqStatusText.setText(R.string.passport_bind_oauth_binded);
        } else {
            qqIcon.setImageResource(R.drawable.passport_ic_qq_disabled);
            qqStatusText.setText(R.string.passport_bind_oauth_unbind);
        }

    }

    @Override
    public void onClick(View view) {
        final String type;
        final boolean isBinded;
        // Maps the tapped row to its type string; any id that is not the "sina" or "tencent" row
        // falls through to "weixin".
        int id = view.getId();
        if (id == R.id.bind_sina) {
            type = "sina";
            if (bindInfo.sina != null && bindInfo.sina.isBinded == 1) {
                isBinded = true;
                pendingUnbindType = "sina";
            } else {
                isBinded = false;
            }
        } else if (id == R.id.bind_qq) {
            type = "tencent";
            if (bindInfo.tencent != null && bindInfo.tencent.isBinded == 1) {
                isBinded = true;
                pendingUnbindType = "tencent";
            } else {
                isBinded = false;
            }
        } else {
            type = "weixin";
            if (bindInfo.weixin != null && bindInfo.weixin.isBinded == 1) {
                isBinded = true;
                pendingUnbindType = "weixin";
            } else {
                isBinded = false;
            }
        }
        // Linked rows go to the unlink dialog and unlinked rows start the provider's auth screen;
        // if the OAuth center returns a null intent, the tap does nothing.
        if (isBinded) {
            showUnbindDialog();
        } else {
            Intent intent = RestConfig.getInstance().getOAuthCenter().getAuthIntent(type);
            if (intent != null) {
                startActivityForResult(intent, REQ_SSO_AUTH);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or unrelated results are ignored, and a null parse result also stops here
        // without showing the progress dialog.
        if (requestCode == REQ_SSO_AUTH && resultCode == RESULT_OK) {
            oAuthResult = RestConfig.getInstance().getOAuthCenter().parseResult(data);
            if (oAuthResult != null) {
                ProgressDialogFragment.show(getSupportFragmentManager(), R.string.passport_loading);
                // A fresh auth always starts unconfirmed, so a 1 left over from an earlier
                // takeover is not reused.
                confirmMode = 0;
                RequestBuilder.create(bindCallback).execute();
            }
        }
    }

    /**
     * Asks whether to bind to the current account anyway: the positive button resends the bind
     * with confirmMode 1, and the negative button only closes the dialog.
     */
    private void showErrorDialog(String message) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.passport_bind_current_account), this::onBindAccountConfirmed);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.passport_bind_cancel), BindOauthActivity::onBindAccountCancelled);
        dialog.show();
    }

    /**
     * Builds and handles the bind request from fields set before execute, so onActivityResult and
     * onBindAccountConfirmed must set oAuthResult and confirmMode first.
     */
    private RequestBuilder.RequestCallback<BindStatus> bindCallback = new RequestBuilder.RequestCallback<BindStatus>() {
        @Override
        public Observable<BindStatus> createLoginObservable() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("type", oAuthResult.type);
            params.put("accesstoken", oAuthResult.token);
            // Only the "weixin" type also sends an openid.
            if ("weixin".equals(oAuthResult.type)) {
                params.put("openid", oAuthResult.openid);
            }
            // Sent as text, so confirmMode 1 becomes "1".
            params.put("confirm", String.valueOf(confirmMode));
            return openApi.bind(params);
        }

        @Override
        public void onLoginStart() {
        }

        public void onComplete() {
            ProgressDialogFragment.dismiss(getSupportFragmentManager());
        }

        @Override
        public void onLoginSuccess(BindStatus result) {
            ProgressDialogFragment.dismiss(getSupportFragmentManager());
            Toast.makeText(BindOauthActivity.this, R.string.passport_bind_toast_success, Toast.LENGTH_SHORT).show();

            // A first-time link may have no entry for the type, so one is created before isBinded
            // is set to 1; an unknown type changes nothing, but the rows are still redrawn.
            if (TextUtils.equals(oAuthResult.type, "tencent")) {
                if (bindInfo.tencent == null) {
                    bindInfo.tencent = new BindInfo.Item();
                }
                bindInfo.tencent.isBinded = 1;
            } else if (TextUtils.equals(oAuthResult.type, "weixin")) {
                if (bindInfo.weixin == null) {
                    bindInfo.weixin = new BindInfo.Item();
                }
                bindInfo.weixin.isBinded = 1;
            } else if (TextUtils.equals(oAuthResult.type, "sina")) {
                if (bindInfo.sina == null) {
                    bindInfo.sina = new BindInfo.Item();
                }
                bindInfo.sina.isBinded = 1;
            }
            refreshBindStatus(bindInfo);
        }

        @Override
        public void onLoginError(Throwable e) {
            ProgressDialogFragment.dismiss(getSupportFragmentManager());
            // Errors that are not ApiException only dismiss the progress dialog, and an
            // ApiException with an empty message shows nothing either.
            if (e instanceof ApiException) {
                final int code = ((ApiException) e).code;
                // this code means the account is already bound elsewhere; ask whether to bind it to the current account
                if (code == 101147) {
                    showErrorDialog(e.getMessage());
                } else if (!TextUtils.isEmpty(e.getMessage())) {
                    Toast.makeText(BindOauthActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Unbinds whatever type pendingUnbindType held at the last tap on a linked row.
     */
    private RequestBuilder.RequestCallback<Result> unbindCallback = new RequestBuilder.RequestCallback<Result>() {

        @Override
        public Observable<Result> createLoginObservable() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("type", pendingUnbindType);
            return openApi.unbind(params);
        }

        @Override
        public void onLoginStart() {
        }

        public void onComplete() {
            ProgressDialogFragment.dismiss(getSupportFragmentManager());
        }

        @Override
        public void onLoginSuccess(Result result) {
            ProgressDialogFragment.dismiss(getSupportFragmentManager());

            Toast.makeText(BindOauthActivity.this, getString(R.string.passport_unbind_finish), Toast.LENGTH_SHORT).show();
            // The entry is read without a null check because onClick set pendingUnbindType only
            // after finding that entry present and bound.
            if (TextUtils.equals(pendingUnbindType, "tencent")) {
                bindInfo.tencent.isBinded = 0;
            } else if (TextUtils.equals(pendingUnbindType, "weixin")) {
                bindInfo.weixin.isBinded = 0;
            } else if (TextUtils.equals(pendingUnbindType, "sina")) {
                bindInfo.sina.isBinded = 0;
            }
            refreshBindStatus(bindInfo);
        }

        @Override
        public void onLoginError(Throwable e) {
            ProgressDialogFragment.dismiss(getSupportFragmentManager());
            // Only ApiException errors show their message; other failures just close the progress
            // dialog.
            if (e instanceof ApiException) {
                Toast.makeText(BindOauthActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Sends the same bind request as the first attempt, reusing the stored oAuthResult, but with
     * confirm set to 1.
     */
    final void onBindAccountConfirmed(DialogInterface dialog, int which) {
        ProgressDialogFragment.show(getSupportFragmentManager(), R.string.passport_loading);
        confirmMode = 1;
        RequestBuilder.create(bindCallback).execute();
    }

    static void onBindAccountCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Returns an empty string for any type other than the three known ones, including null.
     */
    private String getProviderName(String type) {
        String name = "";
        if (TextUtils.equals(type, "tencent")) {
            name = getString(R.string.passport_bind_oauth_qq);
        } else if (TextUtils.equals(type, "weixin")) {
            name = getString(R.string.passport_bind_oauth_wechat);
        } else if (TextUtils.equals(type, "sina")) {
            name = getString(R.string.passport_bind_oauth_sina);
        }
        return name;
    }

    private void showUnbindDialog() {

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The provider's display name fills the placeholder in the confirmation message.
        dialog.setMessage(getString(R.string.passport_unbind_account, getProviderName(pendingUnbindType)));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.passport_unbind_confirm), this::onUnbindConfirmed);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.passport_unbind_cancel), BindOauthActivity::onUnbindCancelled);

        dialog.show();
    }

    /**
     * Sends the unbind for pendingUnbindType and keeps the progress dialog up until a callback
     * dismisses it.
     */
    final void onUnbindConfirmed(DialogInterface dialog, int which) {
        ProgressDialogFragment.show(getSupportFragmentManager(), R.string.passport_loading);
        RequestBuilder.create(unbindCallback).execute();
    }

    static void onUnbindCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
