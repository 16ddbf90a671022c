/*
 * Shows the withdrawable balance, total income, a recent-income chart and the bank card status,
 * and drives the withdrawal flow. Income data is reloaded in onResume and after a successful
 * withdrawal. The load callback stores the result in incomeInfo, feeds the chart fragment, and
 * sets the withdraw button's text and enabled state from the card, real-name and cash statuses.
 * onClick reads the same incomeInfo to choose bank binding, bank details, real-name authentication
 * or the confirmation dialog, so the two switches must stay consistent.
 */
package com.sankuai.meituan.pai.mine.income.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.g_2;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.common.util.MoneyFormatter;
import com.sankuai.meituan.pai.mine.bank.BankInfoDetailActivity;
import com.sankuai.meituan.pai.mine.bank.BankInfoNewOrReplace;
import com.sankuai.meituan.pai.mine.bank.api.BankExchangeApi;
import com.sankuai.meituan.pai.mine.income.data.IncomeInfo;
import com.sankuai.meituan.pai.mine.income.data.IncomeInfoApi;
import com.sankuai.meituan.pai.mine.userauth.ui.RealNameAuthActivity;
import com.sankuai.meituan.pai.model.ApiConfig;
import com.sankuai.meituan.pai.model.datarequest.income.model.GetCashAccountInfo;
import com.sankuai.meituan.pai.network.api.model.BankExchange;
import com.sankuai.meituan.pai.network.api.model.TaxInfo;
import com.sankuai.meituan.pai.setting.AboutUsWebViewActivity;

public class MyIncomeActivity extends BaseActivity3 implements View.OnClickListener {

    private TextView titleView;
    private TextView amountView;
    private TextView hintView;
    private TextView totalIncomeView;

    private TextView bankStatusView;
    private Button withdrawButton;

    private LineChartFragment chartFragment;
    /**
     * Latest fetch result, shared by the load callback and onClick. It is null until a fetch
     * returns non-null data, and the click handlers return early while it is null.
     */
    private IncomeInfo incomeInfo;


    /**
     * Returns null for a null context instead of throwing.
     */
    public static Intent newIntent(Context context) {
        return context == null ? null :
                new Intent(context, MyIncomeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_income);
        // bindViews must run before any fetch callback writes to the views. The first fetch starts
        // in onResume, which runs after onCreate.
        setupToolbar();
        bindViews();
        setupChartFragment();
    }

    private void setupToolbar() {
        setTitle("我的收入");

        getToolbar().a(R.menu.menu_single_item);

        final MenuItem action_item = getToolbar().getMenu().findItem(R.id.action_item);
        action_item.setTitle("提现明细");

        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only action_item is reported as consumed; any other item is left unhandled here.
                boolean consumed = false;

                switch (menuItem.getItemId()) {
                    case R.id.action_item: {
                        consumed = true;
                        Intent intent = new Intent(MyIncomeActivity.this, GetCashRecordActivity.class);
                        startActivity(intent);
                        break;
                    }
                }

                return consumed;
            }
        });
    }

    private void setupChartFragment() {
        chartFragment = (LineChartFragment) getSupportFragmentManager().a("mLineChartFragment");

        if (chartFragment == null) {
            chartFragment = new LineChartFragment();
            getSupportFragmentManager().a()
                    .a(R.id.line_chart_continer, chartFragment, "mLineChartFragment")
                    .b();

        } else {
            getSupportFragmentManager().a().c(chartFragment).c();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the balance and button state when the user comes
        // back from the bank, real-name or record screens.
        loadIncomeInfo();
    }

    private void loadIncomeInfo() {
        showProgressDialog(R.string.loading);
        IncomeInfoApi.fetch(MyIncomeActivity.this, getRequestTag(), new IncomeInfoApi.IncomeInfoCallback() {
            @Override
            public void onSuccess(IncomeInfo incomeInfo) {
                dismissProgressDialog();
                // Stored before the null check, so a null result also clears the earlier data and
                // makes later clicks return early.
                MyIncomeActivity.this.incomeInfo = incomeInfo;

                if (incomeInfo == null) return;

                // Guarded so a missing fragment only skips the chart update.
                if (chartFragment != null) {
                    chartFragment.setRecentIncomes(incomeInfo.getRecentIncomes());
                }

                titleView.setText(incomeInfo.getTitle());
                amountView.setText(MoneyFormatter.format(incomeInfo.getAmount()) + "元");
                // An empty hint is cleared and hidden so a hint from an earlier load does not
                // linger.
                if (!TextUtils.isEmpty(incomeInfo.getHint())) {
                    hintView.setText(incomeInfo.getHint());
                    hintView.setVisibility(View.VISIBLE);
                } else {
                    hintView.setText("");
                    hintView.setVisibility(View.GONE);
                }
                totalIncomeView.setText(MoneyFormatter.format(incomeInfo.getTotalIncome()));


                // With no bank account, the button offers binding, and onClick then opens
                // BankInfoNewOrReplace.
                GetCashAccountInfo accountInfo = MyIncomeActivity.this.incomeInfo.getBankAccount();
                if (accountInfo == null) {
                    withdrawButton.setText("立即绑定账户提现");
                    withdrawButton.setEnabled(true);
                    bankStatusView.setText("未绑定银行卡");
                } else {
                    // Bank card status: 1 verifying, 2 bound, 3 binding failed
                    switch (accountInfo.getStatus()) {
                        // Disabled while the card is being verified, so onClick never receives
                        // a click for status 1.
                        case 1:
                            withdrawButton.setText("全部提现");
                            withdrawButton.setEnabled(false);
                            bankStatusView.setText("银行卡验证中");
                            break;
                        // A bound card enables withdrawal only with real-name status 2 and cash
                        // status 1. Real-name status 1 disables the button, and -1, 0 and 3 enable
                        // it for the authentication path. Any other combination leaves it
                        // disabled.
                        case 2:

                            int type = MyIncomeActivity.this.incomeInfo.getRealNameStatus();
                            if (-1 == type ||
                                    3 == type ||
                                    0 == type) {
                                withdrawButton.setText("实名认证提现");
                                withdrawButton.setEnabled(true);

                            } else if (1 == type) {
                                withdrawButton.setText("实名认证中");
                                withdrawButton.setEnabled(false);

                            } else if (2 == type &&
                                    incomeInfo.getCashStatus() == 1) {
                                withdrawButton.setText("全部提现");
                                withdrawButton.setEnabled(true);

                            } else {
                                withdrawButton.setText("全部提现");
                                withdrawButton.setEnabled(false);
                            }

                            bankStatusView.setText("已绑定银行卡");
                            break;
                        // A failed binding enables the button, and onClick's case 3 sends it to
                        // BankInfoDetailActivity rather than the new-card screen.
                        case 3:
                            withdrawButton.setText("立即绑定账户提现");
                            withdrawButton.setEnabled(true);
                            bankStatusView.setText("银行卡绑定失败");
                            break;
                        // Any other status is shown like an unbound card, and onClick's default
                        // branch likewise opens BankInfoNewOrReplace.
                        default:
                            withdrawButton.setText("立即绑定账户提现");
                            withdrawButton.setEnabled(true);
                            bankStatusView.setText("未绑定银行卡");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Each tappable view uses this activity as its listener, so onClick dispatches by view id.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.get_cash_title);
        amountView = (TextView) findViewById(R.id.get_cash_amount);
        hintView = (TextView) findViewById(R.id.get_cash_hint);

        totalIncomeView = (TextView) findViewById(R.id.total_income_history);
        findViewById(R.id.incom_history_total).setOnClickListener(this);

        bankStatusView = (TextView) findViewById(R.id.pay_account_status);
        findViewById(R.id.pay_account_bind).setOnClickListener(this);

        findViewById(R.id.show_get_cash_desc).setOnClickListener(this);

        withdrawButton = (Button) findViewById(R.id.btn_get_cash);
        withdrawButton.setOnClickListener(this);
    }


    /**
     * Builds the confirmation dialog from the given data. It shows the amount, the bank name with
     * its last digits and icon, and a tax notice when tax applies.
     */
    private void showWithdrawDialog(IncomeInfo incomeInfo) {

        final AlertDialog dialog = new AlertDialog.Builder(MyIncomeActivity.this).create();

        LayoutInflater inflater = dialog.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_get_cash, null);

        ((TextView) view.findViewById(R.id.get_cash_money)).setText(MoneyFormatter.format(incomeInfo.getAmount()) + "元");

        final ImageView payIcon = (ImageView) view.findViewById(R.id.pay_icon);
        final TextView payAccount = (TextView) view.findViewById(R.id.pay_account);
        final GetCashAccountInfo accountInfo = incomeInfo.getBankAccount();
        // With a null account, the icon and account text keep their layout defaults.
        if (accountInfo != null) {
            String account = accountInfo.getBankName() + "(" + accountInfo.getLastNo() + ")";
            if (!TextUtils.isEmpty(accountInfo.getIconURL())) {
                g_2.a(this).a(accountInfo.getIconURL()).a(payIcon);
            }
            payAccount.setText(account);
        }

        dialog.setView(view);
        // Touching outside does not close it; the cancel button and the back key both go through
        // cancel, which re-enables the withdraw button.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Disabled while the dialog is visible so another tap cannot open a second dialog.
                withdrawButton.setEnabled(false);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                withdrawButton.setEnabled(true);
            }
        });

        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });

        view.findViewById(R.id.btn_get_cash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    // dismiss does not trigger the cancel listener, so the withdraw button stays
                    // disabled while the request runs. onError re-enables it, and success resets
                    // it through loadIncomeInfo.
                    dialog.dismiss();

                    // If the account is missing, the dialog only closes and no request is sent.
                    if (accountInfo != null) {

                        showProgressDialog(R.string.loading);

                        BankExchange bankExchange = new BankExchange();
                        // The request carries only the card id of the account shown in the dialog.
                        bankExchange.setCardId(accountInfo.getCardId());

                        BankExchangeApi api = new BankExchangeApi();
                        api.submit(MyIncomeActivity.this, bankExchange, new ResultCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                dismissProgressDialog();
                                // Reloading refreshes the balance and recomputes the withdraw
                                // button state, which was disabled when the dialog opened.
                                loadIncomeInfo();
                                Toast.makeText(MyIncomeActivity.this, "提现申请提交成功，提现进度请在提现明细中查看", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError() {
                                dismissProgressDialog();
                                withdrawButton.setEnabled(true);
                            }
                        });
                    }
                }
            }
        });

        TextView taxView = (TextView) view.findViewById(R.id.tv_tax);
        TaxInfo taxInfo = incomeInfo.getTaxInfo();
        // The notice is hidden when tax info is absent or tax is not needed.
        if (taxInfo != null && taxInfo.isNeedTax()) {
            taxView.setText("本月提现金额已达到征税标准，示例平台将代扣 ¥" + MoneyFormatter.format(taxInfo.getTax()) + " 个税");
            taxView.setVisibility(View.VISIBLE);
        } else {
            taxView.setVisibility(View.GONE);
        }

        // Skipped while the activity is finishing, so no dialog is shown on a window that is going
        // away.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;

        Intent intent = null;

        switch (v.getId()) {
            case R.id.incom_history_total:
                intent = new Intent(this, IncomePercentActivity.class);
                startActivity(intent);
                break;

            case R.id.pay_account_bind: {
                // Before a load has returned data, the bank row does nothing.
                if (incomeInfo == null) return;
                GetCashAccountInfo accountInfo = incomeInfo.getBankAccount();
                if (accountInfo == null) {
                    intent = BankInfoNewOrReplace.newIntent(MyIncomeActivity.this);
                    startActivity(intent);
                    break;
                }

                // Statuses 1, 2 and 3 open the card details, while no account or any other status
                // opens BankInfoNewOrReplace.
                int status = accountInfo.getStatus();

                if (status == 1 ||
                        status == 3 ||
                        status == 2) {
                    intent = BankInfoDetailActivity.newIntent(MyIncomeActivity.this);
                    startActivity(intent);
                } else {
                    intent = BankInfoNewOrReplace.newIntent(MyIncomeActivity.this);
                    startActivity(intent);
                }

                break;
            }

            case R.id.show_get_cash_desc: {
                intent = new Intent(this, AboutUsWebViewActivity.class);
                // The help page address is the API base URL concatenated with the string resource,
                // passed to the web view as load_url.
                intent.putExtra("load_url", ApiConfig.getBaseUrl() + getString(R.string.help_get_cash));
                startActivity(intent);
                break;
            }

            // Mirrors the button states set in loadIncomeInfo. Disabled buttons receive no clicks,
            // so card status 1 never reaches here.
            case R.id.btn_get_cash: {
                if (incomeInfo == null) return;

                GetCashAccountInfo accountInfo = incomeInfo.getBankAccount();
                if (accountInfo == null) {
                    intent = BankInfoNewOrReplace.newIntent(MyIncomeActivity.this);
                    startActivity(intent);
                    break;
                }

                switch (accountInfo.getStatus()) {
                    case 3:
                        intent = BankInfoDetailActivity.newIntent(MyIncomeActivity.this);
                        startActivity(intent);
                        break;

                    case 2:
                        // Real-name status 1 has no branch, matching its disabled button. Status 2
                        // opens the dialog without rechecking cash status, because loadIncomeInfo
                        // has already disabled the button unless cash status is 1.
                        int type = incomeInfo.getRealNameStatus();

                        if (-1 == type ||
                                3 == type ||
                                0 == type) {

                            intent = new Intent(MyIncomeActivity.this, RealNameAuthActivity.class);
                            startActivity(intent);

                        } else if (2 == type) {
                            showWithdrawDialog(incomeInfo);
                        }

                        break;

                    default:
                        intent = BankInfoNewOrReplace.newIntent(MyIncomeActivity.this);
                        startActivity(intent);
                        break;
                }

                break;
            }
        }

    }
}
