/*
 * Asks the user to type four digits to prove they know a payment shown as a pay date and merchant
 * order number. onViewCreated builds the views, then requestPrompt fetches a prompt whose pay
 * type, date, number and remaining refresh count fill the screen. Completing the four numeric
 * slots schedules submitPayOrder, which sends the digits through verify and passes most outcomes
 * on to switchListener. The refresh button and one specific verify error both call requestPrompt
 * again. All methods share the view fields set once in initViews, so those fields must be bound
 * before any prompt or verify callback runs.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.drawable.HalfCircleDrawable;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.ImageTextView;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;
import java.util.Map;

public class MerchantTradeNumber extends BaseFragment {
    private ImageTextView titleView;
    private TextInputView inputView;
    private BaseTextView findHowView;
    private TextView dateText;
    private TextView numberText;
    private TextView refreshText;
    private View contentView;
    private View refreshView;//refresh button
    private TextView howTipText;

    @Override
    protected int getDisplayMode() {
        return 0;
    }

    @Override
    protected void resetInputs(boolean visible) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_merchanttradenumber, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Must come after initViews, because the prompt callbacks write into the fields that
        // initViews assigns.
        requestPrompt();
        initChooseOtherType(view, R.id.yoda_merchantTradeNumber_choose_other_type, "", this::hideKeyboard);
    }

    private void initViews(View view) {
        titleView = (ImageTextView) view.findViewById(R.id.yoda_merchantTradeNumber_title);
        refreshView = view.findViewById(R.id.yoda_merchantTradeNumber_refresh_viewGroup);
        refreshView.setOnClickListener(this::onRefreshClick);
        refreshText = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_refresh_textView);
        refreshText.setPadding(10, 10, 10, 10);
        refreshText.setTextSize(12.0F);
        // The double negation means the refresh text color is overridden only when the UI config
        // is customized; otherwise the layout's color stays.
        if (!(!UIConfigEntrance.getUiConfig().isCustomized())) {
            refreshText.setTextColor(UIConfigEntrance.getUiConfig().getTextColor());
        }
        ((ImageView) view.findViewById(R.id.yoda_merchantTradeNumber_refresh_img))
                .setBackground(new HalfCircleDrawable().setColor(UIConfigEntrance.getUiConfig().getStatusArrowColor()));
        contentView = view.findViewById(R.id.yoda_merchantTradeNumber_content_viewGroup);
        dateText = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_date);
        numberText = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_number);
        findHowView = (BaseTextView) view.findViewById(R.id.yoda_merchantTradeNumber_findHow);
        setBid(findHowView, "b_x17z9t6v");
        findHowView.setTextColor(UIConfigEntrance.getUiConfig().getTextColor());
        inputView = (TextInputView) view.findViewById(R.id.yoda_merchantTradeNumber_textInputView);
        // Builds four numeric slots with the keyboard hidden once all are filled. The complete
        // callback gets a Boolean validity flag, and the text callback gets the current text,
        // which is recorded.
        inputView.setSlotWidth(Utils.dpToPx(45.0F))
                .setSlotHeight(Utils.dpToPx(38.0F))
                .setStrokeWidth(Utils.dpToPx(0.5F))
                .setGroupSpacing(Utils.dpToPx(1.0F))
                .setFrameColor(Color.parseColor("#DCDCDC"))
                .setFillColor(Color.WHITE)
                .setTextSize(Utils.spToPx(25.0F))
                .setSlotRadius(Utils.dpToPx(15.0F))
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setHideKeyboardWhenFull(true)
                .setSlotCount(4)
                .setCompleteCallback(value -> {
                    onInputValidChanged(value);
                })
                .setTextCallback(value -> {
                    recordInput(value);
                });
        howTipText = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_findHow_tip);
    }

    private void onInputValidChanged(Boolean isValid) {
        // Only a true flag schedules a submit, 66 ms later; a false flag does nothing here.
        if (isValid) {
            // submit shortly after the input is complete
            runDelayed(this::submitPayOrder, 66L);
        }
    }

    /**
     * Worked cases: 5 shows the plain refresh label, 2 shows a label that includes the count 2,
     * and 0 or a negative count hides and disables the button. INVISIBLE keeps the button's layout
     * space.
     */
    private void updateRefreshButton(int remainCount) {
        if (remainCount >= 3) {
            this.refreshText.setText("换一组");
            refreshView.setVisibility(View.VISIBLE);
            refreshView.setEnabled(true);
        } else if (remainCount > 0) {
            refreshText.setText("剩余刷新" + remainCount + "组");
            refreshView.setVisibility(View.VISIBLE);
            refreshView.setEnabled(true);
        } else {
            refreshView.setVisibility(View.INVISIBLE);
            refreshView.setEnabled(false);
        }
    }

    private void openWechatHelp(View v) {
        // Does nothing without a listener. The URL is passed under the key spelled "wenview_url",
        // so whoever reads the bundle must use that same spelling. This method and openAlipayHelp
        // differ only in the payordertype query value.
        if (switchListener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("wenview_url", YodaPlugins.getInstance().getHostUrl() + "v2/app/orderIdExa?requestCode=j32f-42&payordertype=wechat&appType=4");
            switchListener.onFragmentSwitch(requestCode, 2147483644, bundle);
        }
    }

    private void openAlipayHelp(View v) {
        if (switchListener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("wenview_url", YodaPlugins.getInstance().getHostUrl() + "v2/app/orderIdExa?requestCode=j32f-42&payordertype=alipay&appType=4");
            switchListener.onFragmentSwitch(requestCode, 2147483644, bundle);
        }
    }

    private void updateHelpByPayType(String payType) {
        // The comparison is against one fixed label, and equalsIgnoreCase returns false for null.
        // Any other value, null included, therefore falls to the else branch. The title, icon,
        // step tips and help link always change together.
        if ("支付宝".equalsIgnoreCase(payType)) {
            titleView.setContent("请根据支付宝订单信息完成验证", BitmapFactory.decodeResource(getResources(), R.drawable.yoda_icon_alipay), 3, 5);
            howTipText.setText("步骤1:支付宝>我的>账单\n步骤2:根据支付时间找到账单记录>商户单号");
            findHowView.setOnClickListener(this::openAlipayHelp);
        } else {
            titleView.setContent("请根据微信订单信息完成验证", BitmapFactory.decodeResource(getResources(), R.drawable.yoda_icon_wechat), 3, 5);
            howTipText.setText("步骤1:打开微信>我的>钱包>右上角图标>交易记录\n步骤2:根据支付时间找到交易记录>商户单号");
            findHowView.setOnClickListener(this::openWechatHelp);
        }
    }

    private void onRefreshClick(View view) {
        requestPrompt();
    }

    private void setPayDate(String date) {
        // A null date leaves only the label, with an empty value after it.
        dateText.setText("支付时间：" + (date == null ? "" : date));
    }

    private void setPayNo(String no) {
        numberText.setText("商户单号：" + (no == null ? "" : no));
        // Must follow setText, because the fit measures the new text.
        fitNumberTextSize();
    }

    private void requestPrompt() {
        // The progress indicator stays until one of the two callbacks hides it.
        showProgress();
        requestInfo(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String tag, @NonNull YodaResult result) {
                hideProgress();
                Prompt prompt = parsePrompt(result, Map.class);
                // A non-null prompt fills the screen. Otherwise, a zero status with an error is
                // routed to handleError, and anything else shows a network snackbar unless the
                // activity is finishing.
                if (prompt != null) {
                    contentView.setVisibility(View.VISIBLE);
                    updateHelpByPayType(prompt.paytype);
                    setPayDate(prompt.paydate);
                    setPayNo(prompt.payno);
                    updateRefreshButton(prompt.remaincount);
                    // The keyboard is allowed to appear only after the content is filled and
                    // visible.
                    inputView.enableAutoShowKeyboard();
                } else if (result.status == 0 && result.error != null) {
                    hideContent();
                    handleError(tag, result.error, false);
                } else if (!isActivityFinishing()) {
                    Utils.showSnackbar(MerchantTradeNumber.this.getActivity(), R.string.yoda_error_net);
                }
            }

            @Override
            public void onError(String tag, @NonNull Error error) {
                hideProgress();
                hideContent();
                // hideContent sets GONE first and this line then sets INVISIBLE. The later call
                // wins, so on a network error the area keeps its space.
                contentView.setVisibility(View.INVISIBLE);
                handleError(tag, error, false);
            }
        });
    }

    final void recordInput(String input) {
        // Runs on every text change from the input view, so each partial value is recorded.
        Recorder.recordEvent(inputView, input);
    }

    private void hideContent() {
        contentView.setVisibility(View.GONE);
        ViewUtil.hideKeyboard(inputView);
    }

    private void fitNumberTextSize() {
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Leaves 34 dp of margin; for example, a 1080 px wide screen at density 3 gives 1080 − 102
        // = 978 px.
        float maxWidth = displayMetrics.widthPixels - Utils.dpToPx(34.0F);
        // shrink the number until it fits the screen width
        while (numberText.getPaint().measureText(numberText.getText().toString()) > maxWidth) {
            numberText.getPaint().setTextSize(numberText.getPaint().getTextSize() - 1);
        }
        // The date line is given the same size so that both lines match.
        dateText.getPaint().setTextSize(numberText.getPaint().getTextSize());
    }

    final void submitPayOrder() {
        showProgress();
        HashMap<String, String> extra = new HashMap<>();
        // The full string of the four slots is the only extra field sent to verify.
        extra.put("payOrderId", inputView.getFullStr());
        verify(extra, new IFragmentSwitchListener() {
            @Override
            public void onNextVerifyMethod(String tag, int fragmentType, Bundle args) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onNextVerifyMethod(tag, fragmentType, args);
                }
            }

            @Override
            public void onError(String tag, Error error) {
                hideProgress();
                // This code fetches a fresh prompt instead of reporting the error, which also
                // refreshes the date and number shown.
                if (error != null && error.code == 121072) {
                    MerchantTradeNumber.this.requestPrompt();
                } else {
                    // The slots are cleared for a retry only when handleError returns false.
                    if (!MerchantTradeNumber.this.handleError(tag, error, true)) {
                        inputView.clear();
                    }
                }

            }

            @Override
            public void onYodaResponse(String tag, String msg) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onYodaResponse(tag, msg);
                }
            }

            @Override
            public void onFragmentSwitch(String tag, int fragmentType, Bundle args) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onFragmentSwitch(tag, fragmentType, args);
                }
            }

            @Override
            public void onCancel(String text) {
                // A cancel only hides progress and is not passed on to switchListener.
                hideProgress();
            }
        });
    }

    final void hideKeyboard() {
        ViewUtil.hideKeyboard(inputView);
    }

    @Override
    void release() {

    }

    @Override
    int getVerifyType() {
        return 97;
    }

    @Override
    String getPageCid() {
        return "c_ju1938mx";
    }
}
