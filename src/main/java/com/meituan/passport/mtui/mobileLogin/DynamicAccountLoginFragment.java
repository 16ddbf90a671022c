/*
 * Drives an SMS or voice verification-code login screen for one mobile number. onCreate builds the
 * SMS and login request params and binds them to services from ControlerInstance; onViewCreated
 * reads the arguments, fills the login params, and either sends an SMS at once or opens a voice
 * confirmation dialog. The countdown button resends codes through smsService, whose results come
 * back to onSuccess and onFailed, while CountdownTimer drives onTick and onFinish. When the user
 * finishes entering the code, onVerifyComplete starts loginService, and LoginCallback handles
 * success. The flags voiceConfirm and voiceRequested, shared by all these paths, choose the
 * "voice" or "sms" timer key and the tip texts.
 */
package com.meituan.passport.mtui.mobileLogin;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.passport.BaseFragment;
import com.meituan.passport.ControlerInstance;
import com.meituan.passport.LoginAbStrategy;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.PassportUIConfig;
import com.meituan.passport.clickaction.IParamAction;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.dialogs.VoiceConfirmDialogFragment;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.listener.SmsObserver;
import com.meituan.passport.mtui.JumpUtils;
import com.meituan.passport.mtui.R;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.DynamicLoginParams;
import com.meituan.passport.pojo.request.SmsParams;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.successcallback.DynamicLoginSuccessCallback;
import com.meituan.passport.utils.CountdownTimer;
import com.meituan.passport.utils.StatisticsUtils;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.view.TextButton;
import com.meituan.passport.view.VerificationFrameView;

public class DynamicAccountLoginFragment extends BaseFragment implements View.OnClickListener,
        FailedCallbacks, SuccessCallBacks, CountdownTimer.Callback, VerificationFrameView.IVerifyListener {

    /**
     * Stays empty until onViewCreated reads the "mobile" argument; it is also the key for
     * CountdownTimer and LoginAbStrategy.
     */
    private String mobile = "";
    /**
     * Defaults to "86" and is reset to "86" whenever the argument is empty, so
     * formatPhoneWithCountry can parse it as an int.
     */
    private String countryCode = "86";
    private TextView tipView;
    private TextButton countdownButton;
    private INetWorkService<SmsParams, SmsResult> smsService;
    private INetWorkService<DynamicLoginParams, User> loginService;
    private DynamicLoginParams loginParams;
    private SmsParams smsParams;
    private View contentLayout;
    private SmsObserver smsObserver;
    private CountdownTimer countdownTimer;
    /**
     * Set from the "voice_confirm" argument or by switchToVoiceMode; no code here sets it back to
     * false.
     */
    private boolean voiceConfirm = false;
    /**
     * Set when the user asks for a voice code through the dialog in onClick, and cleared before
     * each resend click.
     */
    private boolean voiceRequested = false;
    /**
     * Code sent with the login request; it comes from the arguments or a voice dialog and is
     * cleared before a resend.
     */
    private String requestCode;
    private LoginAbStrategy abStrategy;
    private LoginCallback loginCallback;
    private VerificationFrameView verifyLayout;
    private boolean smsObserverRegistered = false;

    /**
     * Being static, it holds no implicit reference to the fragment; it uses the fragment only when
     * called back, and only if it is still added.
     */
    private static class LoginCallback extends DynamicLoginSuccessCallback {
        public LoginCallback(DynamicAccountLoginFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onLoginSuccess(User user, Fragment fragment) {
            if (fragment != null && fragment instanceof DynamicAccountLoginFragment && fragment.isAdded()) {
                LoginAbStrategy abStrategy = ((DynamicAccountLoginFragment) fragment).abStrategy;
                if (abStrategy != null) {
                    abStrategy.recordLoginSuccess();
                }
                ((DynamicAccountLoginFragment) fragment).countdownTimer.clear(((DynamicAccountLoginFragment) fragment).voiceConfirm ? "voice" : "sms");
            }
            super.onLoginSuccess(user, fragment);
        }
    }

    @Override
    public void onClick(View v) {
        StatisticsUtils.reportClick(this, "b_1zyiv3pb", "c_sxzxv1xd");
        final VoiceConfirmDialogFragment dialogFragment = new VoiceConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putString("content", getString(R.string.passport_voice_code_has_send1));
        args.putBoolean("forget_password", true);
        dialogFragment.setArguments(args);
        dialogFragment.setOnVoiceListener(new VoiceConfirmDialogFragment.OnVoiceListener() {
            @Override
            public void onVoiceRequested(String requestCode) {
                // Runs only once the dialog reports a voice request, so the countdown starts only
                // after a call was actually asked for.
                startVoiceCountdown(requestCode);
            }
        });
        dialogFragment.showSafely(getFragmentManager(), "tips");
    }

    /**
     * 语音验证码拨打开始计时
     *
     * @param requestCode 语音发送唯一标示
     */
    private void startVoiceCountdown(String requestCode) {
        voiceRequested = true;
        this.requestCode = requestCode;
        smsService.start();
        // voiceRequested was just set to true, so this always picks the "voice" key.
        countdownTimer.start(voiceConfirm || voiceRequested ? "voice" : "sms");
        countdownButton.setText(getString(R.string.passport_retrieve_verify_code));
    }

    /**
     * 赋值请求码并重新请求验证码
     *
     * @param requestCode 请求码
     */
    private void applyRequestCode(String requestCode) {
        this.requestCode = requestCode;
        resetCountdownButton();
    }

    /**
     * The view argument is unused; the signature only matches the click listener that calls it.
     */
    private void resetVoiceRequest(View view) {
        voiceRequested = false;
    }

    private void clearVerifyInput(View view) {
        // Clearing the code and input before a resend keeps a stale code from going out with the
        // new request.
        this.requestCode = "";
        verifyLayout.setVerifyCode("");
    }

    /**
     * 重新请求验证码并更新按钮文字
     */
    private void resetCountdownButton() {
        // Guards against touching the button or resources after the fragment is detached;
        // smsService.start() sends a new code request.
        if (isAdded()) {
            smsService.start();
            countdownButton.setText(getString(R.string.passport_retrieve_verify_code));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.hideSoftInput(getActivity(), null);
        smsObserver = new SmsObserver(getActivity(), new Handler());
        smsObserverRegistered = smsObserver.register(new SmsObserver.IdynamicRequestPermission() {
            @Override
            public void requestPermission(int i) {
                // Asks for permission through the fragment so the result comes back to
                // onRequestPermissionsResult here.
                requestSmsPermission(i);
            }
        });
        smsParams = new SmsParams();

        loginParams = new DynamicLoginParams();
        // Every dynamic login request from this screen carries needIdentifyConfirm=true.
        loginParams.putParam("needIdentifyConfirm", Param.create("true"));

        smsService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_SEND_SMS_CODE);
        loginService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_DYNAMIC_LOGIN);
        smsService.setParams(smsParams);
        smsService.setFragment(this);
        loginService.setParams(loginParams);
        loginService.setFragment(this);
        loginCallback = new LoginCallback(this);
        // Login success goes through LoginCallback, which also records the AB success and clears
        // the countdown.
        loginService.setSuccessCallBacks(loginCallback);
    }

    private void requestSmsPermission(int requestCode) {
        this.requestPermissions(new String[]{"android.permission.READ_SMS"}, requestCode);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_fragment_dynamiclogin, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // countdownTimer is created only in onViewCreated, so it is null if the view was never
        // built.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (smsObserver != null) {
            smsObserver.unregister();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (smsObserver != null) {
            smsObserver.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Lets the input view react to the permission outcome, for example by re-enabling
        // auto-fill or focus.
        verifyLayout.onPermissionResult();
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.hideSoftInput(getActivity(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsUtils.reportView(this, "b_wr7n4p84", "c_sxzxv1xd");
        TextView accountLogin = (TextView) view.findViewById(R.id.user_password_login);
        TextView forgetPasswordButton = (TextView) view.findViewById(R.id.forget_password);
        tipView = (TextView) view.findViewById(R.id.phone_number);
        this.countdownButton = (TextButton) view.findViewById(R.id.time);
        contentLayout = view.findViewById(R.id.passport_dynamiclogin_linearlayout);
        verifyLayout = (VerificationFrameView) view.findViewById(R.id.verify_layout);

        Bundle arg = getArguments();
        // With no arguments the code becomes ""; a missing key makes Bundle.getString return null.
        requestCode = arg != null ? arg.getString("requestCode") : "";
        voiceConfirm = arg != null && arg.getBoolean("voice_confirm", false);
        if (!PassportUIConfig.isPasswordLoginEnabled()) {
            accountLogin.setVisibility(View.GONE);
        }
        mobile = (String) getArgumentValue("mobile");
        countryCode = (String) getArgumentValue("countryCode");
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "86";
        }
        int action = getArguments().getInt("action");

        loginParams.mobile = Param.create(mobile);
        loginParams.countryCode = Param.create(countryCode);
        // Uses a callback so the request reads requestCode when the param is evaluated, not the
        // value it had at this point.
        loginParams.requestCode = Param.create(new IParamAction() {
            // 设置参数获取行为
            @Override
            public Object getParam() {
                return getRequestCode();
            }

        });
        // Evaluated lazily too, so a later switch to voice mode or a new voice request changes the
        // flag that is sent.
        loginParams.voice = Param.create(new IParamAction() {
            @Override
            public Object getParam() {
                return isVoiceFlow();
            }
        });
        loginParams.action = action;
        loginParams.setSmsParams(smsParams);

        // In SMS mode this already starts smsService, before the timer and the SMS callbacks below
        // are wired.
        showSendTips();
        countdownTimer = new CountdownTimer(mobile, this);
        abStrategy = new LoginAbStrategy(getContext(), mobile);

        countdownButton.setBeforeClickActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearVerifyInput(v);
            }
        });

        // Before each resend click, clears the entered code and request code and leaves the
        // voice-request flow, so the resend is an SMS.
        countdownButton.setBeforeClickActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearVerifyInput(v);
                resetVoiceRequest(v);
            }
        });
        // The button itself triggers smsService on click, after the before-click listener has run.
        countdownButton.setClickAction(smsService);
        verifyLayout.setVerifyListener(this);
        // The login code is read from the verification view when the request is built.
        loginParams.code = Param.create(verifyLayout.getParamAction());

        accountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHelpClick(v);
            }
        });
        forgetPasswordButton.setOnClickListener(this);
        // The voice-code entry is offered only for country code "86"; other countries get SMS
        // only.
        if (!TextUtils.equals(countryCode, "86")) {
            forgetPasswordButton.setVisibility(View.GONE);
        }

        if (!smsObserverRegistered) {
            verifyLayout.requestInputFocus();
        }
        smsObserver.setVerificationView(verifyLayout);
        smsService.setSuccessCallBacks((SuccessCallBacks) this);
        smsService.setFailedCallbacks((FailedCallbacks) this);
    }

    final String getRequestCode() {
        return requestCode;
    }

    final Boolean isVoiceFlow() {
        return voiceConfirm || voiceRequested;
    }

    private void onHelpClick(View view) {
        JumpUtils.jumpMobileOrAccountLogin(getContext());
        StatisticsUtils.reportClick(this, "b_zsigliur", "c_sxzxv1xd");
    }

    @Override
    public void onTick(int seconds) {
        if (isAdded()) {
            // Shows the seconds left, greys out the button and blocks clicks until onFinish
            // enables it again.
            countdownButton.setText(getString(R.string.passport_retry_delay_certain_seconds, seconds));
            countdownButton.setTextColor(ContextCompat.getColor(getContext(), R.color.passport_black3));
            countdownButton.setClickable(false);
        }
    }

    @Override
    public void onVerifyComplete() {
        requestCode = loginParams.requestCode.getValue();
        loginService.start();
    }

    public void onSmsSent(SmsResult result) {
        if (isAdded()) {
            if (voiceConfirm || voiceRequested) {
                switchToVoiceMode();
                tipView.setText(getString(R.string.passport_voice_code_has_send, formatPhoneWithCountry()));
            } else {
                tipView.setText(getString(R.string.passport_sms_will_send_to_mobile) + formatPhoneWithCountry());
            }
            // Stores the SMS response in the login params so the login request can use it.
            loginParams.setSmsResult(result);
            countdownTimer.clear(voiceConfirm ? "voice" : "sms");
            // Clearing and then recording marks this send as the latest one for its mode in the
            // timer's history.
            countdownTimer.record(voiceConfirm ? "voice" : "sms");
        }
    }

    @Override
    public boolean onFailed(ApiException e, boolean isErrorResolved) {
        // An error already handled elsewhere needs no UI change here.
        if (isErrorResolved) {
            return true;
        }
        if (isAdded()) {
            // 错误码 121038：记录本次发送并尝试重新开始倒计时
            if (e.code == 121038) {
                // The send is recorded under "sms" only when neither voice flag is set, and under
                // "voice" otherwise.
                countdownTimer.record(!voiceConfirm && !voiceRequested ? "sms" : "voice");
                // When the timer refuses to start, the method returns false; a voice flow first
                // shows the failure text in voice mode.
                if (!countdownTimer.start(!voiceConfirm && !voiceRequested ? "sms" : "voice")) {
                    if (voiceConfirm || voiceRequested) {
                        // 倒计时未能开始且处于语音流程时切换到语音模式
                        switchToVoiceMode();
                        tipView.setText(getString(R.string.passport_sms_send_failue));
                    }
                    return false;
                }
            }
            //验证码发送失败
            if (!voiceConfirm && !voiceRequested) {
                tipView.setText(getString(R.string.passport_sms_send_failue));
            } else {
                switchToVoiceMode();
                tipView.setText(getString(R.string.passport_sms_send_failue));
            }
            // Makes the button clickable again with link colour so the user can retry at once.
            countdownButton.setText(getString(R.string.passport_retrieve_again));
            countdownButton.setClickable(true);
            countdownButton.setTextColor(Utils.getAttrColor(getContext(), android.R.attr.textColorLink));
        }
        return true;
    }

    @Override
    public void onSuccess(Object result) {
        // The SMS service passes an untyped result, so it is cast to SmsResult here.
        onSmsSent((SmsResult) result);
    }

    @Override
    public void onFinish() {
        if (isAdded()) {
            countdownButton.setClickable(true);
            countdownButton.setText(getString(R.string.passport_retrieve_again));
            countdownButton.setTextColor(Utils.getAttrColor(getContext(), android.R.attr.textColorLink));
        }
    }

    /**
     * 根据是否语音验证展示发送提示
     */
    private void showSendTips() {
        // With voiceConfirm set, no SMS is sent here; a code is requested only if the dialog
        // reports a voice request through applyRequestCode.
        if (voiceConfirm) {
            tipView.setText(R.string.passport_voice_get_confirm_code);
            countdownButton.setText(R.string.passport_retrieve_code);
            // The code length is 4 with PassportConfig.useShortVerifyCode() and 6 otherwise.
            verifyLayout.setLength(PassportConfig.useShortVerifyCode() ? 4 : 6);
            contentLayout.setVisibility(View.GONE);
            VoiceConfirmDialogFragment dialogFragment = new VoiceConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mobile", mobile);
            bundle.putString("content", getString(R.string.passport_voice_tips));
            dialogFragment.setArguments(bundle);
            dialogFragment.setOnVoiceListener(new VoiceConfirmDialogFragment.OnVoiceListener() {
                @Override
                public void onVoiceRequested(String requestCode) {
                    applyRequestCode(requestCode);
                }
            });
            dialogFragment.showSafely(getFragmentManager(), "tips");
        } else {
            tipView.setText(getString(R.string.passport_sms_will_send_to_mobile) + formatPhoneWithCountry());
            resetCountdownButton();
        }
    }

    private String formatPhoneWithCountry() {
        // countryCode is never empty here, but a non-numeric value would make parseInt throw
        // NumberFormatException.
        int countryInt = Integer.parseInt(countryCode);
        // For example, countryCode "86" gives "+86 " followed by the number formatted by that
        // country's phone controller.
        return "+" + countryCode + " " +
                ControlerInstance.getInstance().getPhoneControler(countryInt).formatPhone(mobile);
    }

    private void switchToVoiceMode() {
        // Sets voiceConfirm so later timer keys become "voice", then matches the code length and
        // hides the content layout.
        voiceConfirm = true;
        verifyLayout.setLength(PassportConfig.useShortVerifyCode() ? 4 : 6);
        contentLayout.setVisibility(View.GONE);
    }
}
