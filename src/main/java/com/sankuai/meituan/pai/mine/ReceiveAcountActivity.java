/*
 * Shows the user's account details (real name, mobile and the getAlipay_account value) with an
 * editable name. onCreate attaches RealNameTextWatcher to the name input and
 * SaveAccountClickListener to the save button, then passes this activity as callbacks with id 100
 * to the loader manager. The a(int, Bundle) override shows progress and returns a NetworkLoader
 * for an AccountRequest with the user's token. The a(loader, data) override keeps data only when
 * its real name is non-empty and redraws through populateAccount.
 */
package com.sankuai.meituan.pai.mine;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.aj;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.NetworkLoader;
import com.sankuai.meituan.pai.model.account.UserCenter;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.meituan.pai.model.datarequest.myaccount.Account;
import com.sankuai.meituan.pai.model.datarequest.myaccount.AccountRequest;
import com.umeng.message.PushAgent;

import roboguice.inject.InjectView;

public class ReceiveAcountActivity extends BaseActivity implements aj<Account>{

    @InjectView(R.id.account_section)
    TextView accountSection;
    @InjectView(R.id.account_mobile_text)
    TextView mobileText;
    @InjectView(R.id.account_fullname_input)
    EditText realNameInput;
    @InjectView(R.id.alipay_account_propmt)
    TextView alipayAccountText;
    @InjectView(2131296640)
    Button saveButton;

    /**
     * Null until a load returns a non-empty real name; a later result with a blank name keeps the
     * earlier account.
     */
    Account account;

    @Inject
    UserCenter userCenter;

    // Gives the listeners access to the private message lookup
    static String saveMessageFor(ReceiveAcountActivity activity, int result) {
        return activity.getSaveMessage(result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_account);
        setTitle("收款账户");

        realNameInput.addTextChangedListener(new RealNameTextWatcher(ReceiveAcountActivity.this));

        saveButton.setOnClickListener(new SaveAccountClickListener(ReceiveAcountActivity.this));
        getSupportLoaderManager().a(100, null, this);
        PushAgent.getInstance(ReceiveAcountActivity.this).onAppStart();
    }

    private void populateAccount() {
        if (account != null) {
            realNameInput.setText(account.getReal_name());
            // Puts the caret after the name, e.g. index 3 for a three-character name; within this
            // class account is only set when that name is non-empty.
            realNameInput.setSelection(account.getReal_name().length());
            mobileText.setText(account.getMobile());
            alipayAccountText.setText(account.getAlipay_account());
            accountSection.setVisibility(View.VISIBLE);
        } else {
            // No account: the fields are cleared and the account section is hidden.
            realNameInput.setText("");
            mobileText.setText("");
            alipayAccountText.setText("");
            accountSection.setVisibility(View.GONE);
        }
    }


    @Override
    public android.support.v4.a.o<Account> a(int i, Bundle bundle) {
        showProgress(R.string.loading_status_message);
        AccountRequest request = new AccountRequest(userCenter.getToken());
        return new NetworkLoader<Account>(this, request, DataSource.NET, getLoaderHandler());
    }

    @Override
    public void a(android.support.v4.a.o<Account> loader, Account data) {
        hideProgress(); // Hide progress
        // A null or empty real name counts as no data, so an account with only a mobile number is
        // not kept.
        if (data != null && !TextUtils.isEmpty(data.getReal_name())) {
            account = data;
        }

        // Redraws even when data was rejected, showing either the cleared state or the earlier
        // account.
        populateAccount();
    }

    @Override
    public void a(android.support.v4.a.o<Account> loader) {
    }

    /**
     * Maps a save result code to text: 1 to 5 pick their own message, and any other code, e.g. 0,
     * keeps the default no-changes text.
     */
    private String getSaveMessage(int result) {
        String message = "未更改任何数据";
        switch (result) {
            case 1:
                message = "用户真实姓名为空";
                break;
            case 2:
                message = "支付宝账户为空";
                break;
            case 3:
                message = "联系电话为空";
                break;
            case 4:
                message = "账户保存失败";
                break;
            case 5:
                message = "账户保存成功";
                break;
        }
        return message;
    }

    public void showSaveDialog() {
        // Integer division: an account reward of 150 shows as 1.
        String message = String.format(getResources().getString(R.string.save_account_info_success_alert), RewardSettings.getInstance().getAccountReward() / 100);
        // Not cancelable, so back presses and outside taps do not dismiss it; its button's click
        // goes to AccountSavedConfirmListener.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(getResources().getText(R.string.save_account_info_success_title))
                .setPositiveButton("确定", new AccountSavedConfirmListener(this)).setCancelable(false)
                .create();
        alertDialog.show();
    }
}
