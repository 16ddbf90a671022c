/*
 * Runs the step of a phone rebind or bind flow that checks a new mobile number with an SMS code.
 * onViewCreated reads the number from the arguments, builds SmsParams and a send-code service,
 * then starts sending. If no request code was passed in, a network service fetches one first, and
 * its callback then sends the SMS. A Handler runs a one-second resend countdown and fills in codes
 * that the SmsObserver reads from incoming messages. When the verification view calls
 * onVerifyPassed, the code is checked, the number is rebound, and the stored user gets the masked
 * mobile and the new token.
 */
package com.meituan.passport.addifun.security.rebindphone;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.passport.BaseFragment;
import com.meituan.passport.ControlerInstance;
import com.meituan.passport.UserCenter;
import com.meituan.passport.addifun.R;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.listener.SmsObserver;
import com.meituan.passport.pojo.BaseResult;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.YodaCodeInfo;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.pojo.request.SmsParams;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.view.VerificationFrameView;
import com.meituan.passport.yoda.SmsService;

public class CheckNewMobileFragment extends BaseFragment implements SuccessCallBacks, VerificationFrameView.VerifyListener,
        SmsService.SmsCallbacks {
    /**
     * Argument key for the MobileParams that holds the new number; if the number is missing,
     * onViewCreated finishes the host activity.
     */
    public static final String PHONE_NUMBER_ARG = "phone_number";
    private static final int MSG_ENABLE_RESEND = 6;
    private static final int MSG_COUNTDOWN = 8;
    /**
     * Set in onPause and cleared in onResume. While it is true the handler skips UI updates, but
     * the countdown keeps counting.
     */
    private boolean paused = false;
    /**
     * Seconds left before a resend is allowed; set back to 59 when a countdown starts or runs out.
     */
    private int countdownSeconds = 59;
    /**
     * Default calling code, replaced by the mobile's own country code when that is non-empty.
     * getFormattedMobile and handleRebindResult parse it as an int, so it must hold only digits.
     */
    private String countryCode = "86";
    private TextView phoneNumberText;
    private TextView timeText;
    private VerificationFrameView verifyLayout;
    private SmsService.SendCodeService sendCodeService;
    private SmsParams smsParams;
    private MobileParams mobileParams;
    private INetWorkService<MobileParams, String> netWorkService;
    private SmsObserver smsObserver;
    /**
     * Result of startReadingSms in onCreate; when false the input view takes focus at once so the
     * code can be typed.
     */
    private boolean smsListening = false;
    /**
     * Code from the check-new-mobile service, or the requestCode2 argument. The SMS send, the code
     * check and the rebind call all use it.
     */
    private String requestCode;

    private SuccessCallBacks<Result> rebindResultCallback = rs -> handleRebindResult(rs);

    /**
     * Handles three messages: SMS text from the observer (291), re-enabling the resend label, and
     * the countdown tick. Each message first reads the current number, so mobileParams must be set
     * before any message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String mobile = mobileParams.mobile.getValue().number;

            switch (msg.what) {
                // SMS content read by the SmsObserver
                case 291:
                    // SMS text is ignored while paused or when the current number does not pass
                    // the mobile check.
                    if (paused || !com.meituan.passport.utils.Utils.isMobileNumber(mobile)) {
                        break;
                    }

                    verifyLayout.setVerifyCode(msg.obj.toString());
                    // Clears any pending resend message so only one fires, one second after the
                    // latest autofilled code.
                    this.removeMessages(MSG_ENABLE_RESEND);
                    this.sendEmptyMessageDelayed(MSG_ENABLE_RESEND, 1000L);
                    break;
                case MSG_ENABLE_RESEND:
                    if (paused || !com.meituan.passport.utils.Utils.isMobileNumber(mobile)) {
                        break;
                    }
                    // Stops the countdown so later ticks cannot overwrite the resend label.
                    this.removeMessages(MSG_COUNTDOWN);
                    timeText.setText(getString(R.string.passport_retrieve_verify_code));
                    timeText.setTextColor(com.meituan.passport.utils.Utils.getAttrColor(getContext(), android.R.attr.textColorLink));
                    timeText.setClickable(true);
                    break;
                case MSG_COUNTDOWN:
                    // Countdown done: reset the count for the next round and let the user ask for
                    // another code.
                    if (countdownSeconds < 0) {
                        countdownSeconds = 59;
                        timeText.setClickable(true);
                        timeText.setText(getString(R.string.passport_retrieve_again));
                        timeText.setTextColor(com.meituan.passport.utils.Utils
                                .getAttrColor(getContext(), android.R.attr.textColorLink));
                    } else {
                        // Only the display is skipped while paused or detached; the count still
                        // drops and the next tick is still posted. From 59, ticks show 59 down to
                        // 0, and the 61st tick, at -1, turns on retry.
                        if (!paused && isAdded()) {
                            timeText.setText(getString(R.string.passport_retry_delay_certain_seconds, countdownSeconds));
                            timeText.setTextColor(ContextCompat.getColor(getContext(), R.color.passport_black3));
                            timeText.setClickable(false);
                        }
                        countdownSeconds--;
                        this.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000L);
                    }

                    break;
            }
        }
    };

    private SuccessCallBacks<String> codeCallback = requestCode -> setRequestCode(requestCode);

    private FailedCallbacks failCallback = (e, showToast) -> onCheckFailed(e, showToast);

    /**
     * Result of the rebind call; nothing happens once detached or on a null result.
     */
    private void handleRebindResult(Result result) {
        if (!isAdded()) {
            return;
        }
        if (result != null) {
            com.meituan.passport.utils.Utils.hideSoftInput(getActivity(), null);
            verifyLayout.setVerifyCode(null);
            User user = UserCenter.getInstance((Context) getActivity()).getUser();
            String mobile = mobileParams.mobile.getValue().number;
            String country = countryCode;
            int countryId = Integer.parseInt(country);
            String countryCode = ControlerInstance.getInstance().getPhoneControler(countryId).maskPhone(mobile);
            // Example: country "852" puts "+852 " before the masked number, while "86" keeps the
            // masked number alone.
            countryCode =  countryId != 86 ? "+" + country + " " + countryCode : countryCode;
            user.mobile = countryCode;
            user.token = result.getToken();
            UserCenter.getInstance((Context) getActivity()).updateUser(user);
            // Only a RebindPhoneActivity host moves on to the success screen; with any other host
            // the user is updated and this screen stays.
            if (getActivity() instanceof RebindPhoneActivity) {
                ((RebindPhoneActivity) getActivity()).showSuccessFragment(mobileParams.mobile.getValue());
            }
        }
    }

    private void requestCheckMobile() {

        // Sends the typed code with the request code for checking. This fragment is passed as both
        // callback arguments, and success comes back through onSuccess(Object).
        NetUtils.verifySmsCode(
                this,
                this,
                mobileParams.mobile.getValue().number,
                mobileParams.mobile.getValue().countryCode,
                requestCode,
                verifyLayout.getVerifyCode()
        );
    }

    /**
     * Builds the check-new-mobile service once and reuses it, so later resend taps only call start
     * again. Its success passes the new request code to setRequestCode, which then sends the SMS;
     * its failure goes to onCheckFailed.
     */
    private void requestSmsCode() {
        if (netWorkService == null) {
            netWorkService = ControlerInstance.getInstance()
                    .getService(NetWorkServiceType.TYPE_RP_CHECK_NEW_MOBILE);
            netWorkService.setFragment((Fragment) this);
            netWorkService.setSuccessCallbacks(codeCallback);
            netWorkService.setFailedCallbacks(failCallback);
            netWorkService.setParams(mobileParams);
        }

        netWorkService.start();
    }

    /**
     * With no request code the SMS cannot be sent yet, so one is fetched first and the send
     * happens in setRequestCode.
     */
    private void sendCode() {
        if (TextUtils.isEmpty(requestCode)) {
            requestSmsCode();
        } else {
            sendCodeService.sendCode();
        }
        timeText.setText(getString(R.string.passport_retrieve_verify_code));
    }

    /**
     * hasMobile defaults to true; false picks the bind wording instead of the rebind wording.
     */
    private void showCodeSent() {
        Boolean hasMobile = getArgumentOrDefault("hasMobile", true);
        phoneNumberText.setText(getString(hasMobile ?
                R.string.passport_rebind_code_has_send : R.string.passport_bind_code_has_send, getFormattedMobile()));
        sendCode();
    }

    /**
     * Always adds the calling code. For example, 86 gives "+86 " followed by the number as the
     * phone controller for 86 formats it.
     */
    private String getFormattedMobile() {
        int id = Integer.parseInt(countryCode);
        String code = ControlerInstance.getInstance().getPhoneControler(id).formatPhone(mobileParams.mobile.getValue().number);
        return "+" + countryCode + " " + code;
    }

    void requestReadSmsPermission(int requestCode) {
        this.requestPermissions(new String[]{"android.permission.READ_SMS"},
                requestCode);
    }

    /**
     * Takes the code from the check result and the "ticket" extra param from mobileParams. It
     * sends them with the number and request code to the rebind call, whose result reaches
     * handleRebindResult.
     */
    public void onVerifyCodeReceived(BaseResult<YodaCodeInfo> verifyCode) {
        String name = (String) mobileParams.getExtraParam("ticket").getValue();
        NetUtils.rebindMobile(rebindResultCallback, this, mobileParams.mobile.getValue(), requestCode,
                verifyCode.data.code, name);
    }

    @Override
    public void onSuccess(SmsResult smsResult) {
        // Send succeeded: restart the countdown from 59 with the first tick one second later.
        // Removing pending ticks first keeps two countdowns from running at once.
        if (isAdded()) {
            boolean hasMobile = getArgumentOrDefault("hasMobile", true);
            phoneNumberText.setText(getString(hasMobile ?
                    R.string.passport_rebind_code_has_send : R.string.passport_bind_code_has_send, getFormattedMobile()));
            handler.removeMessages(MSG_COUNTDOWN);
            countdownSeconds = 59;
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000L);
        }
    }

    @Override
    public boolean onFailed(ApiException e) {
        // Send failed: show the failure text and turn the time label into a clickable retry.
        if (isAdded()) {
            phoneNumberText.setText(getString(R.string.passport_sms_send_failue));
            timeText.setText(getString(R.string.passport_retrieve_again));
            timeText.setTextColor(
                    com.meituan.passport.utils.Utils.getAttrColor(getContext(), android.R.attr.textColorLink));
            timeText.setClickable(true);
        }
        return true;
    }

    /**
     * Same UI as onFailed, used when the request-code service fails.
     */
    boolean onCheckFailed(ApiException e, boolean showToast) {
        if (isAdded()) {
            phoneNumberText.setText(getString(R.string.passport_sms_send_failue));
            timeText.setText(getString(R.string.passport_retrieve_again));
            timeText.setTextColor(
                    com.meituan.passport.utils.Utils.getAttrColor(getContext(), android.R.attr.textColorLink));
            timeText.setClickable(true);
        }
        return true;
    }


    @Override
    public void onSuccess(Object result) {
        // In this file only verifySmsCode passes this fragment as a raw success callback, so the
        // result is cast to its response type.
        onVerifyCodeReceived((BaseResult<YodaCodeInfo>) result);
    }

    /**
     * Ignored once detached. Otherwise the code is stored before sending, because the SMS params
     * read it through getRequestCode.
     */
    void setRequestCode(String requestCode) {
        if (isAdded()) {
            this.requestCode = requestCode;
            sendCodeService.sendCode();
        }
    }

    @Override
    public void onVerifyPassed() {
        requestCheckMobile();
    }

    String getRequestCode() {
        return requestCode;
    }

    /**
     * Tapping the time label fetches a fresh request code, and its callback then sends a new SMS.
     */
    public void onClick(View v) {
        requestSmsCode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer posts SMS text it reads to the handler as message 291.
        smsObserver = new SmsObserver(getActivity(), handler);
        com.meituan.passport.utils.Utils.hideSoftInput(getActivity(), null);
        // Permission requests go through requestReadSmsPermission, and the answer is passed back
        // to the observer in onRequestPermissionsResult.
        smsListening = smsObserver.startReadingSms(this::requestReadSmsPermission);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_check_new_mobile, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops all pending messages so no tick or autofill runs after destroy, then stops SMS
        // observation.
        if (handler != null) {
            handler.removeMessages(291);
            handler.removeMessages(MSG_ENABLE_RESEND);
            handler.removeMessages(MSG_COUNTDOWN);
        }
        if (smsObserver != null) {
            smsObserver.unregisterSmsObserver();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (smsObserver != null) {
            smsObserver.onRequestPermissionsResult(requestCode, grantResults);
        }
        // Focuses the code input after the permission dialog, whatever the answer.
        verifyLayout.requestInputFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        com.meituan.passport.utils.Utils.hideSoftInput(getActivity(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast needs an AppCompatActivity host; any other host throws here.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        boolean hasMobile = getArgumentOrDefault("hasMobile", true);

        if (actionBar != null) {
            actionBar.setTitle(hasMobile ? R.string.passport_change_mobile : R.string.passport_bind_mobile);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
        }

        phoneNumberText = (TextView) view.findViewById(R.id.phone_number);
        timeText = (TextView) view.findViewById(R.id.time);
        verifyLayout = (VerificationFrameView) view.findViewById(R.id.verify_layout);
        verifyLayout.setIVerifyListener(this);
        getArguments();
        requestCode = getArgument("requestCode2");
        mobileParams = getArgument(PHONE_NUMBER_ARG);
        // Without a number nothing can be sent, so the host is closed and setup stops.
        if (mobileParams == null || mobileParams.mobile == null || mobileParams.mobile.getValue() == null ||
                TextUtils.isEmpty(mobileParams.mobile.getValue().number)) {
            getActivity().finish();
            return;
        } else {
            if (!TextUtils.isEmpty(mobileParams.mobile.getValue().countryCode)) {
                countryCode = mobileParams.mobile.getValue().countryCode;
            }
        }
        mobileParams.addExtraParam("confirm", null);
        timeText.setOnClickListener(v -> onClick(v));
        if (!smsListening) {
            verifyLayout.requestInputFocus();
        }
        smsParams = new SmsParams();
        smsParams.mobile = Param.create(mobileParams.mobile.getValue());
        // Passed as a lambda so the value can be read after setRequestCode fills it in, instead of
        // the possibly empty value held now.
        smsParams.requestCode = Param.create(() -> getRequestCode());
        smsParams.flag = Param.create(false);
        smsParams.type = 1;
        sendCodeService = (SmsService.SendCodeService) SmsService.create(getActivity(), smsParams, 1);
        sendCodeService.setCallbacks(this);
        // Starts the first send as soon as the views and the send service are ready.
        showCodeSent();
    }
}
