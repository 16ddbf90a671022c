/*
 * Drives a verification screen where the user types an order number and submits it for checking.
 * Once the view exists, onViewCreated finds the views and keeps them in fields, wires the
 * listeners, then asks for the screen's info. The text watcher ties the clear button and the
 * verify button to whether the input holds any text. submitOrder sends the input through verify,
 * and its callback hands results on to switchListener and sets the verify button's state again. A
 * type picker in a bottom sheet can be filled from a map; the chosen key goes into selectedType.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.drawable.ArrowDrawable;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;

import java.util.HashMap;
import java.util.Map;

public class TradeNumberFragment extends BaseFragment {

    /**
     * Option keys map to the labels shown in the type sheet; showTypeDialog reads this map and
     * loadTypeOptions fills it.
     */
    private final ArrayMap<String, String> typeOptions = new ArrayMap<>(8);
    BaseEditText editText;
    private View clearInputButton;
    private BaseButton verifyButton;
    private TextView tipView;
    private BottomSheetDialog typeSheetDialog;
    private String selectedType;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tells the two buttons apart by view id, so one listener can serve both. Clearing the
            // text fires afterTextChanged, which hides the clear button and turns off verify.
            if (v.getId() == verifyButton.getId()) {
                submitOrder();
            } else if (v.getId() == clearInputButton.getId()) {
                editText.setText("");
            }
        }
    };

    public TradeNumberFragment() {
    }

    @Override
    int getVerifyType() {
        return 90;
    }

    @Override
    String getPageCid() {
        return "c_ju1938mx";
    }

    private void initViews(@NonNull View root) {
        // Only the title view is fitted to its width; the arrow drawable below is sized to 12dp
        // square through its bounds.
        ViewUtil.fitTextToWidth((TextView) root.findViewById(R.id.yoda_tradeNumber_title));
        ArrowDrawable arrowDrawable = new ArrowDrawable()
                .setColor(Color.parseColor("#BFBFBF"))
                .setArrowLength(8f)
                .setStrokeWidth(1f)
                .pointLeft();
        int size = (int) Utils.dpToPx(12);
        arrowDrawable.setBounds(0, 0, size, size);

        editText = (BaseEditText) root.findViewById(R.id.yoda_tradeNumber_editText);
        // The bid strings tag views for statistics reports sent through the base fragment.
        setBid(editText, "b_ns1fq6zs");

        clearInputButton = root.findViewById(R.id.yoda_tradeNumber_clearInput);

        verifyButton = (BaseButton) root.findViewById(R.id.yoda_tradeNumber_verify_btn);
        setBid(verifyButton, "b_2zo66yoa");

        tipView = (TextView) root.findViewById(R.id.yoda_tradeNumber_tip);
        // Must come after tipView is assigned, since initTipText writes into it.
        initTipText();
    }

    @Override
    void onPrepare() {

    }

    private void onTypeChosen(String type, View view) {
        // Assumes the sheet was built by showTypeDialog, because only its option rows call this
        // method.
        typeSheetDialog.dismiss();
        selectedType = type;
    }

    private void loadTypeOptions(Map<String, String> options) {
        // A null or empty map leaves the current options and selectedType as they were.
        if (options != null && options.size() > 0) {
            typeOptions.clear();
            typeOptions.putAll(options);
            // The loop returns on its first pass, so selectedType becomes the first key in the
            // given map's iteration order.
            for (Map.Entry<String, String> entry : options.entrySet()) {
                selectedType = entry.getKey();
                return;
            }
        }
    }

    private void prepareData() {

    }

    private void setVerifyEnabled(boolean enabled) {
        setButtonEnabled(verifyButton, enabled);
    }

    private void bindListeners() {
        verifyButton.setOnClickListener(clickListener);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any single character counts as input: typing "7" shows the clear button and
                // enables verify, and deleting it undoes both.
                boolean empty = s.length() <= 0;
                clearInputButton.setVisibility(empty ? View.GONE : View.VISIBLE);
                setVerifyEnabled(!empty);
            }
        });
        clearInputButton.setOnClickListener(clickListener);
    }

    private void requestTradeInfo() {
        // Passes no parameters to requestInfo; every outcome below first hides the progress
        // indicator.
        requestInfo(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult data) {
                hideProgress();
                // A result that parses as a String means the page can be used, so the keyboard
                // opens on the input after a 300 ms delay.
                if (parseResult(data, String.class) != null) {
                    runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtil.showKeyboard(editText);
                        }
                    }, 300L);
                } else if (data.status == 0 && data.error != null) {
                    handleError(requestCode, data.error, false);
                } else if (!isActivityFinishing()) {
                    Utils.showSnackbar(getActivity(), R.string.yoda_error_net);
                }
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                hideProgress();
                handleError(requestCode, error, false);
            }
        });
    }

    private void submitOrder() {
        // Verify is switched off while the request runs, so the same number can't be sent twice.
        // Each callback below turns it back on except onYodaResponse, which only hands the
        // response on.
        showProgress();
        setVerifyEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        // The input is sent as typed, with no trimming, under "orderId", and the channel is fixed
        // at "0".
        params.put("orderId", editText.getText().toString());
        params.put("channel", "0");
        verify(params, new IFragmentSwitchListener() {

            @Override
            public void onNextVerifyMethod(String requestCode, int nextType, Bundle bundle) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onNextVerifyMethod(requestCode, nextType, bundle);
                }

                setVerifyEnabled(true);
            }

            @Override
            public void onYodaResponse(String fragmentTag, String nextStep) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onYodaResponse(fragmentTag, nextStep);
                }
            }

            @Override
            public void onError(String fragmentTag, com.meituan.android.yoda.retrofit.Error error) {
                hideProgress();
                // Only when handleError returns false is the input cleared and verify enabled
                // again, so the user can type a new number.
                if (!handleError(fragmentTag, error, true)) {
                    editText.setText("");
                    setVerifyEnabled(true);
                }
            }

            @Override
            public void onFragmentSwitch(String fragmentTag, int nextType, Bundle bundle) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onFragmentSwitch(fragmentTag, nextType, bundle);
                }
                setVerifyEnabled(true);
            }

            @Override
            public void onCancel(String fragmentTag) {
                hideProgress();
                setVerifyEnabled(true);
            }

        });
    }

    @Override
    protected void resetInputs(boolean isClear) {
        // With isClear false the typed text is left as it is.
        if (isClear) {
            editText.setText("");
        }
    }

    @Override
    protected int getDisplayMode() {
        return 0;
    }

    private void showTypeDialog() {
        // Nothing opens until options have been loaded.
        if (typeOptions.size() == 0) {
            return;
        }

        // The sheet is built once and reused, so options loaded after the first showing will not
        // appear in it.
        if (typeSheetDialog == null) {
            FragmentActivity context = getActivity();
            typeSheetDialog = new BottomSheetDialog(context);
            typeSheetDialog.setCancelable(true);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            // 设置每一个选项的样式
            int padding = (int) Utils.dpToPx(22);
            int paddingVertical = (int) Utils.dpToPx(10);
            layout.setPadding(0, 0, 0, paddingVertical);
            // Each row shows the option's value, and its click passes the option's key to
            // onTypeChosen.
            for (final Map.Entry<String, String> entry : typeOptions.entrySet()) {
                AppCompatTextView textView = new AppCompatTextView(context);
                textView.setPadding(padding, paddingVertical, padding, paddingVertical);
                final String code = entry.getValue();
                final String type = entry.getKey();
                textView.setText(code);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTypeChosen(type, v);
                    }
                });
                layout.addView(textView);
            }
            typeSheetDialog.setContentView(layout);
        }
        typeSheetDialog.show();
    }

    private void initTipText() {

        String beforeStr = "微信app-我-钱包-右上角-交易记录-\"好物集/食客圈\"-商户单号(仅限最近12个月)，";
        // The link span starts where the instruction text ends.
        int beforeStrLen = beforeStr.length();
        String content = beforeStr + "如何查看商户单号";
        // The span end is the full content length, so it covers only the appended phrase: if the
        // instruction had n characters, the eight-character phrase would run from n to n + 8.
        int highlightLen = content.length();
        SpannableString spannable = new SpannableString(content);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The click is reported to statistics before the switch request, so it is recorded
                // even when no switch listener is set.
                StatisticsModel.create(getStatisticsParams("b_x17z9t6v")).report();
                if (switchListener != null) {
                    Bundle args = new Bundle();
                    args.putString("wenview_url", YodaPlugins.getInstance().getHostUrl() + "v2/app/orderIdExa?requestCode=xxx");
                    // The host's base URL plus a fixed path is passed under the key shown, along
                    // with the fragment's current requestCode.
                    switchListener.onFragmentSwitch(requestCode, 2147483644, args);
                }
            }
        }, beforeStrLen, highlightLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(UIConfigEntrance.getUiConfig().getPrimaryColor()), beforeStrLen,
                highlightLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(spannable);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_tradenumber, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: the view fields must be set before listeners are bound, and the info
        // request comes last so its result finds a ready input.
        initViews(view);
        prepareData();
        bindListeners();
        requestTradeInfo();
        initChooseOtherType(view, R.id.yoda_tradeNumber_choose_other_type, "b_eidl1in8",
                new IEventCallback() {

                    @Override
                    public void onEvent() {
                        // When the user goes to choose another verification type, the input loses
                        // focus.
                        clearEditFocus();
                    }
                });
    }

    final void clearEditFocus() {
        // The null check lets this run safely before onViewCreated has assigned editText.
        if (editText != null) {
            editText.clearFocus();
        }
    }
}
