/*
 * Runs password login in one of two modes: account mode, where the user types an account name, or
 * mobile mode, where a phone number passed in the arguments is shown read-only with its country
 * code. onViewCreated reads the arguments, wires the clear, eye and text buttons, and builds
 * AccountLoginParams whose account comes from an IParamAction that calls getLoginAccount. The
 * account-login network service takes those params, this fragment as container and a
 * LoginCallback, and becomes the login button's click action. On success LoginCallback notifies
 * the AB strategy, which exists only in mobile mode, before the shared success handling.
 */
package com.meituan.passport.mtui.mobileLogin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.AbsLoginActivity;
import com.meituan.passport.BaseFragment;
import com.meituan.passport.ControlerInstance;
import com.meituan.passport.LoginAbStrategy;
import com.meituan.passport.PassportUIConfig;
import com.meituan.passport.clickaction.ClickAction;
import com.meituan.passport.clickaction.IParamAction;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.mtui.JumpUtils;
import com.meituan.passport.mtui.R;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.AccountLoginParams;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.successcallback.AccountLoginSuccessCallback;
import com.meituan.passport.successcallback.SuccessCallback;
import com.meituan.passport.utils.StatisticsUtils;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.view.PassportButton;
import com.meituan.passport.view.PassportClearTextView;
import com.meituan.passport.view.PassportEditText;
import com.meituan.passport.view.PassportPasswordEye;
import com.meituan.passport.view.TextButton;

public class AccountLoginFragment
        extends BaseFragment {
    /**
     * Set from the arguments and forced true when no phone is given; it chooses which field
     * getLoginAccount reads.
     */
    private boolean accountLogin;
    private String phone;
    private String countryCode;
    private AccountLoginParams loginParams;
    private INetWorkService<AccountLoginParams, User> loginService;
    /**
     * Created only in mobile mode; stays null in account mode, and LoginCallback checks for that.
     */
    private LoginAbStrategy abStrategy;
    private PassportEditText accountEditText;

    private void trackLoginExpose(View view) {
        StatisticsUtils.reportClick(this, "b_v5ts2la2", "c_ow2weexm");
    }

    /**
     * The account comes from the same action the login uses, so in mobile mode the phone number is
     * passed as the username.
     */
    private void onForgetPasswordClick(IParamAction accountAction, View v) {
        openRetrievePassword((String) accountAction.getParam());
    }

    private void openRetrievePassword(String account) {
        Bundle arguments = new Bundle();
        arguments.putString("username", account);
        Fragment fragment = PassportUIConfig.getUIControler().createRetrievePasswordFragment(arguments);
        // The retrieve-password fragment is shown only while this fragment is attached to an
        // AbsLoginActivity; otherwise it is built and discarded.
        if (isAdded() && getActivity() instanceof AbsLoginActivity) {
            ((AbsLoginActivity) getActivity()).switchFragment(fragment);
        }
    }

    private void hideKeyboard(View view) {
        Utils.hideSoftInput(this);
    }

    /**
     * Reports a click statistic; it is wired as the forget-password button's after-click listener.
     */
    final void trackPasswordEyeClick(View view) {
        StatisticsUtils.reportClick(this, "b_w5usq6ad", "c_ow2weexm");
    }

    /**
     * Hides the soft keyboard; wired as the forget-password button's before-click listener.
     */
    final void hideKeyboardOnBack(View view) {
        Utils.hideSoftInput(this);
    }

    final void trackSmsLoginClick(View v) {
        StatisticsUtils.reportClick(this, "b_tlr4vf4y", "c_ow2weexm");
    }


    /**
     * Read each time the account action is asked, so it follows the mode even after accountLogin
     * changes later in onViewCreated. In account mode it returns the typed text, otherwise the
     * phone from the arguments.
     */
    final String getLoginAccount() {
        if (accountLogin) {
            return accountEditText.getParam();
        }
        return phone;
    }

    /**
     * Opens SMS login; the SMS button that calls it is hidden in account mode.
     */
    final void openHelpPage(View v) {
        JumpUtils.jumpToSmsLogin(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //默认为国内
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "86";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_mobilepassword, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsUtils.reportView(this, "b_5rpusvlg", "c_ow2weexm");
        LinearLayout mobile_layout = (LinearLayout) view.findViewById(R.id.mobile_layout);
        LinearLayout account_layout = (LinearLayout) view.findViewById(R.id.account_layout);
        TextView mobileNumber = (TextView) view.findViewById(R.id.phone_number);
        TextButton forgetPassword = (TextButton) view.findViewById(R.id.forget_password);
        PassportClearTextView passwordClear = (PassportClearTextView) view.findViewById(R.id.password_clean);
        PassportClearTextView accountClear = (PassportClearTextView) view.findViewById(R.id.account_clean);
        PassportButton login_button = (PassportButton) view.findViewById(R.id.login_button);
        accountEditText = (PassportEditText) view.findViewById(R.id.edit_account);
        PassportEditText password = (PassportEditText) view.findViewById(R.id.edit_password);
        PassportPasswordEye mobile_password_eye = (PassportPasswordEye) view.findViewById(R.id.password_eye_img);

        // Account mode is chosen by any non-null value for the "accountLogin" key, whatever that
        // value is.
        accountLogin = getArgument("accountLogin") != null;
        phone = (String) getArgument("mobile");
        String argCountryCode = (String) getArgument("countryCode");
        if (!TextUtils.isEmpty(argCountryCode)) {
            countryCode = argCountryCode;
        }

        mobile_password_eye.setPasswordVisible(false);
        mobile_password_eye.setControlerView(password);
        accountClear.setControlerView(accountEditText);
        passwordClear.setControlerView(password);

        //密码登录参数
        final IParamAction accountAction = new IParamAction() {
            @Override
            public Object getParam() {
                return getLoginAccount();
            }
        };
        loginParams = new AccountLoginParams();
        loginParams.account = Param.create(accountAction);
        loginParams.password = Param.create(password.getParamAction());
        // The country code is sent only for a mobile-mode login that has a phone number.
        if (!accountLogin && !TextUtils.isEmpty(phone)) {
            loginParams.addExtraParam("countryCode", Param.create(countryCode));
        }

        TextButton smsButton = (TextButton) view.findViewById(R.id.user_sms_login);
        smsButton.setClickAction(new ClickAction() {
            @Override
            public void onClick(View v) {
                // 短信验证码登录
                openHelpPage(v);
            }
        });
        smsButton.setAfterClickActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSmsLoginClick(v);
            }
        });
        //忘记密码
        forgetPassword.setClickAction(new ClickAction() {
            @Override
            public void onClick(View v) {
                onForgetPasswordClick(accountAction, v);
            }
        });
        forgetPassword.setBeforeClickActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardOnBack(v);
            }
        });
        forgetPassword.setAfterClickActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackPasswordEyeClick(v);
            }
        });
        //登录
        login_button.addEnableAction(password);
        login_button.setBeforeClickActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
            }
        });
        login_button.setAfterClickActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackLoginExpose(v);
            }
        });
        //登录结果
        SuccessCallback<User> loginCallback = new LoginCallback(this);
        //登录服务
        loginService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_ACCOUNT_LOGIN);
        loginService.setParams(loginParams);
        loginService.setContainer(this);
        loginService.setSuccessCallback(loginCallback);
        login_button.setClickAction(loginService);

        // An empty or missing phone forces account mode, so mobile mode always has a non-empty
        // phone to display.
        if (TextUtils.isEmpty(phone)) {
            accountLogin = true;
        }
        //手机号不存在的时候显示账号登录
        if (accountLogin) {
            // Account mode has no SMS option and puts focus and the keyboard on the account field.
            login_button.addEnableAction(accountEditText);
            view.findViewById(R.id.user_sms_login).setVisibility(View.GONE);
            accountEditText.requestFocus();
            Utils.showSoftInput(getContext(), accountEditText);
        } else {
            abStrategy = new LoginAbStrategy(getContext(), phone);
            account_layout.setVisibility(View.GONE);
            view.findViewById(R.id.account_layout_divider).setVisibility(View.GONE);
            mobile_layout.setVisibility(View.VISIBLE);
            //地区码，默认为86
            int countryCodeNumber;
            // With countryCode "852" the parsed value is 852, which is not 86, so the
            // forget-password button is hidden; with "86" it stays visible.
            if (countryCode == null) {
                countryCodeNumber = 86;
            } else {
                countryCodeNumber = Integer.parseInt(countryCode);
            }
            if (countryCodeNumber != 86) {
                forgetPassword.setVisibility(View.GONE);
            }
            // Example: country code "86" gives "+86 " followed by the phone as formatted by the
            // phone controler for region 86.
            mobileNumber.setText("+" + countryCode + " " + ControlerInstance.getInstance().getPhoneControler(countryCodeNumber).formatPhone(phone));
            password.requestFocus();
            Utils.showSoftInput(getContext(), password);
        }
    }

    /**
     * Adds the AB-strategy notice to the shared account-login success handling.
     */
    private static class LoginCallback extends AccountLoginSuccessCallback {
        public LoginCallback(AccountLoginFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onLoginSuccess(User user, Fragment mFragment) {
            // The strategy is read only from an attached AccountLoginFragment; in account mode it
            // is null and the notice is skipped.
            if (null != mFragment && mFragment instanceof AccountLoginFragment && mFragment.isAdded()) {
                LoginAbStrategy abStrategy = ((AccountLoginFragment) mFragment).abStrategy;
                if (abStrategy != null) {
                    abStrategy.onLoginSuccess();
                }
            }
            // The shared success handling runs in every case, after the optional AB notice.
            super.onLoginSuccess(user, mFragment);
        }
    }

}
