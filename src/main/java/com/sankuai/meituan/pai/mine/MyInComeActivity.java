/*
 * Shows the user's income breakdown and a withdraw-all action. onCreate passes this activity as
 * callbacks with id 100 to the support loader manager, and the a(int, Bundle) override shows
 * progress and returns a NetworkLoader for a MoneyRequest carrying the user's token. The a(loader,
 * data) override hides progress, keeps non-null data in money and redraws through updateViews;
 * only for non-null data does it clear the status center's refresh flag and notify its listeners.
 * Each redraw with data also writes all figures to the income preferences. Clicking withdraw sends
 * logged-out users to LoginActivity and shows a confirmation dialog otherwise.
 */
package com.sankuai.meituan.pai.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.aj;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.NetworkLoader;
import com.sankuai.meituan.pai.common.util.PriceFormatter;
import com.sankuai.meituan.pai.login.LoginActivity;
import com.sankuai.meituan.pai.model.account.UserCenter;
import com.sankuai.meituan.pai.model.status.StatusCenter;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.meituan.pai.model.datarequest.myaccount.Money;
import com.sankuai.meituan.pai.model.datarequest.myaccount.MoneyRequest;
import com.umeng.message.PushAgent;

import roboguice.inject.InjectView;

public class MyInComeActivity extends BaseActivity implements aj<Money> ,View.OnClickListener{
    @InjectView(R.id.available)
    private TextView availableText;
    @InjectView(R.id.not_paid)
    private TextView notPaidText;
    @InjectView(R.id.paid)
    private TextView paidText;
    @InjectView(R.id.freez_label)
    private TextView freezeLabel;
    @InjectView(R.id.freeze)
    private TextView freezeText;

    @InjectView(R.id.paidian_label)
    private TextView paidianLabel;
    @InjectView(R.id.paijiebian_label)
    private TextView paijiebianLabel;
    @InjectView(R.id.paishangsha_label)
    private TextView paishangshaLabel;
    @InjectView(R.id.invite_label)
    private TextView inviteLabel;
    @InjectView(R.id.register_label)
    private TextView registerLabel;

    @InjectView(R.id.paidian)
    private TextView paidianText;
    @InjectView(R.id.paijiebian)
    private TextView paijiebianText;
    @InjectView(R.id.paishangsha)
    private TextView paishangshaText;
    @InjectView(R.id.invite)
    private TextView inviteText;
    @InjectView(R.id.register)
    private TextView registerText;

    @InjectView(R.id.widthdraw)
    Button withdrawButton;

    @Inject
    UserCenter userCenter;
    @Inject
    @Named("status_center")
    private StatusCenter statusCenter;

    @Inject
    @Named("income")
    private SharedPreferences incomePreferences;

    /**
     * Last non-null loader result. It is null until the first one arrives, and a later null result
     * keeps the earlier value instead of clearing it.
     */
    private Money money;

    // Gives the dialog listeners access to the private message lookup
    static String withdrawMessageFor(MyInComeActivity activity, Integer result) {
        return activity.getWithdrawMessage(result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_income);
        setTitle("我的收入");
        // Load initial data
        getSupportLoaderManager().a(100, null, this);
        // Calls the push agent's onAppStart each time this activity is created.
        PushAgent.getInstance(MyInComeActivity.this).onAppStart();
    }

    @Override
    public android.support.v4.a.o<Money> a(int i, Bundle bundle) {
        // The progress shown here is hidden in the a(loader, data) override, which runs for null
        // and non-null data alike.
        showProgress(R.string.loading_status_message);
        // The token is read when the loader is created, so the request uses whatever token the
        // user center holds at that moment.
        MoneyRequest request = new MoneyRequest(userCenter.getToken());
        return new NetworkLoader<Money>(this, request, DataSource.NET, getLoaderHandler());
    }

    @Override
    public void a(android.support.v4.a.o<Money> loader, Money data) {
        hideProgress(); // Hide progress

        // A null result leaves the earlier money in place, so the screen keeps the last figures.
        if (data != null) {
            money = data;
        }

        // Runs even for null data, so with no earlier result the 0.00 placeholders appear.
        updateViews();

        // The refresh flag and listener notice follow only real data; a null result leaves the
        // status center untouched.
        if (data != null) {
            statusCenter.setNeedRefresh(false);
            statusCenter.notifyListeners();
        }

    }

    /**
     * Fills every view from money, or from fixed 0.00 placeholders when nothing has loaded. With
     * data, each of the five component rows (paidian, paijiebian, paishangsha, invite, register)
     * shows its text and label when the value is non-zero and hides both at zero.
     */
    private void updateViews() {
        if (money != null) {
            // Saved on every redraw with data, before any view is touched.
            saveMoney(money);
            
            availableText.setText(PriceFormatter.format(money.getAvailable()) + "元");
            notPaidText.setText(PriceFormatter.format(money.getNotPaid()) + "元");
            paidText.setText(PriceFormatter.format(money.getPaid()) + "元");

            // Inclusive threshold: available 500 enables withdrawal, 499 disables it.
            if (money.getAvailable() >= 500) {
                withdrawButton.setEnabled(true);
            } else {
                withdrawButton.setEnabled(false);
            }

            int freeze = money.getFreeze();
            // Freeze needs a positive value, so 0 or -10 hide the row. The component rows below
            // test != 0, so -10 there is shown.
            if (freeze > 0) {
                freezeLabel.setVisibility(View.VISIBLE);
                freezeText.setVisibility(View.VISIBLE);
                freezeText.setText(PriceFormatter.format(freeze) + "元");
            } else {
                freezeLabel.setVisibility(View.GONE);
                freezeText.setVisibility(View.GONE);
            }

            int paidian = money.getPaidian();
            if (paidian != 0) {
                paidianText.setVisibility(View.VISIBLE);
                paidianLabel.setVisibility(View.VISIBLE);
                paidianText.setText(PriceFormatter.format(paidian) + "元");
            } else {
                hidePaidian();
            }

            int paijiebian = money.getPaijiebian();
            if (paijiebian != 0) {
                paijiebianText.setVisibility(View.VISIBLE);
                paijiebianLabel.setVisibility(View.VISIBLE);
                paijiebianText.setText(PriceFormatter.format(paijiebian) + "元");
            } else {
                hidePaijiebian();
            }

            int paishangsha = money.getPaishangsha();
            if (paishangsha != 0) {
                paishangshaText.setVisibility(View.VISIBLE);
                paishangshaLabel.setVisibility(View.VISIBLE);
                paishangshaText.setText(PriceFormatter.format(paishangsha) + "元");
            } else {
                hidePaishangsha();
            }

            int invite = money.getInvite();
            if (money.getInvite() != 0) {
                inviteText.setVisibility(View.VISIBLE);
                inviteLabel.setVisibility(View.VISIBLE);
                inviteText.setText(PriceFormatter.format(invite) + "元");
            } else {
                hideInvite();
            }

            int register = money.getRegister();
            if (money.getRegister() != 0) {
                registerText.setVisibility(View.VISIBLE);
                registerLabel.setVisibility(View.VISIBLE);
                registerText.setText(PriceFormatter.format(register) + "元");
            } else {
                hideRegister();
            }
        } else {
            // Placeholder branch: freeze is hidden, but the component rows only get text and keep
            // whatever visibility they already had.
            availableText.setText("0.00元");
            notPaidText.setText("0.00元");
            paidText.setText("0.00元");
            withdrawButton.setEnabled(false);
            freezeLabel.setVisibility(View.GONE);
            freezeText.setVisibility(View.GONE);
            paidianText.setText("0.00元");
            paijiebianText.setText("0.00元");
            paishangshaText.setText("0.00元");
            inviteText.setText("0.00元");
            registerText.setText("0.00元");
        }

        // Attached on each redraw; setting the same listener again simply replaces it.
        withdrawButton.setOnClickListener(this);
    }

    @Override
    public void a(android.support.v4.a.o<Money> loader) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.widthdraw:
                // Logged-out users go to LoginActivity and see no dialog.
                if (userCenter.isLogin() == false) {
                    startActivity(new Intent(MyInComeActivity.this, LoginActivity.class));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("您确认要提现吗？");
                    builder.setTitle("全部提现");
                    builder.setPositiveButton("确认", new WithdrawConfirmListener(this));

                    builder.setNegativeButton("取消", new WithdrawCancelListener(this));
                   builder.create().show();
               }              
                break;
            default:
                break;
        }
    }

    /**
     * Maps a withdraw result code to user text. Codes 0, 1, 8, 11 and 15 pick their own message;
     * null or any other code, e.g. 3, falls back to the same failure text as code 1.
     */
    private String getWithdrawMessage(Integer result) {
        String message = "操作失败，请重新提现";
        if (result != null) {
            switch (result) {
                case 0:
                    message = "提现成功，请注意查收";
                    break;
                case 1:
                    message = "操作失败，请重新提现";
                    break;
                case 8:
                    message = "总金额未满5元，继续加油吧";
                    break;
                case 11:
                    message = "您还未填写收款账户，请先填写";
                    break;
                case 15:
                    message = "一周只能提现一次";
                    break;
            }
        }
        return message;
    }

    private void hidePaidian() {
        paidianText.setVisibility(View.GONE);
        paidianLabel.setVisibility(View.GONE);
    }

    private void hidePaijiebian() {
        paijiebianText.setVisibility(View.GONE);
        paijiebianLabel.setVisibility(View.GONE);
    }

    private void hidePaishangsha() {
        paishangshaText.setVisibility(View.GONE);
        paishangshaLabel.setVisibility(View.GONE);
    }

    private void hideInvite() {
        inviteText.setVisibility(View.GONE);
        inviteLabel.setVisibility(View.GONE);
    }

    private void hideRegister() {
        registerText.setVisibility(View.GONE);
        registerLabel.setVisibility(View.GONE);
    }

    /**
     * Overwrites the nine income keys with the figures in money; commit writes synchronously on
     * the calling thread.
     */
    public void saveMoney(Money money){
    	SharedPreferences.Editor editor = incomePreferences.edit();
    	
    	editor.putInt("paid", money.getPaid());
    	editor.putInt("notPaid", money.getNotPaid());
    	editor.putInt("available", money.getAvailable());
    	editor.putInt("freeze", money.getFreeze());
    	editor.putInt("paidian", money.getPaidian());
    	editor.putInt("paijiebian", money.getPaijiebian());
    	editor.putInt("paishangsha", money.getPaishangsha());
    	editor.putInt("invite", money.getInvite());
    	editor.putInt("register", money.getRegister());
    	editor.commit();
    }
    
}
