/*
 * Runs the phone-number login step, in which the user receives a one-time code by SMS or voice
 * call and submits it to log in. UI clicks and lifecycle callbacks post messages to a main-thread
 * Handler. The Handler drives the resend countdown, fills in codes delivered through
 * SmsCodeReader, and asks DynamicLoginPresenter to send codes. The presenter reports send and
 * login outcomes through onResult, which hides the progress dialog, restarts the countdown, hands
 * a logged-in User to AccountMergeUtils, or passes an ApiException to handleLoginError. The shared
 * fields requestCode, voiceConfirm and voiceResent decide which send call is made and whether
 * voice mode applies.
 */
package com.meituan.passport.mobileLogin;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.yoda.YodaCallback;
import com.meituan.android.yoda.YodaVerifier;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.passport.ConfigUtils;
import com.sankuai.meituan.pai.login.LoginContainerFragment;
import com.meituan.passport.InputUtils;
import com.meituan.passport.PassportContext;
import com.meituan.passport.R;
import com.meituan.passport.accountmerge.AccountMergeUtils;
import com.meituan.passport.common.listener.ResultListener;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.dialogs.AlertDialogFragment;
import com.meituan.passport.dialogs.ProgressDialogFragment;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmErrorResumeHandler;
import com.meituan.passport.dialogs.VoiceConfirmDialogFragment;
import com.meituan.passport.sms.SmsCodeReader;
import com.meituan.passport.mobileLogin.presenter.DynamicLoginPresenter;
import com.meituan.passport.pojo.BaseResult;
import com.meituan.passport.pojo.User;
import com.meituan.passport.view.VerificationFrameView;

import rx.Observable;
import rx.Subscriber;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the presenter's ResultListener and as the code input's VerifyListener, so both send
 * results and a completed code entry come back to this fragment.
 */
public class DynamicAccountLoginFragment extends Fragment implements View.OnClickListener, ResultListener, VerificationFrameView.VerifyListener {
    private static final int FEEDBACK_SMS_TIMEOUT = 6;
    private static final int FEEDBACK_RETRIEVE_SMS_CODE = 7;
    private static final int FEEDBACK_UPDATE_COUNT_DOWN = 8;
    private static final int FEEDBACK_REQUEST_VOICE_CODE = 9;
    /**
     * No code in this class posts this message; the handler is handed to SmsCodeReader in
     * onCreate, and the message's obj is read as the received code.
     */
    private static final int FEEDBACK_SMS_CODE = 291;
    /**
     * Request code passed to AccountMergeUtils.login on every successful login path.
     */
    private static final int REQUEST_ACCOUNT_MERGE = 200;

    private TextView phoneNumberView;
    private TextView retrieveButton;
    private TextView passwordLoginView;
    private TextView forgetPasswordView;
    private Button loginButton;
    private View dynamicLoginLayout;
    private VerificationFrameView verifyLayout;
    private String phoneNumber = "";
    private DynamicLoginPresenter presenter;
    /**
     * Set between onPause and onResume so that handler messages arriving while the screen is
     * paused leave the code field and the retrieve button untouched.
     */
    private boolean paused = false;
    private int countdownSeconds = 59; // 重新发送倒计时
    private Bundle arguments;
    /**
     * Empty or null means a plain send. It is filled from the arguments, from the voice confirm
     * dialog, or from the data of error 101190, and from then on every resend and the login carry
     * it.
     */
    private String requestCode;
    private SmsCodeReader smsCodeReader;
    // 是否语音确认登录
    private boolean voiceConfirm = false;
    // 是否请求语音验证码
    private boolean voiceResent = false;

    private PassportContext sessionHelper;

    /**
     * Only used to reach Observable.just, which is static, so each toggle gets a fresh one-item
     * observable and never emits through this subject.
     */
    private Observable<Boolean> subject = rx.subjects.PublishSubject.create();
    /**
     * Tip dialog picked by handleLoginError and shown once at its end; it is reset to null at the
     * start of each error.
     */
    private DialogFragment dialog;

    /**
     * Runs on the thread that created the fragment; every send, countdown tick and SMS fill goes
     * through it, so these steps never overlap.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case FEEDBACK_SMS_CODE:
                    if (!paused && InputUtils.isValidPhoneNumber(phoneNumber)) {
                        verifyLayout.setVerifyCode(message.obj.toString());
                        removeMessages(FEEDBACK_SMS_TIMEOUT);
                        // One second after a code is filled, the timeout message stops the
                        // countdown and makes the retrieve button clickable again.
                        sendEmptyMessageDelayed(FEEDBACK_SMS_TIMEOUT, 1000);
                    }
                    break;
                case FEEDBACK_SMS_TIMEOUT:
                    if (!paused && InputUtils.isValidPhoneNumber(phoneNumber)) {
                        // Removing the pending tick stops the countdown from overwriting the
                        // retrieve text on its next run.
                        removeMessages(FEEDBACK_UPDATE_COUNT_DOWN);
                        retrieveButton.setText(getString(R.string.passport_retrieve_verify_code));
                        retrieveButton.setTextColor(getResources().getColor(R.color.passport_meituan_color));
                        retrieveButton.setClickable(true);
                    }
                    break;
                case FEEDBACK_RETRIEVE_SMS_CODE:
                    // A stored requestCode ties the send to the verification that issued it;
                    // otherwise a plain send is made, in SMS or voice mode per voiceConfirm.
                    if (TextUtils.isEmpty(requestCode)) {
                        presenter.sendCode(phoneNumber, voiceConfirm);
                    } else {
                        presenter.sendCodeWithRequestCode(phoneNumber, requestCode, voiceConfirm);
                    }
                    retrieveButton.setText(getString(R.string.passport_retrieve_verify_code));
                    break;
                case FEEDBACK_UPDATE_COUNT_DOWN:
                    // Each tick shows the current value and then decrements it. From 59, the label
                    // reads 59 one second after the send succeeds and 0 at sixty seconds; the tick
                    // after that sees -1 and takes the else branch.
                    if (countdownSeconds >= 0) {
                        retrieveButton.setText(getString(R.string.passport_retry_delay_certain_seconds, countdownSeconds));
                        retrieveButton.setTextColor(getResources().getColor(R.color.passport_black3));
                        countdownSeconds--;
                        sendEmptyMessageDelayed(FEEDBACK_UPDATE_COUNT_DOWN, 1000);
                        retrieveButton.setClickable(false);
                    } else {
                        // Restores the start value so the next countdown, whether started here or
                        // by onResult, begins at 59 again.
                        countdownSeconds = 59;
                        retrieveButton.setClickable(true);
                        retrieveButton.setText(getString(R.string.passport_retrieve_again));
                        retrieveButton.setTextColor(getResources().getColor(R.color.passport_meituan_color));
                    }
                    break;
                case FEEDBACK_REQUEST_VOICE_CODE:
                    presenter.sendCode(phoneNumber, true);
                    retrieveButton.setText(getString(R.string.passport_retrieve_verify_code));
                    // Voice codes use the configured length, 4 or 6 digits, so the input box
                    // matches what is read aloud.
                    verifyLayout.setLength(ConfigUtils.isFourDigitCode() ? 4 : 6);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reader posts received codes to the handler; when it needs READ_SMS it calls back
        // here, and the system's answer is forwarded in onRequestPermissionsResult.
        smsCodeReader = new SmsCodeReader(getActivity(), handler);
        smsCodeReader.setPermissionCallback(new SmsCodeReader.PermissionCallback() {
            @Override
            public void onRequestPermission(int requestCode) {
                InputUtils.hideKeyboard(DynamicAccountLoginFragment.this.getActivity(), null);
                // The keyboard is hidden before the system permission prompt appears over the
                // input.
                requestPermissions(new String[]{Manifest.permission.READ_SMS}, requestCode);
            }
        });
        smsCodeReader.start();
        presenter = new DynamicLoginPresenter<>(getActivity(), this);
        sessionHelper = PassportContext.getInstance(getActivity());

    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears all five message types so that no delayed tick or send runs against a destroyed
        // fragment.
        if (handler != null) {
            handler.removeMessages(FEEDBACK_SMS_CODE);
            handler.removeMessages(FEEDBACK_SMS_TIMEOUT);
            handler.removeMessages(FEEDBACK_RETRIEVE_SMS_CODE);
            handler.removeMessages(FEEDBACK_UPDATE_COUNT_DOWN);
            handler.removeMessages(FEEDBACK_REQUEST_VOICE_CODE);
        }
        if (smsCodeReader != null) {
            smsCodeReader.stop();
        }

        if (presenter != null) {
            presenter.detach();
            // A null presenter makes onResult and FragmentVerifyCallback.onRetry return at once,
            // so results that come back late are ignored.
            presenter = null;
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_dynamiclogin, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneNumberView = (TextView) view.findViewById(R.id.phone_number);
        retrieveButton = (TextView) view.findViewById(R.id.time);
        passwordLoginView = (TextView) view.findViewById(R.id.user_password_login);
        forgetPasswordView = (TextView) view.findViewById(R.id.forget_password);
        loginButton = (Button) view.findViewById(R.id.login_button);
        dynamicLoginLayout = view.findViewById(R.id.passport_dynamiclogin_linearlayout);
        verifyLayout = (VerificationFrameView) view.findViewById(R.id.verify_layout);
        verifyLayout.setIVerifyListener(this);
        arguments = getArguments();
        // Bundle.getString yields null for a missing key, and TextUtils.isEmpty treats null like
        // an empty string, so both mean a plain send.
        requestCode = arguments != null ? arguments.getString("requestCode") : "";
        voiceConfirm = arguments != null ? arguments.getBoolean("voice_confirm", false) : false;

        //是否展示密码登录
        if (!ConfigUtils.isPasswordLoginEnabled()) {
            passwordLoginView.setVisibility(View.GONE);
        }

        // A code is sent automatically only when a phone number was passed in; otherwise the
        // screen waits for the retrieve button.
        if (arguments != null && !TextUtils.isEmpty(arguments.getString("phone_number"))) {
            phoneNumber = getArguments().getString("phone_number");
            sendVerifyCode();
        }
        retrieveButton.setOnClickListener(this);
        passwordLoginView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        verifyLayout.requestInputFocus();
    }

    @Override
    public void onVerifyPassed() {
        verifyAndLogin();
    }

    @SuppressWarnings("unchecked")
    private void verifyAndLogin() {
        // Shows the progress dialog and logs in with the code currently in the input; onResult
        // hides the dialog when the presenter answers.
        final FragmentManager supportFragmentManager = getFragmentManager();
        ProgressDialogFragment.toggle(supportFragmentManager, subject.just((Boolean) true));
        presenter.login(phoneNumber, requestCode, verifyLayout.getVerifyCode(), voiceConfirm);
    }

    private void sendVerifyCode() {
        // Voice mode does not send at once: the phone number text is swapped and the layout
        // hidden, and the send waits until the user confirms the dialog, which supplies a
        // requestCode.
        if (voiceConfirm) {
            phoneNumberView.setText(R.string.passport_voice_get_confirm_code);
            retrieveButton.setText(R.string.passport_retrieve_code);
            verifyLayout.setLength(ConfigUtils.isFourDigitCode() ? 4 : 6);
            dynamicLoginLayout.setVisibility(View.GONE);

            VoiceConfirmDialogFragment voiceConfirmDialogFragment = new VoiceConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mobile", phoneNumber);
            bundle.putString("content", getString(R.string.passport_voice_tips));
            voiceConfirmDialogFragment.setArguments(bundle);
            voiceConfirmDialogFragment.setConfirmListener(this::setRequestCode);
            voiceConfirmDialogFragment.show(getFragmentManager(), "tips");
        } else {
            phoneNumberView.setText(getString(R.string.passport_sms_will_send_to_mobile) + InputUtils.formatPhoneNumber(phoneNumber));
            // Sent through the handler rather than called directly, so the send runs after view
            // setup finishes.
            handler.sendEmptyMessage(FEEDBACK_RETRIEVE_SMS_CODE);
        }
    }


    /**
     * Confirm listener of the voice dialog; the stored code makes the queued retrieve message call
     * sendCodeWithRequestCode.
     */
    final void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
        handler.sendEmptyMessage(FEEDBACK_RETRIEVE_SMS_CODE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void onResult(int status, T data) {
        // After onDestroy has detached and nulled the presenter, late results are dropped before
        // any view is touched.
        if (presenter == null || presenter.getView() == null) {
            return;
        }
        final FragmentManager supportFragmentManager = getFragmentManager();
        // Every result closes the progress dialog opened by a send or a login.
        ProgressDialogFragment.toggle(supportFragmentManager, subject.just((Boolean) false));
        switch (status) {
            // 验证码发送成功
            case 0:
                // A successful voice resend switches the screen into voice mode for good, so later
                // retrieves and logins pass voiceConfirm as true.
                if (voiceConfirm || voiceResent) {
                    voiceConfirm = true;
                    voiceResent = false;
                    phoneNumberView.setText(getString(R.string.passport_voice_code_has_send, InputUtils.formatPhoneNumber(phoneNumber)));
                    dynamicLoginLayout.setVisibility(View.GONE);
                } else {
                    phoneNumberView.setText(getString(R.string.passport_sms_will_send_to_mobile) + InputUtils.formatPhoneNumber(phoneNumber));

                }
                // Clears any running tick before restarting at 59; otherwise two chains of ticks
                // would decrement the same counter twice per second.
                handler.removeMessages(FEEDBACK_UPDATE_COUNT_DOWN);
                countdownSeconds = 59;
                handler.sendEmptyMessageDelayed(FEEDBACK_UPDATE_COUNT_DOWN, 1000);
                break;
            // 登录成功
            case 2:
                // isAdded guards against the activity being gone when the result arrives.
                if (data instanceof User && isAdded()) {
                    InputUtils.hideKeyboard(getActivity(), null);
                    verifyLayout.setVerifyCode(null);
                    AccountMergeUtils.login((User) data, getActivity(), REQUEST_ACCOUNT_MERGE);
                }
                break;
            // 请求失败
            case 1:
            case 3:
                // Clears the typed code so a failed send or login starts from an empty input.
                verifyLayout.setVerifyCode(null);
                if (data instanceof ApiException && data != null) {
                    handleLoginError((ApiException) data);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        InputUtils.hideKeyboard(getActivity(), null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (smsCodeReader != null) {
            smsCodeReader.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.time) {
            final FragmentManager supportFragmentManager = getFragmentManager();
            ProgressDialogFragment.toggle(supportFragmentManager, subject.just((Boolean) true));
            presenter.sendCode(phoneNumber, voiceConfirm);
        } else if (id == R.id.user_password_login) {
            final FragmentManager supportFragmentManager1 = getFragmentManager();
            ProgressDialogFragment.toggle(supportFragmentManager1, subject.just((Boolean) false));

            Bundle bundle = new Bundle();

            if (ConfigUtils.shouldPassPhoneNumber()) {
                bundle.putString("phone_num", phoneNumber);
            } else {
                bundle.putBoolean("has_phoneNume", true);
            }
            LoginContainerFragment.showPage("AccountLoginFragment", bundle, getParentFragment());
        } else if (id == R.id.forget_password) {
            VoiceConfirmDialogFragment voiceConfirmDialogFragment = new VoiceConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mobile", phoneNumber);
            bundle.putString("content", getString(R.string.passport_voice_code_has_send1));
            bundle.putBoolean("forget_password", true);

            voiceConfirmDialogFragment.setArguments(bundle);
            voiceConfirmDialogFragment.setConfirmListener(this::onVoiceRequested);
            voiceConfirmDialogFragment.show(getFragmentManager(), "tips");
        } else if (id == R.id.login_button) {
            final FragmentManager supportFragmentManager2 = getFragmentManager();
            ProgressDialogFragment.toggle(supportFragmentManager2, subject.just((Boolean) true));
            verifyAndLogin();
        }
    }

    final void onVoiceRequested(String mobile) {
        voiceResent = true;
        handler.sendEmptyMessage(FEEDBACK_REQUEST_VOICE_CODE);
    }

    private void handleLoginError(final ApiException e) {
        dialog = null;
        switch (e.code) {
            // These codes are treated as send failures: the screen shows the failure text and a
            // retry label, and the server message appears in a tip dialog.
            case 101012:
            case 101039:
            case 101040:
            case 101089:
            case 101090:
            case 101093:
            case 101094:
            case 101095:
            case 121038:
                phoneNumberView.setText(getString(R.string.passport_sms_send_failue));
                retrieveButton.setText(getString(R.string.passport_retrieve_again));
                // For only these three codes the login button is made visible.
                if (e.code == 101095 || e.code == 101094 || e.code == 101093) {
                    loginButton.setVisibility(View.VISIBLE);
                }
                dialog = AlertDialogFragment.SimpleTipsWithKnownButton.newInstance(e.getMessage());
                voiceResent = false;
                break;
            case 101190:
                // The server returns JSON data carrying a new requestCode, and the code is resent
                // under it at once; the voice flag covers both voice mode and a pending voice
                // resend.
                JsonObject data = new JsonParser().parse(e.data).getAsJsonObject();
                if (data != null && data.has("requestCode")) {
                    requestCode = data.get("requestCode").getAsString();
                    presenter.sendCodeWithRequestCode(phoneNumber, requestCode, voiceConfirm || voiceResent);
                }
                break;
            case 121066:
                // A voice send gets the customer service dialog, and any other send gets the plain
                // server message.
                if (voiceConfirm || voiceResent) {
                    voiceResent = false;
                    dialog = AlertDialogFragment.CallCustomService.newInstance();
                } else {
                    dialog = AlertDialogFragment.SimpleTipsWithKnownButton.newInstance(e.getMessage());
                }
                break;
            default: {

                InputUtils.hideKeyboard(getActivity(), null);
                voiceResent = false;
                // An observable that only fails with e is passed through three fallbacks in turn.
                // Each onErrorResumeNext argument is built as the chain is set up, so
                // buildVerifyObservable may start a YodaVerifier check at that point. An empty
                // fallback ends the chain quietly, while an error passes on to the next fallback.
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        subscriber.onError(e);
                    }
                }).onErrorResumeNext(buildVerifyObservable(e, new FragmentVerifyCallback(this)))
                        .onErrorResumeNext(new UserLockErrorResumeHandler(getActivity(), phoneNumber).handleError(e))
                        .onErrorResumeNext(new YodaConfirmErrorResumeHandler(getActivity()).handleError(e))
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Reached when no fallback absorbed the error. A type of unKnow_exception
                        // gets a local message, either system clock or network, and any other
                        // error shows the server message.
                        if (isAdded()) {
                            if ("unKnow_exception".equals(e.type)) {
                                dialog = AlertDialogFragment.SimpleTipsWithKnownButton.newInstance(getString(InputUtils.isSystemClockError(e) ? R.string.passport_login_tips_system_clock_error : R.string.passport_tips_io_error));
                            } else {
                                dialog = AlertDialogFragment.SimpleTipsWithKnownButton.newInstance(e.getMessage());
                            }
                            if (dialog != null) {
                                dialog.show(getActivity().getSupportFragmentManager(), "tips");
                            }
                        }
                    }

                    @Override
                    public void onNext(Object result) {
                        // A fallback may emit a logged-in User, which is then handled the same way
                        // as a direct login success.
                        if (result != null && result instanceof User && isAdded()) {
                            InputUtils.hideKeyboard(getActivity(), null);
                            AccountMergeUtils.login((User) result, getActivity(), REQUEST_ACCOUNT_MERGE);
                        }
                    }
                });

                }
        }
        // The send-failure and 121066 branches leave their dialog here for this shared show;
        // 101190 and the default branch leave it null at this point.
        if (dialog != null && isAdded())
            dialog.show(getActivity().getSupportFragmentManager(), "tips");

    }

    /**
     * Returns an empty observable, which absorbs the error, for codes 121048 and 121060 whenever
     * data is non-empty, even if no request code is found in it; any other error is returned as
     * Observable.error for the next handler.
     */
    private Observable<BaseResult> buildVerifyObservable(Throwable throwable, YodaCallback callback) {
        if (throwable instanceof ApiException) {
            ApiException apiException = (ApiException) throwable;
            if ((apiException.code == 121048) || apiException.code == 121060) {
                if (!TextUtils.isEmpty(apiException.data)) {
                    // data is first read as a URL with a query string; if that yields no
                    // requestCode but the text mentions request_code, it is parsed as JSON
                    // instead.
                    Map<String, String> map = parseQueryParams(apiException.data);
                    if (map.size() > 0 && map.containsKey("requestCode")) {
                        String requestCode = map.get("requestCode");
                        // 发起 Yoda 验证
                        YodaVerifier.with(getActivity(), callback)
                                .verify(requestCode);
                    } else if (apiException.data.contains("request_code")) {
                        JsonObject errorObj = new JsonParser().parse(apiException.data).getAsJsonObject();
                        String requestCode = errorObj.get("request_code").getAsString();
                        // 发起 Yoda 验证
                        YodaVerifier.with(getActivity(), callback)
                                .verify(requestCode);
                    }
                    return Observable.empty();
                }
            }
        }
        return Observable.error(throwable);
    }

    /**
     * Splits the text after the first "?" into decoded key-value pairs. For example,
     * "p?requestCode=ab%20c&flag" gives requestCode "ab c" and flag "". With no "?", the result is
     * an empty map, and a decoding failure returns the pairs read so far.
     */
    private Map<String, String> parseQueryParams(String query) {
        Map<String, String> queryMap = new HashMap<>();
        try {
            if (query == null) {
                return queryMap;
            }
            String[] urlPart = query.split("\\?", 2);
            if (urlPart.length < 2) {
                return queryMap;
            }

            StringBuilder queryString = new StringBuilder();
            queryString.append(urlPart[1]);

            if (null == queryString) {
                return queryMap;
            }

            // Text after a second "=" is dropped: "a=b=c" splits into three parts and only "b" is
            // kept as the value.
            if (queryString.toString().contains("&")) {
                String[] parameters = queryString.toString().split("&");
                for (int i = 0; i < parameters.length; i++) {
                    String[] keyValue = parameters[i].toString().split("=");
                    if (keyValue.length <= 1) {
                        queryMap.put(URLDecoder.decode(keyValue[0], "UTF-8"), "");
                    } else {
                        queryMap.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
                    }
                }
            } else {
                String[] keyValue = queryString.toString().split("=");
                if (keyValue.length <= 1) {
                    queryMap.put(URLDecoder.decode(keyValue[0], "UTF-8"), "");
                } else {
                    queryMap.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
                }
            }
        } catch (Exception e) {
        }
        return queryMap;
    }

    /**
     * Static, holding the fragment only through a WeakReference, so a pending verification
     * callback does not keep the fragment from being collected.
     */
    private static class FragmentVerifyCallback implements YodaCallback {

        private WeakReference<DynamicAccountLoginFragment> fragmentRef;

        public FragmentVerifyCallback(DynamicAccountLoginFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onVerifyError(String requestCode, Error error) {
        }

        @Override
        public void onVerifyFailed(String requestCode) {
            // The callback may arrive after the fragment has left the screen, so every way it
            // could be gone is checked before its views are touched.
            DynamicAccountLoginFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDetached()
                    || fragment.isRemoving() || fragment.isHidden() || !fragment.isAdded()) {
                return;
            }
            // Any exception from touching the views or resources here is swallowed, so a failed
            // verification only updates the labels when that succeeds.
            try {
                fragment.phoneNumberView.setText(fragment.getString(R.string.passport_sms_send_failue));
                fragment.retrieveButton.setText(fragment.getString(R.string.passport_retrieve_again));
            } catch (Exception e) {
                // Suppress
            }
        }

        @Override
        public void onRetry(String requestCode, String phone) {
            DynamicAccountLoginFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.presenter == null) {
                return;
            }
            // Resends as a retrieve does, in the current voice mode: bound to the fragment's stored
            // requestCode, which the login checks the code under, or a plain send without one.
            if (TextUtils.isEmpty(fragment.requestCode)) {
                fragment.presenter.sendCode(fragment.phoneNumber, fragment.voiceConfirm);
            } else {
                fragment.presenter.sendCodeWithRequestCode(fragment.phoneNumber, fragment.requestCode, fragment.voiceConfirm);
            }
        }
    }

}
