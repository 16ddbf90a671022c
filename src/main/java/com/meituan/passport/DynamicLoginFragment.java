/*
 * Runs the login form where a user signs in with a mobile number and a code sent by SMS. The
 * fields and buttons are wired in onViewCreated. The get-code button first runs onSendCodeClick
 * and then the SMS service, whose success starts a countdown and stores the SMS result in the
 * login parameters. The login service's success goes through LoginCallback to the resolved
 * Callbacks. Validity flags for the mobile and code fields together decide whether login is
 * enabled. The host may hide the built-in login button and call login() itself.
 */
package com.meituan.passport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.clickaction.IParamAction;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.listener.DynamicLoginUpdateInfoListener;
import com.meituan.passport.module.IPassportEnableControler;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.DynamicLoginParams;
import com.meituan.passport.pojo.request.SmsParams;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.successcallback.DynamicLoginSuccessCallback;
import com.meituan.passport.utils.CountdownTimer;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.view.InputMobileView2;
import com.meituan.passport.view.PassportButton;
import com.meituan.passport.view.PassportClearTextView;
import com.meituan.passport.view.PassportEditText;

/**
 * 动态登录
 */
public class DynamicLoginFragment extends Fragment implements SuccessCallBacks, DynamicLoginUpdateInfoListener, CountdownTimer.Callback {
    /**
     * Resolved in onViewCreated, where the last fallback is a local implementation; it receives
     * the login-enabled state and login success.
     */
    private Callbacks callbacks;
    public static final String ARG_MOBILE = "mobile";
    private INetWorkService<SmsParams, SmsResult> smsService;
    private INetWorkService<DynamicLoginParams, User> loginService;
    private SmsParams smsParams;
    private DynamicLoginParams loginParams;
    private CountdownTimer countdownTimer;
    /**
     * Read in onCreate from the "start" argument and cleared once onViewCreated has passed it on
     * with ARG_MOBILE.
     */
    private boolean autoSendMobile;
    /**
     * Lets mobileView read the current mobile field; setMobile ignores writes, so only
     * onLoginInfoUpdatedWithCode and onLoginInfoCleared change it.
     */
    private InputMobileView2.DataSource mobileDataSource = new InputMobileView2.DataSource() {

        @Override
        public Mobile getMobile() {
            return mobile;
        }

        @Override
        public void setMobile(Mobile mobile) {

        }
    };

    @Override
    public void onLoginInfoUpdatedWithCode(String mobile, String countryCode, Boolean autyStartGetCode) {
        this.mobile = new Mobile(mobile, countryCode);
        if (mobileView != null) {
            mobileView.setDataSource(mobileDataSource);
        }
        if (autyStartGetCode && getCodeButton != null) {
            getCodeButton.performClick();
        }
    }

    @Override
    @Deprecated
    public void onLoginInfoUpdated(String mobile, Boolean autyStartGetCode) {
        // Keeps the old two-argument form by fixing the country code at "86".
        onLoginInfoUpdatedWithCode(mobile, "86", autyStartGetCode);
    }

    /**
     * Needs the view, because mobileView and codeEditText are assigned only in onViewCreated.
     */
    @Override
    public void onLoginInfoCleared() {
        this.mobile = null;
        ((PassportEditText) mobileView.findViewById(R.id.passport_mobile_phone)).setText("");
        codeEditText.setText("");
    }

    public DynamicLoginFragment() {
    }

    private PassportButton getCodeButton;
    private PassportButton loginButton;
    private IPassportEnableControler getCodeControler;
    private InputMobileView2 mobileView;
    PassportEditText codeEditText;
    private LoginCallback loginCallback;

    /**
     * Static, so it holds the fragment only through the superclass, which receives it in the
     * constructor. It acts only while the fragment is still added. It records the login with
     * UserCenter before notifying the host.
     */
    private static class LoginCallback extends DynamicLoginSuccessCallback {

        LoginCallback(DynamicLoginFragment dynamicLoginFragment){
            super(dynamicLoginFragment);
        }

        @Override
        protected void onFragmentSuccess(User user, Fragment fragment) {
            if (fragment != null && fragment.isAdded() && fragment instanceof DynamicLoginFragment) {
                UserCenter.getInstance(fragment.getContext()).loginSuccess(user, 200);
                ((DynamicLoginFragment)fragment).getCallbacks().onLoginSuccess(user);
            }
        }
    }

    /**
     * Login is enabled only while both flags are true; each field's enable controller updates its
     * own flag.
     */
    private boolean codeValid = false;
    private boolean mobileValid = false;
    private IPassportEnableControler codeEnableListener = new IPassportEnableControler() {

        @Override
        public void onEnableChanged(boolean enabled) {
            setCodeValid(enabled);
        }
    };
    private IPassportEnableControler mobileEnableListener = new IPassportEnableControler() {

        @Override
        public void onEnableChanged(boolean enabled) {
            setMobileValid(enabled);
        }
    };
    private Mobile mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android refuses to retain a nested fragment, so only a top-level instance is retained.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
        autoSendMobile = getArguments() != null && getArguments().containsKey("start") && getArguments().getBoolean("start");

        smsParams = new SmsParams();
        loginParams = new DynamicLoginParams();
        // SMS success comes back to this fragment's onSuccess, and login success goes to
        // LoginCallback. The params objects are empty here and get their values in onViewCreated.
        smsService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_SEND_SMS_CODE);
        smsService.setParams(smsParams);
        smsService.setFragment(this);
        smsService.setSuccessCallbacks(this);

        loginService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_DYNAMIC_LOGIN);
        loginCallback = new LoginCallback(this);
        loginService.setParams(loginParams);
        loginService.setFragment(this);
        loginService.setSuccessCallbacks(loginCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_login_dynamic, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        callbacks = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the mobile input re-read its state each time the fragment comes back to the
        // foreground.
        mobileView.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mobileView = (InputMobileView2) view.findViewById(R.id.mobile_edittext);
        mobileView.setDataSource(mobileDataSource);
        final PassportEditText phoneEditText = (PassportEditText) mobileView.findViewById(R.id.passport_mobile_phone);
        phoneEditText.setTextSize(15);
        codeEditText = (PassportEditText) view.findViewById(R.id.dynamicCode);
        codeEditText.setEnableControler(new PassportEditText.EnableControler() {

            @Override
            public boolean shouldEnable(Editable editable) {
                return Utils.isValidCode(editable.toString());
            }
        });
        Utils.setHintText(codeEditText, getString(R.string.passport_enter_code), 15);
        Utils.setHintText(phoneEditText, getString(R.string.passport_please_enter_phone), 15);
        TextView countryCodeView = (TextView) mobileView.findViewById(R.id.passport_country_code);
        countryCodeView.setTextColor(ContextCompat.getColor(getContext(), R.color.passport_order_dynamic_country_code_color));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = Utils.dpToPx(getActivity(), 8);
        countryCodeView.setLayoutParams(layoutParams);
        // Puts focus on the phone field and opens the soft keyboard so the user can type at once.
        phoneEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) phoneEditText.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(phoneEditText, 0);
        getCodeButton = (PassportButton) view.findViewById(R.id.getCode);
        getCodeButton.addEnableAction(mobileView);
        getCodeControler = getCodeButton.getEnableControler();
        // Get-code starts enabled. onTick turns it off and onFinish turns it back on.
        getCodeControler.onEnableChanged(true);
        // The code field stays unfocusable until onTick receives 61, the total set for the
        // countdown.
        codeEditText.setFocusable(false);
        codeEditText.setFocusableInTouchMode(false);
        loginButton = ((PassportButton) view.findViewById(R.id.login));
        PassportClearTextView clearCodeView = (PassportClearTextView) view.findViewById(R.id.clear_code);
        clearCodeView.setControlerView(codeEditText);
        clearCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEditText.setText("");
            }
        });
        boolean callbackAvaliable;
        // The first Callbacks found wins: target fragment, then parent fragment, then activity.
        // Otherwise a local fallback finishes the activity with RESULT_OK and toggles this
        // fragment's own login button.
        if (getTargetFragment() instanceof Callbacks) {
            callbackAvaliable = true;
            callbacks = (Callbacks) getTargetFragment();
        } else if (getParentFragment() instanceof Callbacks) {
            callbackAvaliable = true;
            callbacks = (Callbacks) getParentFragment();
        } else if (getActivity() instanceof Callbacks) {
            callbackAvaliable = true;
            callbacks = (Callbacks) getActivity();
        } else {
            callbackAvaliable = false;
            callbacks = new Callbacks() {
                @Override
                public void onLoginSuccess(User user) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }

                @Override
                public void setLoginEnabled(boolean enabled) {
                    loginButton.setEnabled(enabled);
                }
            };
        }
        codeEditText.registerControler(codeEnableListener);
        mobileView.registerControler(mobileEnableListener);
        // A host that supplies Callbacks drives login itself through login(), so the built-in
        // button is hidden.
        if (callbackAvaliable) {
            loginButton.setVisibility(View.GONE);
        }

        // The mobile is read when a request is built rather than now, so later edits to the field
        // are used.
        IParamAction mobileAction = new IParamAction() {
            @Override
            public Object getParam() {
                return getMobileParam();
            }
        };

        smsParams.mobile = Param.of(mobileAction);
        loginParams.mobile = Param.of(mobileAction);
        smsParams.useVoice = Param.of(false);
        smsParams.addExtraParam("captchaCode", Param.of(""));
        smsParams.addExtraParam("fromOrderFragment", Param.of("true"));
        loginParams.code = Param.of(codeEditText.getParamAction());
        // Runs before the SMS service's click action so a fresh countdown timer exists when
        // onSmsSent starts it.
        getCodeButton.setBeforeClickActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendCodeClick(phoneEditText, v);
            }
        });

        getCodeButton.setClickAction(smsService);
        loginButton.setClickAction(loginService);

        if (getArguments() != null && getArguments().containsKey(ARG_MOBILE)) {
            // Fills the mobile from the arguments and, if "start" was set, sends the code right
            // away. The flag is then cleared.
            onLoginInfoUpdated(getArguments().getString(ARG_MOBILE), autoSendMobile);
            autoSendMobile = false;
        }
    }

    @Override
    public void onTick(final int sec) {
        if (!isAdded()) return;
        // At 61, the total given in onSendCodeClick, the button shows the sent label and the code
        // field is unlocked and focused. Any other value, such as 30, shows the seconds still
        // left.
        if (sec == 61) {
            getCodeButton.setText(getString(R.string.passport_message_send));
            Utils.setHintText(codeEditText, getString(R.string.passport_code_tip), 15);
            codeEditText.setFocusableInTouchMode(true);
            codeEditText.setFocusable(true);
            codeEditText.requestFocus();
        } else {
            getCodeButton.setText(getString(R.string.passport_retry_delay_certain_seconds, sec));
        }
        // Each tick keeps get-code disabled until onFinish.
        getCodeControler.onEnableChanged(false);
    }

    @Override
    public void onFinish() {
        getCodeControler.onEnableChanged(true);
        getCodeButton.setText(R.string.passport_retrieve_verify_code);
    }

    void onSendCodeClick(PassportEditText phoneEditText, View view) {
        // A new timer on each click, keyed by the typed phone text. The captcha code is reset to
        // an empty value before each send.
        countdownTimer = new CountdownTimer(phoneEditText.getText().toString(), DynamicLoginFragment.this);
        countdownTimer.setTotalSeconds(61);
        smsParams.addExtraParam("captchaCode", Param.of(""));
    }

    @Override
    public void onSuccess(Object result) {
        // Casts the result to SmsResult, so any other type throws ClassCastException.
        SmsResult smsResult = (SmsResult)result;
        onSmsSent(smsResult);
    }

    public void onSmsSent(SmsResult result) {
        // Stores the SMS result so the later login request carries it, then starts the timer made
        // in onSendCodeClick.
        loginParams.setSmsResult(result);
        countdownTimer.start("dlf");
    }

    Mobile getMobileParam() {
        return mobileView.getParam();
    }

    void setMobileValid(boolean enabled) {
        mobileValid = enabled;
        updateLoginEnabled();
    }

    void setCodeValid(boolean enabled) {
        codeValid = enabled;
        updateLoginEnabled();
    }

    private void updateLoginEnabled() {
        // The host gets true only if both flags hold. For example, a valid mobile with an invalid
        // code gives false.
        callbacks.setLoginEnabled(mobileValid && codeValid);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Callbacks getCallbacks() {
        return callbacks;
    }

    /**
     * Implemented by the host to receive the logged-in user and the login button's enabled state.
     */
    public interface Callbacks {
        void onLoginSuccess(User user);
        void setLoginEnabled(boolean enabled);
    }

    public void login() {
        // Starts the login request directly, with parameters read from the fields at that moment.
        loginService.start();
    }
}
