/*
 * Runs a phone-call verification page: the user types a phone number, or is shown one from the
 * page data, asks for a code to be read out in a phone call, then submits that code. Text watchers
 * on the two inputs keep the send and verify buttons enabled only while the input is acceptable. A
 * send tap goes through a confirmation dialog and a request, sometimes an extra verification step,
 * and then a 60-second countdown before the button can be used again. The field mobile, filled in
 * initData, decides whether the typed number is checked and sent. View fields are bound in a
 * runnable posted from onViewCreated, so they stay null until it runs.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.CompatPageDataCallback;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.util.YodaCountDownTimer;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseView;

import java.util.HashMap;

/**
 * Page type and CID are fixed by getVerifyType and getPageCid; all request, progress and error
 * handling used here comes from BaseFragment.
 */
public class VoiceFragment extends BaseFragment {

    /**
     * Non-null only while a countdown exists; it is set to null by onCountDownFinish and by
     * release, which lets the phone watcher enable the send button again.
     */
    private YodaCountDownTimer countDownTimer;

    private BaseEditText phoneEditText;
    BaseEditText codeEditText;
    private BaseButton sendCodeButton;
    private BaseButton verifyButton;
    private BaseView clearPhoneView;
    private BaseView clearCodeView;
    private View afterSendTip;

    private AlertDialog dialog;
    /**
     * Phone number supplied by the server page data. When non-empty, the typed number is not
     * validated by the watcher, updateVerifyButton counts the phone as valid and sendVoiceCode
     * sends no mobile parameter.
     */
    private String mobile;

    /**
     * One listener shared by the four clickable views; onViewClicked tells them apart by view id.
     */
    private View.OnClickListener clickListener = v -> onViewClicked(v);

    /**
     * Only the request code goes into the arguments Bundle; the two listeners are kept only in
     * fields of this instance.
     */
    public static Fragment newInstance(String requestCode, IFragmentSwitchListener iFragmentSwitchListener, IEventParamCallback<Integer> iEventParamCallback) {
        Fragment fragment = new VoiceFragment();
        Bundle args = new Bundle();
        ((VoiceFragment) fragment).switchListener = iFragmentSwitchListener;
        ((VoiceFragment) fragment).eventParamCallback = iEventParamCallback;
        args.putString("request_code", requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        View afterSendView = view.findViewById(R.id.yoda_sms_voice_tip_after_send);
        this.afterSendTip = afterSendView;
        BaseView baseView = (BaseView) view.findViewById(R.id.yoda_sms_voice_clear_phone);
        this.clearPhoneView = baseView;
        setBid(baseView, "");
        BaseEditText baseEditText = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_phone);
        this.phoneEditText = baseEditText;
        // Caps typed input at 11 characters before isValidPhone sees it.
        baseEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        setBid(this.phoneEditText, "b_20j2aot6");
        this.phoneEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                // The clear icon and send button are only managed here when no server number is
                // set; the verify button is refreshed in every case.
                if (TextUtils.isEmpty(VoiceFragment.this.mobile)) {
                    if (VoiceFragment.this.phoneEditText.getText().length() > 0) {
                        // 8 is View.GONE, so the clear icon appears as soon as the field holds any
                        // text.
                        if (VoiceFragment.this.clearPhoneView.getVisibility() == 8) {
                            VoiceFragment.this.clearPhoneView.setVisibility(View.VISIBLE);
                        }
                        if (Utils.isValidPhone("86", VoiceFragment.this.phoneEditText.getText().toString())) {
                            // While a countdown runs, a valid number does not re-enable send;
                            // onCountDownFinish does that when the timer ends.
                            if (VoiceFragment.this.countDownTimer == null || !VoiceFragment.this.countDownTimer.isRunning()) {
                                VoiceFragment.this.setSendCodeEnabled(true);
                            }
                        } else if (VoiceFragment.this.sendCodeButton.isEnabled()) {
                            VoiceFragment.this.setSendCodeEnabled(false);
                        }
                    } else {
                        VoiceFragment.this.clearPhoneView.setVisibility(View.GONE);
                        if (VoiceFragment.this.sendCodeButton.isEnabled()) {
                            VoiceFragment.this.setSendCodeEnabled(false);
                        }
                    }
                }
                VoiceFragment.this.updateVerifyButton();
            }
        });
        BaseButton baseButton = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_send_code);
        this.sendCodeButton = baseButton;
        // The same label is put back by onCountDownFinish after the countdown has replaced it.
        baseButton.setText("获取语音验证码");
        setBid(this.sendCodeButton, "b_06ucgp03");
        BaseEditText baseEditText2 = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_code);
        this.codeEditText = baseEditText2;
        setBid(baseEditText2, "b_7o8pvkaz");
        this.codeEditText.setCursorVisible(true);
        this.codeEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                // The clear-code icon shows only while the code field has text; the verify button
                // is then recomputed from both fields.
                if (!TextUtils.isEmpty(editable.toString())) {
                    VoiceFragment.this.clearCodeView.setVisibility(View.VISIBLE);
                } else {
                    VoiceFragment.this.clearCodeView.setVisibility(View.GONE);
                }
                VoiceFragment.this.updateVerifyButton();
            }
        });
        BaseView baseView2 = (BaseView) view.findViewById(R.id.yoda_sms_voice_clear_confirm_code);
        this.clearCodeView = baseView2;
        setBid(baseView2, "");
        BaseButton baseButton2 = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_verify);
        this.verifyButton = baseButton2;
        setBid(baseButton2, "b_2zo66yoa");
        // All four views are bound before listeners are attached, because onViewClicked and the
        // watchers read these fields.
        this.clearPhoneView.setOnClickListener(this.clickListener);
        this.sendCodeButton.setOnClickListener(this.clickListener);
        this.verifyButton.setOnClickListener(this.clickListener);
        this.clearCodeView.setOnClickListener(this.clickListener);
    }

    /**
     * Accepting closes the dialog and starts the request; declining only closes it and leaves the
     * send button as it was.
     */
    private void onVoiceCallAccepted(View v) {
        this.dialog.dismiss();
        sendVoiceCode();
    }

    private void onVoiceCallDeclined(View v) {
        this.dialog.dismiss();
    }

    /**
     * The enabled state is shown by text color: darker grey when enabled, lighter grey when
     * disabled.
     */
    private void setSendCodeEnabled(boolean enabled) {
        if (enabled) {
            this.sendCodeButton.setEnabled(true);
            this.sendCodeButton.setTextColor(Color.parseColor("#666666"));
            return;
        }
        this.sendCodeButton.setEnabled(false);
        this.sendCodeButton.setTextColor(Color.parseColor("#B6B6B6"));
    }

    /**
     * Runs an extra verification flow for a request code returned by a failed send. On success the
     * voice code is sent again automatically; on cancel, or on an error that handleError does not
     * take over, send is re-enabled. Each path removes the request code from Global, even while
     * the activity is finishing.
     */
    private void verifyWithRequestCode(String requestCode) {
        if (!isActivityFinishing()) {
            new CompatPageDataCallback(getActivity(), new YodaResponseListener() {
                public void onCancel(String requestCode) {
                    VoiceFragment.this.hideProgress();
                    if (!VoiceFragment.this.isActivityFinishing()) {
                        VoiceFragment.this.setSendCodeEnabled(true);
                    }
                    com.meituan.android.yoda.data.Global.remove(requestCode);
                }

                public void onYodaResponse(String requestCode, String message) {
                    VoiceFragment.this.hideProgress();
                    if (!VoiceFragment.this.isActivityFinishing()) {
                        VoiceFragment.this.sendVoiceCode();
                    }
                    com.meituan.android.yoda.data.Global.remove(requestCode);
                }

                public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                    if (!VoiceFragment.this.isActivityFinishing()) {
                        VoiceFragment.this.hideProgress();
                        if (!VoiceFragment.this.handleError(requestCode, error, true)) {
                            VoiceFragment.this.setSendCodeEnabled(true);
                        }
                    }
                    com.meituan.android.yoda.data.Global.remove(requestCode);
                }
            }).execute(requestCode);
        }
    }

    /**
     * Clearing the phone fires the phone watcher, which hides the clear icon and disables send.
     * The send button never calls the server directly; it opens the dialog first.
     */
    private void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.yoda_sms_voice_clear_phone) {
            this.phoneEditText.setText("");
        } else if (id == R.id.yoda_sms_voice_btn_send_code) {
            showVoiceHintDialog();
        } else if (id == R.id.yoda_sms_voice_clear_confirm_code) {
            this.codeEditText.setText("");
        } else if (id == R.id.yoda_sms_voice_btn_verify) {
            ViewUtil.hideKeyboard(this.verifyButton);
            submitVoiceCode();
        }
    }

    /**
     * initViews must run before initData, because initData writes to phoneEditText and the send
     * button.
     */
    private void restoreViews(View view) {
        initViews(view);
        initData();
    }

    /**
     * Called once per countdown tick with the text the timer provides.
     */
    final void setSendButtonText(String text) {
        this.sendCodeButton.setText(text);
    }

    /**
     * The request code always comes from the arguments. If pageData or its result is null, nothing
     * else is set up and the buttons keep their layout state.
     */
    private void initData() {
        this.requestCode = getArguments().getString("request_code");
        if (!(this.pageData == null || this.pageData.result == null)) {
            Object mobile2 = this.pageData.result.data.get("mobile");
            if (mobile2 != null) {
                // mobile is assigned before setText, so the watcher that setText fires skips the
                // phone checks and only refreshes the verify button.
                this.mobile = mobile2.toString();
            }
            if (!TextUtils.isEmpty(this.mobile)) {
                this.phoneEditText.setText(this.mobile);
                setSendCodeEnabled(true);
            } else {
                updateVerifyButton();
                setSendCodeEnabled(false);
                this.phoneEditText.setEnabled(true);
                // Focus and keyboard are delayed 300 ms so they run after the current layout work.
                this.phoneEditText.postDelayed(new Runnable() {
                    public void run() {
                        VoiceFragment.this.focusPhoneInput();
                    }
                }, 300);
            }
        }
    }

    /**
     * Any earlier timer is cancelled first so only one timer drives the button. 60000 ms with 1000
     * ms ticks gives about 60 label updates before onCountDownFinish runs.
     */
    final void startCountDown() {
        setSendCodeEnabled(false);
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        this.countDownTimer = YodaCountDownTimer.create(60000, 1000, new IEventParamCallback<String>() {
            public void onEvent(String content) {
                VoiceFragment.this.setSendButtonText(content);
            }
        }, new IEventCallback() {
            public void onEvent() {
                VoiceFragment.this.onCountDownFinish();
            }
        });
        this.countDownTimer.start();
    }

    /**
     * Send flow: on success a snackbar shows, the countdown starts and the code field gets focus,
     * with the keyboard opened 200 ms later. On an error that handleError does not take over and
     * that carries a request code, verifyWithRequestCode runs and calls this method again when it
     * succeeds; otherwise send is re-enabled.
     */
    private void sendVoiceCode() {
        if (!isActivityFinishing()) {
            showProgress();
            // Send stays disabled while the request is pending, so the dialog cannot be opened
            // again and a second request cannot start.
            setSendCodeEnabled(false);
            HashMap<String, String> params = new HashMap<>();
            if (TextUtils.isEmpty(this.mobile)) {
                params.put("mobile", this.phoneEditText.getText().toString());
            }
            requestInfo(params, new IRequestListener<YodaResult>() {
                public void onSuccess(String requestCode, @NonNull YodaResult yodaResult) {
                    VoiceFragment.this.hideProgress();
                    if (!VoiceFragment.this.isActivityFinishing()) {
                        Utils.showSnackbar(VoiceFragment.this.getActivity(), R.string.yoda_sms_send_confirm_complete_tip);
                        VoiceFragment.this.startCountDown();
                        VoiceFragment.this.codeEditText.requestFocus();
                        VoiceFragment.this.showAfterSendTip();
                        VoiceFragment.this.runDelayed(new Runnable() {
                            public void run() {
                                focusCodeInput();
                            }
                        }, 200);
                        return;
                    }
                    // Reached only when the activity is finishing on success; then a context error
                    // is shown instead of starting the countdown.
                    Utils.showSnackbar(VoiceFragment.this.getActivity(), Utils.contextError().message);
                }

                public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                    VoiceFragment.this.hideProgress();
                    if (!VoiceFragment.this.handleError(requestCode, error, true) && !VoiceFragment.this.isActivityFinishing()) {
                        if (!TextUtils.isEmpty(error.requestCode)) {
                            VoiceFragment.this.verifyWithRequestCode(error.requestCode);
                        } else {
                            VoiceFragment.this.setSendCodeEnabled(true);
                        }
                    }
                }

                void focusCodeInput() {
                    ViewUtil.showKeyboard(VoiceFragment.this.codeEditText);
                }
            });
        }
    }

    /**
     * The code is sent under "voicecode" exactly as typed. The verify button stays disabled during
     * the request and is re-enabled on every outcome except onYodaResponse, where the result is
     * passed on to switchListener.
     */
    private void submitVoiceCode() {
        if (!isActivityFinishing()) {
            showProgress();
            setButtonEnabled(this.verifyButton, false);
            HashMap<String, String> parames = new HashMap<>();
            parames.put("voicecode", VoiceFragment.this.codeEditText.getText().toString());
            verify(parames, new IFragmentSwitchListener() {
                public void onNextVerifyMethod(String requestCode, int fragmentType, Bundle data) {
                    VoiceFragment.this.hideProgress();
                    if (VoiceFragment.this.switchListener != null) {
                        VoiceFragment.this.switchListener.onNextVerifyMethod(requestCode, fragmentType, data);
                    }
                    VoiceFragment.this.setButtonEnabled(VoiceFragment.this.verifyButton, true);
                }

                public void onFragmentSwitch(String requestCode, int type, Bundle bundle) {
                    VoiceFragment.this.hideProgress();
                    if (VoiceFragment.this.switchListener != null) {
                        VoiceFragment.this.switchListener.onFragmentSwitch(requestCode, type, bundle);
                    }
                    VoiceFragment.this.setButtonEnabled(VoiceFragment.this.verifyButton, true);
                }

                public void onYodaResponse(String requestCode, String responseCode) {
                    VoiceFragment.this.hideProgress();
                    if (VoiceFragment.this.switchListener != null) {
                        VoiceFragment.this.switchListener.onYodaResponse(requestCode, responseCode);
                    }
                }

                public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                    VoiceFragment.this.hideProgress();
                    if (!VoiceFragment.this.handleError(requestCode, error, true)) {
                        VoiceFragment.this.setButtonEnabled(VoiceFragment.this.verifyButton, true);
                        // Clearing the code fires the code watcher, which runs updateVerifyButton
                        // and disables verify again because the code is now empty, so the net
                        // result is a disabled verify button.
                        VoiceFragment.this.codeEditText.setText("");
                    }
                }

                public void onCancel(String requestCode) {
                    VoiceFragment.this.hideProgress();
                    VoiceFragment.this.setButtonEnabled(VoiceFragment.this.verifyButton, true);
                }
            });
        }
    }

    /**
     * Send is re-enabled even if the typed number is invalid; the next edit to the phone field
     * corrects it. The label is restored only while the activity is alive.
     */
    final void onCountDownFinish() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        if (!isActivityFinishing()) {
            this.sendCodeButton.setText("获取语音验证码");
        }
        setSendCodeEnabled(true);
        // Setting the timer to null lets the phone watcher enable send again for later valid
        // input.
        this.countDownTimer = null;
    }

    /**
     * Verify needs a phone (server-supplied, or typed and valid) and a non-empty code. For
     * example, with no server number, an invalid typed number and code "1234", verify stays
     * disabled.
     */
    private void updateVerifyButton() {
        if ((!TextUtils.isEmpty(this.mobile) || Utils.isValidPhone("86", this.phoneEditText.getText().toString())) && !TextUtils.isEmpty(this.codeEditText.getText())) {
            setButtonEnabled(this.verifyButton, true);
        } else {
            setButtonEnabled(this.verifyButton, false);
        }
    }

    /**
     * The dialog is built once and reused on later taps; onDestroyView drops it so the next view
     * builds a new one.
     */
    private void showVoiceHintDialog() {
        if (!isActivityFinishing()) {
            if (this.dialog == null) {
                FragmentActivity context = getActivity();
                // 20 dp converted to pixels pads the title; buttons use half of it vertically, so
                // 60 px becomes 30 px through the right shift.
                int padding = (int) Utils.dpToPx(20.0f);
                LinearLayout container = new LinearLayout(context);
                container.setOrientation(LinearLayout.VERTICAL);
                TextView titleTextView = new TextView(context);
                titleTextView.setText("您现在方便接听电话吗?");
                // The text follows the user's font size setting.
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                // -16777216 is 0xFF000000, opaque black.
                titleTextView.setTextColor(-16777216);
                titleTextView.setPadding(padding, padding, padding, padding);
                container.addView(titleTextView);
                int buttonPaddingVertical = padding >> 1;
                LinearLayout buttonContainer = new LinearLayout(context);
                buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
                // Inflated with a null parent, so layout attributes on the XML root are not
                // applied; padding and text size are set in code instead.
                final TextView declineButton = (TextView) LayoutInflater.from(context)
                        .inflate(R.layout.yoda_button_effective_other_confirm, null);
                declineButton.setTextColor(UIConfigEntrance.getUiConfig().getPrimaryColor());
                declineButton.setPadding(padding, buttonPaddingVertical, padding, buttonPaddingVertical);
                declineButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                declineButton.setText("不方便");
                declineButton.setOnClickListener(v -> onVoiceCallDeclined(v));
                buttonContainer.addView(declineButton);
                TextView acceptButton = (TextView) LayoutInflater.from(context)
                        .inflate(R.layout.yoda_button_effective_other_confirm, null);
                acceptButton.setTextColor(UIConfigEntrance.getUiConfig().getPrimaryColor());
                acceptButton.setPadding(padding, buttonPaddingVertical, padding, buttonPaddingVertical);
                acceptButton.setText("方便");
                acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                acceptButton.setOnClickListener(v -> onVoiceCallAccepted(v));
                buttonContainer.addView(acceptButton);
                // -2 is WRAP_CONTENT and gravity 5 is Gravity.RIGHT, which puts the button row at
                // the right edge.
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
                buttonParams.gravity = 5;
                buttonParams.bottomMargin = buttonPaddingVertical;
                container.addView(buttonContainer, buttonParams);
                this.dialog = new AlertDialog.Builder(context).setView(container).create();
                // A touch outside the dialog does not close it; only the two buttons dismiss it
                // through their handlers.
                this.dialog.setCanceledOnTouchOutside(false);
            }
            this.dialog.show();
        }
    }

    final void showAfterSendTip() {
        this.afterSendTip.setVisibility(View.VISIBLE);
    }

    final void focusPhoneInput() {
        this.phoneEditText.requestFocus();
        ViewUtil.showKeyboard(this.phoneEditText);
    }

    /**
     * The null checks cover calls that arrive before the posted restoreViews has bound the fields.
     */
    final void clearInputFocus() {
        if (this.phoneEditText != null) {
            this.phoneEditText.clearFocus();
        }
        if (this.codeEditText != null) {
            this.codeEditText.clearFocus();
        }
    }

    /**
     * Inputs are cleared only on retry, and the phone only while its field is enabled; each
     * setText fires the matching watcher.
     */
    @Override
    protected void resetInputs(boolean retry) {
        if (retry) {
            if (this.phoneEditText.isEnabled()) {
                this.phoneEditText.setText("");
            }
            this.codeEditText.setText("");
        }
    }

    @Override
    int getVerifyType() {
        return 40;
    }

    @Override
    String getPageCid() {
        return "c_c177hug3";
    }

    /**
     * Only a running timer is cancelled here; a finished one was already set to null by
     * onCountDownFinish.
     */
    @Override
    void release() {
        if (this.countDownTimer != null && this.countDownTimer.isRunning()) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    @Override
    protected int getDisplayMode() {
        return 1;
    }

    /**
     * Retaining is turned on only for a fragment with no parent, since the framework rejects
     * setRetainInstance on nested fragments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_sms_voice, container, false);
    }

    /**
     * restoreViews is posted, so it runs after this method returns; initChooseOtherType runs at
     * once, and its callback may therefore see null view fields.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(new Runnable() {
            public void run() {
                VoiceFragment.this.restoreViews(view);
            }
        });
        initChooseOtherType(view, R.id.yoda_sms_voice_choose_other_type, "b_eidl1in8", new IEventCallback() {
            public void onEvent() {
                VoiceFragment.this.clearInputFocus();
            }
        });
    }

    /**
     * Dismissing before dropping the reference keeps a showing dialog from outliving the view it
     * was built for.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is bound to the current activity, so it is dropped here and built again on
        // the next tap.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

}
