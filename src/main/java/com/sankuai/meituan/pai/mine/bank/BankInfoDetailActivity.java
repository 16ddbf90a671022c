/*
 * Shows the user's bound bank card. On every resume it fetches the cash accounts with the user's
 * token, shows the first non-null account of type 1 and sets the tip text and bind button from
 * that account's status. The card id of the account shown is kept in cardId, saved and restored
 * across re-creation, and passed to the bind-or-replace screen when the button is pressed.
 */
package com.sankuai.meituan.pai.mine.bank;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.g_2;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;
import com.sankuai.meituan.pai.mine.bank.api.BankApi;
import com.sankuai.meituan.pai.model.datarequest.income.model.GetCashAccountInfo;

import java.util.List;

import roboguice.inject.InjectView;

public class BankInfoDetailActivity extends BaseActivity3 {
    @InjectView(R.id.bind_bank_card)
    private Button bindCardButton;

    @InjectView(R.id.bank_tips)
    private TextView bankTipsView;

    @InjectView(R.id.bank_name)
    private TextView bankNameView;

    @InjectView(R.id.bank_username)
    private TextView bankUsernameView;

    @InjectView(R.id.bank_card)
    private TextView bankCardView;

    @InjectView(R.id.bank_logo)
    private ImageView bankLogoView;

    @InjectView(R.id.bank_icon)
    private ImageView bankIconView;

    @InjectView(R.id.bank_bg)
    private ImageView bankBgView;

    /**
     * Stays 0 until restored from saved state or set by a loaded type-1 account, and is the id
     * sent to BankInfoNewOrReplace.
     */
    private int cardId;

    public static android.content.Intent createIntent(Context context) {
        // A null context gives a null intent instead of throwing.
        return context == null ? null : new android.content.Intent(context, BankInfoDetailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_info_detail);
        setTitle("银行卡详情页");

        // The restored id is only a starting value; the load started in onResume overwrites it
        // once a type-1 account arrives.
        if (savedInstanceState != null) {
            cardId = savedInstanceState.getInt("mCardId", 0);
        }

        bindCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cardId is read at click time, so the id from the most recent load is used.
                startActivity(BankInfoNewOrReplace.createIntentWithCardId(BankInfoDetailActivity.this, cardId));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate refreshes the card each time the user comes back,
        // for example after binding a card.
        loadBankInfo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("mCardId", cardId);
        }
    }

    private void loadBankInfo() {
        showProgressDialog(R.string.loading);
        BankApi.fetchCashAccounts(this, getUserToken(),
                new BankApi.AccountsCallback() {
                    @Override
                    public void onSuccess(List<GetCashAccountInfo> result) {
                        dismissProgressDialog();
                        // With no accounts the views keep their layout state and the button is not
                        // touched.
                        if (result == null || result.isEmpty()) {
                            return;
                        }

                        for (GetCashAccountInfo info : result) {
                            if (info == null) {
                                continue;
                            }

                            int type = info.getType();
                            // Only type-1 entries are shown. The first one ends the loop through
                            // break or return, so later type-1 entries are ignored.
                            if (type == 1) {
                                cardId = info.getCardId();

                                bankNameView.setText(info.getBankName());
                                bankUsernameView.setText(info.getAccountName());
                                // Only the last digits are shown. For example, a lastNo of "1234"
                                // shows "**** **** **** 1234".
                                bankCardView.setText("**** **** **** " + info.getLastNo());

                                if (!TextUtils.isEmpty(info.getIconURL())) {
                                    g_2.a(BankInfoDetailActivity.this).a(info.getIconURL())
                                            .b(R.drawable.icon_bank_default)
                                            .a(R.drawable.icon_bank_default)
                                            .a(bankLogoView);
                                }

                                if (!TextUtils.isEmpty(info.getAndroidBgURL())) {
                                    g_2.a(BankInfoDetailActivity.this).a(info.getAndroidBgURL())
                                            .a(bankIconView);
                                }

                                // The bank_bg view must hold a GradientDrawable, otherwise this
                                // cast throws ClassCastException.
                                GradientDrawable drawable = (GradientDrawable) bankBgView
                                        .getDrawable();

                                // OR-ing with 0xFF000000 forces full opacity, so 0x3366CC becomes
                                // 0xFF3366CC.
                                drawable.setColors(new int[] {
                                        0xFF000000 | info.getStartColor(),
                                        0xFF000000
                                                | info.getEndColor() });

                                // 隐藏提示文字
                                bankTipsView.setVisibility(View.GONE);

                                // Status 1 shows the pending text, disables the button and
                                // returns. Status 3 shows the failure text and falls through to
                                // enable the button. Any other status leaves the tips hidden and
                                // the button enabled.
                                int status = info.getStatus();
                                if (status == 1) {
                                    bankTipsView.setText("银行卡绑定验证中，可能需要几分钟时间，请耐心等待。");
                                    bankTipsView.setVisibility(View.VISIBLE);
                                    bindCardButton.setEnabled(false);
                                    return;
                                } else if (status == 3) {
                                    bankTipsView.setText("绑定验证失败，请检查银行卡信息是否正确。");
                                    bankTipsView.setVisibility(View.VISIBLE);
                                }

                                bindCardButton.setEnabled(true);

                                break;
                            }
                        }

                    }
                });
    }
}
