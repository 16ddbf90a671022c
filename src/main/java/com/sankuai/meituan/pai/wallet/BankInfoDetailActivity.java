/*
 * Shows the user's bound bank card and lets them replace it. Each time the screen resumes it shows
 * a loading dialog and requests the account with caching off. The handler then fills the card
 * views from the first non-null card in the response, sets a status tip and decides whether the
 * bind button is enabled. The card id from that response is kept in boundCardId, saved across
 * recreation, and handed to the new-or-replace screen when the button is tapped.
 */
package com.sankuai.meituan.pai.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.MyaccountBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.model.MyAccountResp;
import com.sankuai.meituan.pai.model.MyBankAcct;
import com.sankuai.meituan.pai.util.MApiUtils;

/**
 * 操作子项：查看银行卡信息
 */
public class BankInfoDetailActivity extends BaseActivity {

    private RelativeLayout backLayout;
    private Button bindCardButton;

    private TextView bankTipsView;
    private TextView bankNameView;
    private TextView bankUsernameView;
    private TextView bankCardView;
    private ImageView bankIconView;
    private ImageView bankLogoView;
    private ImageView bankBgView;

    /**
     * Id of the card last shown. It stays 0 until a response arrives or a saved state restores it,
     * and in that case 0 is what the replace screen receives.
     */
    private int boundCardId;

    //查看银行卡
    private ModelRequestHandler<MyAccountResp> accountHandler = new ModelRequestHandler<MyAccountResp>() {
        @Override
        public void onRequestFinish(MApiRequest paramAnonymousMApiRequest,
                                    MyAccountResp paramAnonymousT) {
            handleAccountResponse(paramAnonymousMApiRequest, paramAnonymousT);
        }

        public void handleAccountResponse(MApiRequest<MyAccountResp> request, MyAccountResp response){
            // The dialog is hidden before anything else, so it closes on both success and error
            // codes.
            hideLoadingDialog();
            if (response.code == 0) {
                MyBankAcct[] banks = response.data;
                // Only the first non-null entry is used, because every path through the loop body
                // returns. An empty array leaves the views and the button as they were.
                for (MyBankAcct bank : banks){
                    if (bank == null) continue;
                    boundCardId = bank.cardId;
                    bankNameView.setText(bank.bankName);
                    bankUsernameView.setText(bank.acctName);
                    // Only the last digits are shown, behind a fixed masked prefix.
                    bankCardView.setText("**** **** **** " + bank.lastDigits);
                    if (!TextUtils.isEmpty(bank.iconURL)){
                        Glide.with(BankInfoDetailActivity.this).load(bank.iconURL).placeholder(R.mipmap.icon_bank_default).error(R.mipmap.icon_bank_default).into(bankLogoView);
                    }
                    if (!TextUtils.isEmpty(bank.andriodBgURL)){
                        Glide.with(BankInfoDetailActivity.this).load(bank.andriodBgURL).into(bankIconView);
                    }

                    //渐变色
                    GradientDrawable drawable = (GradientDrawable) bankBgView.getDrawable();
                    try {
                        // OR-ing 0xFF000000 forces full opacity, e.g. a color string 80336699
                        // parses to 0x80336699 and becomes 0xFF336699. A malformed color string
                        // throws, the exception is only printed, and the gradient stays unchanged.
                        drawable.setColors(new int[]{0xFF000000| Color.parseColor("#" + bank.startColor), 0xFF000000 | Color.parseColor("#" + bank.endColor)});
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The tip is hidden first, so a status other than 1 or 3 shows no tip left
                    // over from an earlier load.
                    bankTipsView.setVisibility(View.GONE);
                    switch (bank.status){
                        case 1://银行卡绑定验证中
                            bankTipsView.setText("银行卡绑定验证中，可能需要几分钟时间，请耐心等待。");
                            bankTipsView.setVisibility(View.VISIBLE);

                            // While status 1 is pending, replacing the card is blocked. Status 3
                            // and any other status fall through to enable the button.
                            bindCardButton.setEnabled(false);
                            return;
                        case 3://银行卡绑定验证失败
                            bankTipsView.setText("绑定验证失败，请检查银行卡信息是否正确。");
                            bankTipsView.setVisibility(View.VISIBLE);
                            break;
                    }
                    bindCardButton.setEnabled(true);
                    return;
                }
            }else{
                // A non-zero code shows the server message and leaves the current views untouched.
                Toast.makeText(BankInfoDetailActivity.this, response.msg, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onRequestFailed(MApiRequest paramAnonymousMApiRequest,
                                    SimpleMsg paramAnonymousSimpleMsg) {
            // A transport failure only closes the dialog and shows no message.
            hideLoadingDialog();
        }
    };
    private void loadBankAccount() {
        showLoadingDialog();

        MyaccountBin bin = new MyaccountBin();
        // Caching is disabled so each resume shows the current server state, e.g. the status after
        // returning from the bind screen.
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(this).mApiService.exec(bin.getRequest(), accountHandler);
    }

    public static Intent createIntent(Context context) {
        // Returns null for a null context, so callers must check the result before starting it.
        if (context == null) {
            return null;
        }
        return new Intent(context, BankInfoDetailActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_bank_info_detail);

        backLayout = (RelativeLayout)findViewById(R.id.back_rt);
        bindCardButton = (Button) findViewById(R.id.bind_bank_card);

        bankTipsView = (TextView) findViewById(R.id.bank_tips);
        bankNameView = (TextView) findViewById(R.id.bank_name);
        bankUsernameView = (TextView) findViewById(R.id.bank_username);
        bankCardView = (TextView) findViewById(R.id.bank_card);
        bankLogoView = (ImageView) findViewById(R.id.bank_logo);
        bankIconView = (ImageView) findViewById(R.id.bank_icon);
        bankBgView = (ImageView) findViewById(R.id.bank_bg);

        if (savedInstanceState != null) {
            // Restores the card id so the button works before the reload completes. The key
            // matches the one written in onSaveInstanceState.
            boundCardId = savedInstanceState.getInt("mCardId", 0);
        }

        bindCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(BankInfoNewOrReplaceActivity.createIntentForCard(BankInfoDetailActivity.this, boundCardId));
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Loading here rather than in onCreate refreshes the card every time the user comes back
        // to this screen.
        loadBankAccount();
        //页面统计
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        //页面统计
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_n669ph8i");
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("mCardId", boundCardId);
        }
    }
}
