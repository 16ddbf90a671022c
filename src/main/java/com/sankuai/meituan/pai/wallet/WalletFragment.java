/*
 * Shows the signed-in user's wallet: the balance, total, last-month and current-month income,
 * ranking text and bank card state, and runs the withdraw-all flow. When the fragment becomes
 * visible it sends two uncached requests. The wallet reply is stored in moneyRes and bound to the
 * views, and the booked-count reply drives a badge on the title bar. moneyRes is the shared state
 * behind the hint dialog, bank card navigation and withdraw checks, so each of those returns early
 * until a code-0 wallet reply has arrived. Withdrawal runs checkWithdraw, then showDialog, then
 * submitWithdraw when the full dialog is confirmed, and a successful withdraw reloads the wallet.
 */
package com.sankuai.meituan.pai.wallet;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.sankuai.meituan.pai.apimodel.ExchangeBin;
import com.sankuai.meituan.pai.apimodel.GetfrontcountBin;
import com.sankuai.meituan.pai.apimodel.MywalletBin;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.common.UrlManager;
import com.sankuai.meituan.pai.data.WhiteBoard;
import com.sankuai.meituan.pai.home.BookingTaskActivity;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.FrontCountRes;
import com.sankuai.meituan.pai.model.MyMoneyRes;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.personcenter.RealNameAuthActivity;

import rx.Subscription;
import rx.functions.Action1;

public class WalletFragment extends BaseFragment implements OnClickListener {
    /**
     * Holds the last dialog built by showDialog, so a new dialog can dismiss the one still showing
     * and the click handlers can close it.
     */
    public AlertDialog dialog;
    private TextView myMoneyTv;// 我的钱包
    private TextView historyMoneyTv;// 累计收益
    private TextView lastMonthMoneyTv;// 上月收益
    private TextView monthMoneyTv;// 本月收益
    private TextView allPutForwardTv;// 全部提现
    private TextView incomeWordTv;// 我排名 第100000名 收益100000元
    private TextView boundBankWordTv;// 绑定银行卡 未绑定 or 绑定

    /**
     * The last wallet reply whose code was 0. It is null until then, and resetMoneyViews leaves it
     * unchanged.
     */
    private MyMoneyRes moneyRes;

    private ImageView whyPutForwardIv;

    private RelativeLayout homeTitleLeft;
    private TextView homeTitleRight;
    private TextView homeTitleRightNum;
    private RelativeLayout homeTitleRightRl;
    private ImageView messageRedPoint;
    /**
     * Set when the fragment is shown through onHiddenChanged and cleared when it is hidden.
     * onResume reloads only while it is true, so a resume that comes before any show/hide change
     * sends no request.
     */
    private boolean needRefresh = false;

    private Subscription redPointSubscription;
    /**
     * Latest integer received under the red-point WhiteBoard key. It is kept so the dot can be
     * applied when the fragment is shown again.
     */
    private int redPointCount = 0;

    /**
     * Caching is disabled, so every call hits the server, and the reply goes to myMoneyHandler.
     */
    private void loadWallet() {
        MywalletBin bin = new MywalletBin();
        bin.cacheType = CacheType.DISABLED;
        sendRequest(bin.getRequest(), myMoneyHandler);
    }

    /**
     * Caps the badge at two characters: 5 shows "5", 12 shows "9+", and 0 or any negative count
     * hides the badge.
     */
    private void showBookedCount(int bookedCount) {
        if (bookedCount > 0) {
            homeTitleRightNum.setVisibility(View.VISIBLE);
            if (bookedCount > 9)
                homeTitleRightNum.setText("9+");
            else
                homeTitleRightNum.setText(String.valueOf(bookedCount));
        } else {
            homeTitleRightNum.setVisibility(View.GONE);
        }
    }

    /**
     * Expects info.data to be non-null. A payStatus of 2 disables the withdraw-all button, and any
     * other value enables it.
     */
    private void bindMoneyInfo(MyMoneyRes info) {
        myMoneyTv.setText(info.data.availableMoney);
        if (info.data.payStatus == 2) {
            allPutForwardTv.setEnabled(false);
        } else {
            allPutForwardTv.setEnabled(true);
        }
        historyMoneyTv.setText(String.valueOf(info.data.totalIncome));
        lastMonthMoneyTv.setText(String.valueOf(info.data.lastMonthIncome));
        monthMoneyTv.setText(String.valueOf(info.data.currMonthIncome));
        // 我排名 第100000名 收益100000元
        incomeWordTv.setText(info.data.rankingTag + " " + info.data.rankIncome);

        // 0未绑定 1验证中 2已绑定 3验证失败
        String bindBankStr = "";
        // Statuses -1 and 0 both show the unbound text. Any status outside -1..3 leaves the label
        // empty.
        switch (info.data.cardStatus) {
        case -1:
            bindBankStr = "未绑定";
            break;
        case 0:
            bindBankStr = "未绑定";
            break;
        case 1:
            bindBankStr = "验证中";
            break;
        case 2:
            bindBankStr = "已绑定";
            break;
        case 3:
            bindBankStr = "验证失败";
            break;
        default:
            break;
        }
        boundBankWordTv.setText(bindBankStr);
    }

    /**
     * Handles wallet replies. Code 0 stores and binds the reply, codes 3 and 4 blank the views,
     * and any other non-zero code shows the server's message. A null reply changes nothing.
     */
    private ModelRequestHandler<MyMoneyRes> myMoneyHandler = new ModelRequestHandler<MyMoneyRes>() {

        public void onRequestSucceed(MApiRequest<MyMoneyRes> arg0, MyMoneyRes arg1) {
            if (arg1 != null && arg1.code == 0) {
                moneyRes = arg1;
                bindMoneyInfo(arg1);

                if (arg1 == null) {
                    Toast.makeText(getActivity(), "服务器繁忙，请稍后重试!”",
                            Toast.LENGTH_SHORT).show();
                }
            }

            if (arg1 != null && arg1.code != 0) {
                // For codes 3 and 4 the views are zeroed with no toast, while moneyRes keeps
                // whatever earlier reply it held.
                if (arg1.code != 3 && arg1.code != 4) {
                    Toast.makeText(getActivity(), arg1.msg, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    resetMoneyViews();
                }

            }

        }

        // Only a toast is shown. The views keep their previous values.
        @Override
        public void onRequestFailed(MApiRequest<MyMoneyRes> arg0, SimpleMsg arg1) {

            Toast.makeText(getActivity(), "服务器繁忙，请稍后重试!”", Toast.LENGTH_SHORT)
                    .show();

        }

        @Override
        public void onRequestFinish(MApiRequest<MyMoneyRes> arg0, MyMoneyRes arg1) {
            // Forwards to the success path, so a reply delivered here gets the same code checks
            // and binding.
            onRequestSucceed(arg0, arg1);
        }
    };

    private void showDialog(String title, String word, boolean full) {
        showDialog(title, word, full, null, null);
    }

    /**
     * When full is true, the amount and bank card block is shown in place of the plain text. That
     * block is filled from moneyRes.data even when it stays hidden, so callers must ensure a
     * wallet reply is stored first.
     */
    private void showDialog(final String title, final String word,
            final boolean full, final String confirmStr,
            final OnClickListener listener) {
        // Closes any dialog still showing before the field is replaced, so the field always refers
        // to the dialog on screen.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = new AlertDialog.Builder(getActivity()).create();

        View dialogView = dialog.getLayoutInflater().inflate(
                R.layout.wallet_dialog, null);
        TextView titleTv = (TextView) dialogView
                .findViewById(R.id.wallet_title_tv);
        TextView wordTv = (TextView) dialogView.findViewById(R.id.wallet_word_tv);
        TextView confirmTv = (TextView) dialogView
                .findViewById(R.id.wallet_confirm_tv);
        // An empty confirmStr keeps the button text set in the layout.
        if (!TextUtils.isEmpty(confirmStr)) {
            confirmTv.setText(confirmStr);
        }

        RelativeLayout contentRl = (RelativeLayout) dialogView
                .findViewById(R.id.wallet_content_rl);
        TextView moneyTv = (TextView) dialogView.findViewById(R.id.money_tv);
        ImageView icomImage = (ImageView) dialogView
                .findViewById(R.id.card_icon_iv);
        TextView bankNameTxt = (TextView) dialogView
                .findViewById(R.id.bank_gist_tv);
        ImageView closeIv = (ImageView) dialogView
                .findViewById(R.id.dialog_close_iv);

        wordTv.setVisibility(full ? View.GONE : View.VISIBLE);
        contentRl.setVisibility(full ? View.VISIBLE : View.GONE);

        titleTv.setText(title);
        wordTv.setText(word);

        closeIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        moneyTv.setText(String.valueOf(moneyRes.data.availableMoney));
        Glide.with(getActivity()).load(moneyRes.data.bankIconUrl)
                .placeholder(R.mipmap.icon_bank_default)
                .error(R.mipmap.icon_bank_default).into(icomImage);
        bankNameTxt.setText(moneyRes.data.bankName + "(" + moneyRes.data.lastBankNo + ")");

        // Order on confirm: submit the withdrawal only in full mode, then run the caller's
        // listener, then close the dialog.
        confirmTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (full)
                    submitWithdraw();
                if (listener != null)
                    listener.onClick(arg0);
                dialog.dismiss();

            }
        });
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Shows zero amounts, clears the ranking and bank card texts, and disables withdraw-all.
     */
    private void resetMoneyViews() {
        historyMoneyTv.setText(String.valueOf(0));
        lastMonthMoneyTv.setText(String.valueOf(0));
        monthMoneyTv.setText(String.valueOf(0));
        incomeWordTv.setText("");
        
        myMoneyTv.setText(String.valueOf(0));
        allPutForwardTv.setEnabled(false);
        boundBankWordTv.setText("");

    }

    /**
     * Status 1 (verifying) and 2 (bound) open the card detail screen. Status 0, 3 and any other
     * value open the add-or-replace screen.
     */
    private void openBankCard() {
        if (moneyRes == null) {
            return;
        }
        if (moneyRes.data.cardStatus == 0) {
            // 未绑定
            startActivity(new Intent(getActivity(), BankInfoNewOrReplaceActivity.class));
        } else if (moneyRes.data.cardStatus == 1) {
            // 验证中
            startActivity(new Intent(getActivity(), BankInfoDetailActivity.class));
        } else if (moneyRes.data.cardStatus == 2) {
            // 已绑定
            startActivity(new Intent(getActivity(), BankInfoDetailActivity.class));
        } else if (moneyRes.data.cardStatus == 3) {
            // 验证失败
            startActivity(new Intent(getActivity(), BankInfoNewOrReplaceActivity.class));
        } else {
            // 未绑定
            startActivity(new Intent(getActivity(), BankInfoNewOrReplaceActivity.class));
        }
    }

    /**
     * Chooses a blocking message from the auth status and then the card status. The withdraw
     * dialog opens only when the user is verified (2) and the card is bound (2).
     */
    private void checkWithdraw() {
        if (moneyRes == null || moneyRes.data == null) {
            return;
        }
        
        String title = "";
        // This default survives only in the switch's default case, which gives a plain dialog with
        // an empty title.
        String word = "请实名认证！";
        String confirm = "";
        OnClickListener listener = null;


        switch (moneyRes.data.userAuthStatus) {
        case 0:
            // 未认证
            title = "无法提现";
            word = "您尚未完成实名认证，无法提现。";
            confirm = "立即实名认证";
            // Only the unverified case gets a confirm action, and that action opens real-name
            // verification.
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), RealNameAuthActivity.class);
                    startActivity(intent);
                }
            };
            break;
        case 1:
            // 认证中
            title = "无法提现";
            word = "实名认证中！";
            break;
        case 2:
            // 已认证
            if (moneyRes.data.cardStatus == 0) {
                title = "无法提现";
                word = "您没有绑定银行卡，无法提现。";
            } else if (moneyRes.data.cardStatus == 1) {
                title = "无法提现";
                word = "绑定银行卡验证中！";
            } else if (moneyRes.data.cardStatus == 2) {
                word = "";
            } else if (moneyRes.data.cardStatus == 3) {
                title = "无法提现";
                word = "绑定银行卡失败！";
            } else {
                // 未绑定
                title = "无法提现";
                word = "请绑定银行卡！";
            }

            break;
        case 3:
            // 验证失败
            title = "无法提现";
            word = "实名认证被驳回！";
            break;
        default:
            break;
        }

        // An empty word is the signal for the full withdraw dialog. Example: userAuthStatus 2 with
        // cardStatus 2 clears word, so the dialog titled "全部提现" shows the amount and card, and its
        // confirm calls submitWithdraw.
        if (!TextUtils.isEmpty(word)) {
            showDialog(title, word, false, confirm, listener);
        } else {
            showDialog("全部提现", word, true, confirm, listener);
        }
    }

    /**
     * Reached only from the confirm button of the full dialog, after checkWithdraw has verified
     * moneyRes. The loading view stays up until withdrawHandler hides it.
     */
    private void submitWithdraw() {
        showLoading();
        ExchangeBin requestBin = new ExchangeBin();
        requestBin.appsource = 0;
        requestBin.cardid = moneyRes.data.cardId;
        requestBin.cacheType = CacheType.DISABLED;

        sendRequest(requestBin.getRequest(), withdrawHandler);
    }

    private ModelRequestHandler<PaipaiRes> withdrawHandler = new ModelRequestHandler<PaipaiRes>() {

        public void onRequestSucceed(MApiRequest<PaipaiRes> arg0, PaipaiRes arg1) {
            hideLoading();

            // On success the wallet is reloaded so the balance and withdraw button show the
            // post-withdraw state.
            if (arg1 != null && arg1.code == 0) {
                Toast.makeText(getActivity(), arg1.msg, Toast.LENGTH_SHORT).show();
                // 提现请求成功
                loadWallet();
            } else if (arg1 != null) {
                // 提现失败
                Toast.makeText(getActivity(), arg1.msg, Toast.LENGTH_SHORT).show();
            } else {
                // A null reply has no server message, so fixed text is shown.
                Toast.makeText(getActivity(), "提现失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestFailed(MApiRequest<PaipaiRes> arg0, SimpleMsg arg1) {
            // 失败
            hideLoading();
            // Uses the failure message content when one is supplied, otherwise a generic text.
            if (arg1 != null) {
                Toast.makeText(getActivity(), arg1.getContent(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "服务请求失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestFinish(MApiRequest<PaipaiRes> arg0, PaipaiRes arg1) {
            // Forwards to the success path, which also hides the loading view.
            onRequestSucceed(arg0, arg1);
        }
    };

    private void openBookingTask() {
        Intent intent = new Intent(getActivity(), BookingTaskActivity.class);
        startActivity(intent);
    }

    /**
     * Uncached request for the booked count that feeds the title-bar badge.
     */
    private void loadFrontCount() {
        GetfrontcountBin requestBin = new GetfrontcountBin();
        requestBin.cacheType = CacheType.DISABLED;
        sendRequest(requestBin.getRequest(), frontCountHandler);
    }

    private ModelRequestHandler<FrontCountRes> frontCountHandler = new ModelRequestHandler<FrontCountRes>() {

        public void onRequestSucceed(MApiRequest<FrontCountRes> arg0, FrontCountRes response) {
            // A null reply, a non-zero code or missing data leaves the badge as it was.
            if (response == null || response.code != 0)
                return;
            if (response.data != null) {
                showBookedCount(response.data.bookedCount);
            }
        }

        // Failures are ignored, and the badge keeps its last state.
        @Override
        public void onRequestFailed(MApiRequest<FrontCountRes> arg0, SimpleMsg arg1) {
        }

        @Override
        public void onRequestFinish(MApiRequest<FrontCountRes> arg0, FrontCountRes arg1) {
            onRequestSucceed(arg0, arg1);
        }
    };

    @Override
    public void onClick(View arg0) {
        // Every click handled here first needs a login token. Without one the login screen opens
        // and the click is dropped.
        String ua = LoginUtil.getInstance(getActivity()).getToken();
        if (TextUtils.isEmpty(ua)) {
            UserCenter.getInstance(getActivity()).startLoginActivity(getActivity());
            return;
        }
        // All cases below run only when a token exists.
        switch (arg0.getId()) {
        case R.id.why_put_foriv:
            if (moneyRes != null && moneyRes.data != null) {
                // Shows a plain-text dialog with the server-supplied hint, and only once a wallet
                // reply is stored.
                showDialog("提示", moneyRes.data.subHint, false);
            }
            break;
        case R.id.my_money_tv:
            // The page identifier passed here matches the one set as the page name in onStart.
            trackModelClick("b_dianping_nova_x3gk96et_mc", "c_t2iq9vl1");
            // The fixed page address is passed through UrlManager before it is opened.
            String url = UrlManager.getProcessedH5Url("https://h5.dianping.com/app/app-poi-fe-pai/walletdetaillist.html");
            openUrl(url);
            break;
        case R.id.all_put_forward_tv:
            // 提现
            checkWithdraw();
            break;
        case R.id.income_rl:
            Intent myRanksIntent = new Intent(getActivity(), MyRankActivity.class);
            startActivity(myRanksIntent);
            break;
        case R.id.put_forward_rl:
            // 提现记录
            Intent putForwardIntent = new Intent(getActivity(), GetCashRecordActivity.class);
            startActivity(putForwardIntent);
            break;
        case R.id.bound_bank_rl:
            // 绑定银行卡
            openBankCard();
            break;
        default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views and click handlers. Data loading is started from onHiddenChanged and
        // onResume, not from here.
        View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
        myMoneyTv = (TextView) rootView.findViewById(R.id.my_money_tv);
        myMoneyTv.setOnClickListener(this);
        historyMoneyTv = (TextView) rootView
                .findViewById(R.id.history_money_tv);
        lastMonthMoneyTv = (TextView) rootView
                .findViewById(R.id.last_month_money_tv);
        monthMoneyTv = (TextView) rootView.findViewById(R.id.month_money_tv);
        allPutForwardTv = (TextView) rootView
                .findViewById(R.id.all_put_forward_tv);
        
        whyPutForwardIv = (ImageView) rootView.findViewById(R.id.why_put_foriv);

        homeTitleLeft = (RelativeLayout) rootView.findViewById(R.id.home_title_left);
        homeTitleRightRl = (RelativeLayout) rootView.findViewById(R.id.home_title_right_rl);
        homeTitleRight = (TextView) rootView.findViewById(R.id.home_title_right);
        homeTitleRightNum = (TextView) rootView.findViewById(R.id.home_title_right_num);
        messageRedPoint = (ImageView) rootView.findViewById(R.id.message_red_point);

        incomeWordTv = (TextView) rootView.findViewById(R.id.income_word_tv);
        boundBankWordTv = (TextView) rootView.findViewById(R.id.bound_bank_word_tv);

        RelativeLayout incomeRl = (RelativeLayout) rootView.findViewById(R.id.income_rl);
        RelativeLayout putForwardRl = (RelativeLayout) rootView.findViewById(R.id.put_forward_rl);
        RelativeLayout boundBankRl = (RelativeLayout) rootView.findViewById(R.id.bound_bank_rl);
        RelativeLayout howGetMoneyRl = (RelativeLayout) rootView.findViewById(R.id.how_get_money_rl);

        incomeRl.setOnClickListener(this);
        putForwardRl.setOnClickListener(this);
        boundBankRl.setOnClickListener(this);
        // This handler is not routed through onClick, so it opens the help page without a login
        // check.
        howGetMoneyRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlManager.getProcessedH5Url("https://h5.dianping.com/app/app-poi-fe-pai/withdraw.html");
                openUrl(url);
            }
        });

        allPutForwardTv.setOnClickListener(this);
        whyPutForwardIv.setOnClickListener(this);
        
        homeTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the drawer by posting a flag on the shared WhiteBoard instead of calling
                // an activity directly.
                WhiteBoard.getInstance().putBoolean("MES_SEND_OPEN_DRAWER", true);
            }
        });

        // Repeats the token check from onClick, because this handler does not go through onClick.
        homeTitleRightRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ua = LoginUtil.getInstance(getActivity()).getToken();
                if (TextUtils.isEmpty(ua)) {
                    UserCenter.getInstance(getActivity()).startLoginActivity(getActivity());
                    return;
                }
                openBookingTask();
            }
        });

        // Tracks red-point values published on the WhiteBoard for as long as the subscription
        // lives.
        redPointSubscription = WhiteBoard.getInstance().getObservable("MES_RED_POINT")
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // Values that are not Integer are ignored. The count is stored even while
                        // the fragment is hidden, and the dot is updated only while it is visible.
                        if (o instanceof Integer) {
                            redPointCount = (int) o;
                            if (!isHidden() && messageRedPoint != null) {
                                messageRedPoint.setVisibility(redPointCount > 0 ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Ends the WhiteBoard subscription in onDestroy, so values published after that are no
        // longer received.
        if (redPointSubscription != null && !redPointSubscription.isUnsubscribed()) {
            redPointSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible reloads the wallet and badge, arms needRefresh for later resumes, and
        // applies the stored red-point count.
        if (!hidden) {
            loadWallet();
            loadFrontCount();
            needRefresh = true;
            if (messageRedPoint != null) {
                messageRedPoint.setVisibility(redPointCount > 0 ? View.VISIBLE : View.GONE);
            }
        } else {
            needRefresh = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only if the fragment was last shown rather than hidden, which avoids requests
        // for a hidden tab.
        if(needRefresh){
            loadWallet();
            loadFrontCount();
        }

    }

    /*
     * 统计
     */
    @Override
    public void onStart() {
        super.onStart();
        // Both calls are keyed by this fragment's page-info key, and they set the channel and page
        // name that later statistics calls use.
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_t2iq9vl1");
    }
}
