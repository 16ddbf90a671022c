/*
 * Runs the SMS verification screen. The user enters a phone number, or one comes prefilled from
 * page data; picks a country code through another screen; asks for a code; then submits the code
 * for verification. onViewCreated looks up the views first and then applies page data, because the
 * data is written straight into those views. The prefilled `mobile`, the `codeSent` flag and the
 * countdown timer are shared by the text watchers, the request callbacks and the button-state
 * helpers. Together they decide when the send and verify buttons are enabled and when the "cannot
 * get code" tip appears.
 */
package com.meituan.android.yoda.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.CompatPageDataCallback;
import com.meituan.android.yoda.callbacks.IActivityLifecycleController;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IActivityMessenger;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.util.YodaCountDownTimer;
import com.meituan.android.yoda.widget.drawable.ArrowDrawable;
import com.meituan.android.yoda.widget.tool.AdapterDialogBuilder;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements IActivityMessenger so that, once registerLifecycle has added it, the hosting activity
 * can push the chosen country back through notifyPermissions.
 */
public class SmsFragment extends BaseFragment implements IActivityMessenger {

    BaseEditText codeEditText;

    /**
     * Built lazily by showReceiveHelpDialog and set to null in onDestroyView, so a recreated view
     * builds a fresh dialog.
     */
    private AlertDialog dialog;
    /**
     * switchText 显示在发送按钮下方，点击之后会有 dialog 弹出
     */
    private String switchText;

    private BaseButton sendCodeButton;
    private BaseButton verifyButton;

    /**
     * 国家区号
     */
    private BaseTextView countryCodeView;
    private TextView countryCodeText;
    private BaseView clearPhoneView;
    private BaseEditText phoneEditText;
    /**
     * When non-empty, the phone watcher leaves the send button alone, updateVerifyButtonState
     * skips phone validation, and requestSmsCode sends an empty mobile parameter.
     */
    private String mobile; // 自动输入的手机号
    private BaseView clearCodeView;

    /**
     * Null when no countdown exists; stopCountDown resets it to null so the phone watcher's
     * isRunning check lets the send button be re-enabled.
     */
    private YodaCountDownTimer countDownTimer;

    /**
     * 点击"重新获取"之后, 短信验证码发送按钮下方会显示收不到验证码
     */
    private BaseTextView cannotGetCodeTip;

    /**
     * Set on the first send request and never cleared here, so choosing a country before any
     * request cannot show the tip.
     */
    private boolean codeSent = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            handleClick(v);
        }
    };

    /**
     * The listeners are stored directly on the instance rather than in the bundle; only the
     * request code travels in arguments, where initFromArguments reads it back.
     */
    public static Fragment newInstance(String requestCode, IFragmentSwitchListener listener, IEventParamCallback<Integer> paramCallback) {
        Fragment f = new SmsFragment();
        Bundle bundle = new Bundle();
        ((SmsFragment) f).switchListener = listener;
        ((SmsFragment) f).eventParamCallback = paramCallback;
        bundle.putString("request_code", requestCode);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int getDisplayMode() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android does not allow nested fragments to be retained, so retention is requested only
        // when the fragment is top-level.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_sms_voice, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initFromArguments, which writes page data into the views found here.
        initViews(view);
        initFromArguments();
        initChooseOtherType(view, R.id.yoda_sms_voice_choose_other_type, "b_eidl1in8", new IEventCallback() {
            @Override
            public void onEvent() {
                clearInputFocus();
            }
        });
    }

    /**
     * i is the tapped item index: 0 is the first dialog item, 1 the second; any other value is
     * ignored. The dialog is dismissed before acting on the choice.
     */
    private void handleDialogChoice(DialogInterface dialogInterface, int i) {
        switch (i) {
            case 0:
                dialog.dismiss();
                handleFirstOption();
                break;
            case 1:
                dialog.dismiss();
                handleSecondOption();
                break;
            default:
                break;
        }
    }

    private void initViews(View v) {
        v.findViewById(R.id.yoda_sms_voice_choose_country_code_parent).setVisibility(View.VISIBLE);
        v.findViewById(R.id.yoda_sms_voice_cuttingLine).setVisibility(View.VISIBLE);
        // The arrow is drawn in code pointing left, with a stroke width of 1.5 and the configured
        // status-arrow colour.
        v.findViewById(R.id.yoda_sms_voice_right_arrow_view)
                .setBackground(new ArrowDrawable().pointLeft().setStrokeWidth(1.5f).setColor(UIConfigEntrance.getUiConfig().getStatusArrowColor()));
        countryCodeView = (BaseTextView) v.findViewById(R.id.yoda_sms_voice_choose_country_code);
        countryCodeView.setOnClickListener(clickListener);
        countryCodeText = (TextView) v.findViewById(R.id.yoda_sms_voice_country_code);
        clearPhoneView = (BaseView) v.findViewById(R.id.yoda_sms_voice_clear_phone);
        phoneEditText = (BaseEditText) v.findViewById(R.id.yoda_sms_voice_editText_phone);
        setBid(phoneEditText, "b_41qfrkzg");
        //验证码按钮与文本框的状态设定
        phoneEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // With a prefilled mobile, the send button is managed by initFromArguments and the
            // countdown, so only the verify state is refreshed. Otherwise, a valid number
            // re-enables send only when no countdown is running; for example, a valid number typed
            // mid-countdown leaves it disabled.
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mobile)) {
                    if (phoneEditText.getText().length() > 0) {
                        if (clearPhoneView.getVisibility() == View.GONE) {
                            clearPhoneView.setVisibility(View.VISIBLE);
                        }
                        // Drops the first character of the country text, turning "+86" into "86",
                        // before validating. This expects that text to hold at least one
                        // character.
                        if (Utils.isValidPhone(countryCodeText.getText().subSequence(1, countryCodeText.getText().length()).toString(), phoneEditText.getText().toString())) {
                            if (!(countDownTimer != null && countDownTimer.isRunning())) {
                                setSendCodeEnabled(true);
                            }
                        } else {
                            // The isEnabled checks skip recolouring a button that is already
                            // disabled.
                            if (sendCodeButton.isEnabled()) {
                                setSendCodeEnabled(false);
                            }
                        }
                    } else {
                        // 隐藏清空按钮
                        clearPhoneView.setVisibility(View.GONE);
                        if (sendCodeButton.isEnabled()) {
                            setSendCodeEnabled(false);
                        }
                    }
                }
                updateVerifyButtonState();
            }
        });
        //短信验证码发送按钮状态设定
        sendCodeButton = (BaseButton) v.findViewById(R.id.yoda_sms_voice_btn_send_code);
        sendCodeButton.setText(R.string.yoda_sms_get_confirm_code);
        setBid(sendCodeButton, "b_6c42l7x0");
        //短信验证码框状态设定
        codeEditText = (BaseEditText) v.findViewById(R.id.yoda_sms_voice_editText_code);
        setBid(codeEditText, "b_hxmpuuck");
        codeEditText.setCursorVisible(true);
        codeEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The clear icon is visible exactly when the code field holds text; the verify state
            // is then recomputed from both fields.
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    clearCodeView.setVisibility(View.VISIBLE);
                } else {
                    clearCodeView.setVisibility(View.GONE);
                }
                //修改valifyButton的状态
                updateVerifyButtonState();
            }
        });
        // Looked up after the code watcher is attached; this is fine because the watcher only
        // reads it when the text changes later.
        clearCodeView = (BaseView) v.findViewById(R.id.yoda_sms_voice_clear_confirm_code);
        verifyButton = (BaseButton) v.findViewById(R.id.yoda_sms_voice_btn_verify);
        setBid(verifyButton, "b_2zo66yoa");
        cannotGetCodeTip = (BaseTextView) v.findViewById(R.id.yoda_sms_voice_cannot_get_code_tip_textView);
        clearPhoneView.setOnClickListener(clickListener);
        sendCodeButton.setOnClickListener(clickListener);
        verifyButton.setOnClickListener(clickListener);
        clearCodeView.setOnClickListener(clickListener);
        cannotGetCodeTip.setOnClickListener(clickListener);
    }

    private void dismissDialog(View view) {
        dialog.dismiss();
    }

    /**
     * Colour follows state: dark grey when enabled, light grey when disabled.
     */
    private void setSendCodeEnabled(boolean enable) {
        if (enable) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(Color.parseColor("#666666"));
        } else {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(Color.parseColor("#B6B6B6"));
        }
    }

    private void handleClick(View v) {
        int i = v.getId();
        if (i == R.id.yoda_sms_voice_clear_phone) {
            phoneEditText.setText("");

        } else if (i == R.id.yoda_sms_voice_btn_send_code) {
            // requestSmsCode sets codeSent before the tip check runs, so the tip can appear on the
            // very first tap if the other conditions hold.
            requestSmsCode();
            showCannotGetCodeTip();

        } else if (i == R.id.yoda_sms_voice_clear_confirm_code) {
            codeEditText.setText("");

        } else if (i == R.id.yoda_sms_voice_btn_verify) {
            ViewUtil.hideKeyboard(verifyButton); //点击"验证"时, 主动隐藏键盘
            verifySmsCode();

        } else if (i == R.id.yoda_sms_voice_choose_country_code) {
            if (switchListener != null) {
                // Registering before the switch lets the activity deliver the selected country
                // back through notifyPermissions.
                registerLifecycle();
                switchListener.onFragmentSwitch(requestCode, 2147483643, null);
            }

        } else if (i == R.id.yoda_sms_voice_cannot_get_code_tip_textView) {
            showReceiveHelpDialog();

        }
    }

    /**
     * Runs a page-data flow for a new request code that came back with a send error. On success it
     * retries requestSmsCode; on error or cancel it re-enables send so the user can retry. Every
     * outcome removes the request code from Global.
     */
    private void fetchPageData(String requestCode) {
        if (!isActivityFinishing()) {
            CompatPageDataCallback callback = new CompatPageDataCallback(getActivity(), new YodaResponseListener() {
                @Override
                public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                    SmsFragment.this.hideProgress();
                    // A true result from handleError means the base class dealt with the error, so
                    // the send button is left as it is.
                    if (!handleError(requestCode, error, true)) {
                        if (!isActivityFinishing()) {
                            setSendCodeEnabled(true);
                        }
                    }
                    Global.remove(requestCode);
                }

                @Override
                public void onYodaResponse(String requestCode, String detectData) {
                    SmsFragment.this.hideProgress();
                    if (!isActivityFinishing()) {
                        requestSmsCode();
                    }
                    Global.remove(requestCode);
                }

                @Override
                public void onCancel(String requestCode) {
                    SmsFragment.this.hideProgress();
                    if (!isActivityFinishing()) {
                        setSendCodeEnabled(true);
                    }
                    Global.remove(requestCode);
                }
            });
            callback.execute(requestCode);
        }
    }

    /**
     * "+86" or "86" caps input at 11 characters; any other code uses Integer.MAX_VALUE, which
     * imposes no practical limit. A null code leaves the filters unchanged, and the new array
     * replaces all existing filters.
     */
    private void applyPhoneLengthFilter(String countryCallingCode) {
        if (countryCallingCode != null) {
            countryCallingCode = countryCallingCode.startsWith("+") ? countryCallingCode.substring(1) : countryCallingCode;
            int maxLength = "86".equals(countryCallingCode) ? 11 : Integer.MAX_VALUE;
            phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    final void setSendButtonText(String text) {
        sendCodeButton.setText(text);
    }

    /**
     * 初始化
     */
    private void initFromArguments() {
        // If pageData is null, only the request code is read and the views keep their layout
        // defaults.
        requestCode = getArguments().getString("request_code");
        if (pageData != null) {
            Map<String, Object> data = pageData.result.data;
            Object v;
            if ((v = data.get("mobile")) != null) {
                mobile = v.toString();
            }
            // The value is trimmed, then parsed with Boolean.parseBoolean, which ignores case: "
            // TRUE " gives true, while a missing or other value gives false.
            if ((v = data.get("autoSend")) != null) {
                v = v.toString().trim();
            }
            boolean autoSend = v != null && Boolean.parseBoolean(v.toString());
            Object interCode;
            // 设置初始的国家区号
            if ((interCode = data.get("mobileInterCode")) != null) {
                countryCodeText.setText("+" + interCode.toString());
            }
            if ((v = data.get("country")) != null) {
                countryCodeView.setText(v.toString());
            }
            if ((v = data.get("switchText")) != null) {
                switchText = v.toString();
            }

            //已输入手机号, 则直接将这个手机号填入手机号输入框, 同时国家码不可编辑
            if (!TextUtils.isEmpty(mobile)) {
                phoneEditText.setText(mobile);
                setSendCodeEnabled(true);
                countryCodeView.setEnabled(false);
                if (interCode != null && !"86".equals(interCode.toString())) {
                    switchText = null; // 非中国大陆号码不显示
                }
            } else {
                if (interCode != null) {
                    applyPhoneLengthFilter(interCode.toString());
                }
                updateVerifyButtonState();
                setSendCodeEnabled(false);
                phoneEditText.setEnabled(true);
                // Focusing and showing the keyboard are posted to run 300 ms later rather than
                // during onViewCreated.
                phoneEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focusPhoneInput();
                    }
                }, 300);
            }

            // With autoSend the code is requested at once; otherwise a prefilled number simply
            // keeps send enabled.
            if (autoSend) {
                // 自动发送验证码
                requestSmsCode();
                showCannotGetCodeTip();
            } else {
                if (!TextUtils.isEmpty(mobile)) {
                    setSendCodeEnabled(true);
                }
            }
        }

    }

    /**
     * Marks a code as sent, shows progress and disables send for the whole request. Send is
     * re-enabled by the countdown ending, by an unhandled error without a request code, or through
     * fetchPageData.
     */
    private void requestSmsCode() {
        codeSent = true;
        showProgress();
        setSendCodeEnabled(false);
        HashMap<String, String> params = new HashMap<String, String>();
        //已带入手机号时传空串
        params.put("mobile", TextUtils.isEmpty(mobile) ? phoneEditText.getText().toString() : "");
        params.put("mobileInterCode", getMobileInterCode());
        requestInfo(params, new IRequestListener<YodaResult>() {
            private void notifyKeyboard() {
                ViewUtil.showKeyboard(codeEditText);
            }

            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult data) {
                SmsFragment.this.hideProgress();
                // While the activity is alive: show a snackbar, start the 60-second countdown,
                // focus the code field, and show the keyboard 200 ms later.
                if (!isActivityFinishing()) {
                    Utils.showSnackbar(getActivity(), R.string.yoda_sms_send_confirm_complete_tip);
                    startCountDown();
                    codeEditText.requestFocus();
                    // 延时弹出键盘
                    runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyKeyboard();
                        }
                    }, 200);
                } else {
                    Utils.showSnackbar(getActivity(), Utils.contextError().message);
                }
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                SmsFragment.this.hideProgress();
                if (!handleError(requestCode, error, true)) {
                    if (!isActivityFinishing()) {
                        // An error carrying its own request code starts fetchPageData with it,
                        // which on success calls requestSmsCode again. Without one, send is just
                        // re-enabled.
                        if (!TextUtils.isEmpty(error.requestCode)) {
                            fetchPageData(error.requestCode);
                        } else {
                            setSendCodeEnabled(true);
                        }
                    }
                }
            }
        });
    }

    private void showCannotGetCodeTip() {
        // All four must hold: a code was requested, switchText is non-empty, the tip is not
        // already visible, and the country text is exactly "+86".
        if (codeSent && !TextUtils.isEmpty(switchText) &&
                cannotGetCodeTip.getVisibility() != View.VISIBLE &&
                "+86".equals(countryCodeText.getText())) {
            // The text is filled only while the tip is empty, so switchText is written once and
            // then kept.
            if (cannotGetCodeTip.getText().length() == 0) {
                cannotGetCodeTip.setText(switchText);
                // 设置文字颜色, 适配自定义文字颜色
                if (!(!UIConfigEntrance.getUiConfig().isCustomized())) {
                    cannotGetCodeTip.setTextColor(UIConfigEntrance.getUiConfig().getTextColor());
                }
            }
            cannotGetCodeTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the tip only when switchText is non-empty and the tip is currently visible.
     */
    private void hideCannotGetCodeTip() {
        if (!TextUtils.isEmpty(switchText) && cannotGetCodeTip.getVisibility() == View.VISIBLE) {
            cannotGetCodeTip.setVisibility(View.GONE);
        }
    }

    /**
     * The verify button stays disabled during the request. It is re-enabled after the next-method,
     * fragment-switch, cancel and unhandled-error callbacks, but not after onYodaResponse.
     */
    private void verifySmsCode() {
        showProgress();
        setButtonEnabled(verifyButton, false);
        HashMap<String, String> params = new HashMap<>();
        params.put("smscode", codeEditText.getText().toString());
        params.put("mobileInterCode", getMobileInterCode());
        verify(params, new IFragmentSwitchListener() {
            @Override
            public void onNextVerifyMethod(String requestCode, int fragmentId, Bundle data) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onNextVerifyMethod(requestCode, fragmentId, data);
                }
                setButtonEnabled(verifyButton, true);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                hideProgress();
                if (!handleError(requestCode, error, true)) {
                    setButtonEnabled(verifyButton, true);
                    // Clearing the code fires its watcher, which disables verify again even though
                    // it was just enabled, because the code field is now empty.
                    codeEditText.setText("");
                }
            }

            @Override
            public void onYodaResponse(String requestCode, String detectData) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onYodaResponse(requestCode, detectData);
                }
            }

            @Override
            public void onFragmentSwitch(String requestCode, int fragmentId, Bundle data) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onFragmentSwitch(requestCode, fragmentId, data);
                }
                setButtonEnabled(verifyButton, true);
            }

            @Override
            public void onCancel(String requestCode) {
                hideProgress();
                setButtonEnabled(verifyButton, true);
            }
        });
    }

    /**
     * 倒计时
     */
    final void startCountDown() {
        // Any earlier timer is cancelled so two countdowns never run at once. This one lasts
        // 60,000 ms and ticks every 1,000 ms; each tick writes the parameter into the send button,
        // and finishing calls stopCountDown.
        setSendCodeEnabled(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = YodaCountDownTimer.create(60 * 1000, 1000, new IEventParamCallback() {
            @Override
            public void onEvent(Object parameter) {
                setSendButtonText((String) parameter);
            }
        }, new IEventCallback() {
            @Override
            public void onEvent() {
                stopCountDown();
            }
        });
        countDownTimer.start();
    }

    /**
     * 停止倒计时 , 集中管理按钮状态修改
     */
    final void stopCountDown() {
        // The default button text is restored only while the activity is alive, but send is
        // re-enabled regardless.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (!isActivityFinishing()) {
            sendCodeButton.setText(Utils.getStringSafe(R.string.yoda_sms_get_confirm_code));
        }
        //倒计时结束后设置发送按钮可用
        setSendCodeEnabled(true);
        countDownTimer = null;
    }

    private void showReceiveHelpDialog() {
        // The dialog is built once per view and reused on later taps.
        if (dialog == null) {
            // The items map to indexes 0 and 1 in handleDialogChoice; the negative button only
            // dismisses the dialog.
            dialog = AdapterDialogBuilder.create(getActivity()).setItems(new String[]{"手机号在使用", "手机号已停机"}, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    handleDialogChoice(dialogInterface, i);
                }
            }).setTitle("收不到短信验证码?").setNegativeButton("取消", new View.OnClickListener() {
                public void onClick(View v) {
                    SmsFragment.this.dismissDialog(v);
                }
            }).build();
        }
        this.dialog.show();
        // Recorder.bindDialog is called on every show, not only when the dialog is first built.
        Recorder.bindDialog(this.dialog);
    }

    private void handleFirstOption() {
        if (switchListener != null) {
            ArrayList<Integer> types = new ArrayList<>(1);
            types.add(Integer.valueOf(40));
            // Asks the type checker for the index of support for type 40; a negative result means
            // no switch happens.
            int voiceFragmentId = pageData.getTypeChecker().indexOfSupport(types);
            if (voiceFragmentId >= 0) {
                switchListener.onNextVerifyMethod(requestCode, voiceFragmentId, null);
            }
        }
    }

    private void handleSecondOption() {
        if (switchListener != null) {
            switchListener.onFragmentSwitch(requestCode, 2147483645, null);
        }
    }

    /**
     * 检查手机号和验证码是否符号要求
     */
    private void updateVerifyButtonState() {
        // Verify is enabled only when the code field is non-empty and either a mobile was
        // prefilled or the typed phone passes validation. For example, a prefilled mobile with
        // code "1234" is enabled, while an empty code is always disabled.
        if ((TextUtils.isEmpty(mobile)
                && !Utils.isValidPhone(countryCodeText.getText().subSequence(1, countryCodeText.getText().length()).toString(),
                phoneEditText.getText().toString()))
                || TextUtils.isEmpty(codeEditText.getText())) {
            setButtonEnabled(verifyButton, false);
        } else {
            setButtonEnabled(verifyButton, true);
        }
    }

    private void registerLifecycle() {
        // Only activities implementing IActivityLifecycleController take part; release removes the
        // messenger again.
        if (getActivity() instanceof IActivityLifecycleController) {
            ((IActivityLifecycleController) getActivity()).addMessenger(this);
        }
    }

    private void unregisterLifecycle() {
        if (getActivity() instanceof IActivityLifecycleController) {
            ((IActivityLifecycleController) getActivity()).removeMessenger(this);
        }
    }

    /**
     * @return country code, 86 for example
     */
    private String getMobileInterCode() {
        // "+852" becomes "852"; text without a leading "+" is returned unchanged.
        String interCode = countryCodeText.getText().toString();
        return interCode.startsWith("+") ? interCode.substring(1) : interCode;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the view; setting the field to null
        // forces a rebuild on the next show.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void setStatus(int status) {
    }

    @Override
    protected void resetInputs(boolean retry) {
        // Inputs are cleared only on retry. The phone is cleared only while its field is enabled,
        // and clearing the code also disables verify through its watcher.
        if (retry) {
            if (phoneEditText.isEnabled()) {
                phoneEditText.setText("");
            }
            codeEditText.setText("");
        }
    }

    @Override
    public void notifyPermissions(String[] permissions) {
        //选择了国家码之后, 短信验证码重新发送按钮下方需要显示"收不到短信?" (只有中国大陆特别处理)
        countryCodeView.setText(permissions[0]);
        countryCodeText.setText(permissions[1]);
        // The tip is toggled only while the phone field is editable; the length filter follows the
        // new code either way.
        if (phoneEditText.isEnabled()) {
            if ("+86".equals(permissions[1])) {
                showCannotGetCodeTip();
            } else {
                hideCannotGetCodeTip();
            }
        }
        applyPhoneLengthFilter(permissions[1]);
    }

    @Override
    int getVerifyType() {
        return 4;
    }

    @Override
    String getPageCid() {
        return "c_iw8mjqjd";
    }

    @Override
    void release() {
        // The timer is cancelled and cleared only while it is running. The messenger is then
        // unregistered and the send and verify clicks are detached.
        if (countDownTimer != null && countDownTimer.isRunning()) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        unregisterLifecycle();

        if (sendCodeButton != null) {
            sendCodeButton.setOnClickListener(null);
        }

        if (verifyButton != null) {
            verifyButton.setOnClickListener(null);
        }
    }

    final void focusPhoneInput() {
        phoneEditText.requestFocus();
        ViewUtil.showKeyboard(phoneEditText);
    }

    final void clearInputFocus() {
        // Called from the choose-other-type callback; the null checks let it run before initViews
        // has assigned the fields.
        if (phoneEditText != null) {
            phoneEditText.clearFocus();
        }
        if (codeEditText != null) {
            codeEditText.clearFocus();
        }
    }
}
