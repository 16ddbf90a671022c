/*
 * Takes a mobile number, formats it as it is typed into groups of 3, 4 and 4 digits, and enables
 * the login button once 11 digits are present. The last submitted number is read back from the
 * "passport" SharedPreferences to prefill the field. On login the spaces are stripped into the
 * shared mobile field, and this fragment acts as its own request callback. Depending on config,
 * createLoginObservable asks either for an A/B test result or for a mobile login apply. A Yoda
 * request code leads to requestYodaVerification, whose result type picks the dynamic login page.
 * Each success path saves the number before opening the next page through the login container.
 */
package com.sankuai.meituan.pai.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.VerifyApi;
import com.meituan.passport.ConfigUtils;
import com.meituan.passport.api.LoginApi;
import com.meituan.passport.handler.exception.YodaRequestCodeHandler;
import com.meituan.passport.handler.login.AccountLoginCallback;
import com.meituan.passport.handler.login.ErrorCallback;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.request.RequestBuilder;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import java.util.Collections;

import rx.Observable;
import com.meituan.passport.pojo.LoginABTest;
import com.sankuai.meituan.pai.R;

public class LoginInputMobileFragment extends android.support.v4.app.Fragment  implements RequestBuilder.RequestCallback<LoginABTest> {
    private AutoCompleteTextView mobileInput;
    private View deleteButton;
    private Button loginButton;
    private AccountApi accountApi;

    private SharedPreferences preferences;
    /**
     * Space-free number set by submitMobileLogin; later read by the request builders and saved to
     * preferences on success.
     */
    private String mobile;

    /**
     * Taken from the "poiid" argument; sent as "0" when empty.
     */
    private String poiId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountApi = ApiService.getInstance().create(AccountApi.class);

        // The fragment must be created with arguments, because getArguments() is used here without
        // a null check.
        if (getArguments().containsKey("poiid")) {
            poiId = getArguments().getString("poiid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_inputmobile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mobileInput = (AutoCompleteTextView) view.findViewById(R.id.passport_mobile_phone);
        loginButton = (Button) view.findViewById(R.id.passport_mobile_login);
        deleteButton = view.findViewById(R.id.passport_mobile_delete);
        //默认disable登录按钮
        loginButton.setEnabled(false);
        //设置手机号格式监听
        mobileInput.addTextChangedListener(new TextWatcher() {
            // Filled in by onTextChanged so afterTextChanged knows where the edit happened and how
            // many characters were added or removed.
            int start, count, before;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
                this.before = before;
            }

            @Override
            public void afterTextChanged(Editable s) {
                //按钮状态以及删除按钮显示状态
                String mobile = s.toString().replace(" ", "");
                // Counts digits without spaces; for example "138 0013 8000" becomes 11 characters,
                // which enables the button.
                if (mobile.length() < 11) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
                if (mobile.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
                //光标位置
                if (before + count == 1) {
                    int cursorPosition = start + count;
                    // Spaces sit at indexes 3 and 8 of the formatted text. Typing '0' after "138"
                    // gives start 3, count 1 and a cursor of 4, moved to 5 so it lands after "138
                    // 0".
                    if ((start == 3 || start == 8) && count == 1) {
                        //新增字符
                        cursorPosition++;
                    } else if ((start == 4 || start == 9) && before == 1) {
                        //删除字符
                        cursorPosition--;
                    }
                    String reformatting = formatMobile(mobile);
                    //光标可能偏移等
                    if (cursorPosition >= reformatting.length()) {
                        cursorPosition = reformatting.length();
                    }
                    mobileInput.setText(reformatting);
                    mobileInput.setSelection(cursorPosition);
                }
            }
        });
        //删除
        deleteButton.setOnClickListener(this::clearMobileInput);

        loginButton.setOnClickListener(this::onLoginClick);

        //之前输入的手机号放在输入框
        mobileInput.setText(formatMobile(getPreferences().getString("mobile", null)));
        //使输入框获得焦点
        mobileInput.requestFocus();

        InputMethodManager imManager = (InputMethodManager) mobileInput.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //显示键盘
        try {

            imManager.showSoftInput(mobileInput, 0);
        } catch (Exception ignores) {
        }
    }

    private void clearMobileInput(View v) {
        mobileInput.setText("");
    }

    private void onLoginClick(View button) {
        submitMobileLogin();
    }

    /**
     * Expects digits without spaces. Fewer than 4 digits come back unchanged, 4 to 7 digits get
     * one space after the third, and 8 or more get a second space after the seventh. For example
     * "1380" gives "138 0" and "13800138000" gives "138 0013 8000".
     */
    private String formatMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return "";
        } else {
            StringBuilder stringBuilder = new StringBuilder(mobile);
            if (!TextUtils.isEmpty(mobile) && mobile.length() >= 4) {
                if (mobile.length() < 8) {
                    stringBuilder.insert(3, ' ');
                } else {
                    stringBuilder.insert(3, ' ').insert(8, ' ');
                }
                mobile = stringBuilder.toString();
            }
            return mobile;
        }
    }

    /**
     * 提交手机号, 调用登录接口
     */
    private void submitMobileLogin() {
        mobile = mobileInput.getText().toString().replace(" ", "");
        // YodaRequestCodeHandler is given requestYodaVerification to call with a request code. The
        // account-login and error handlers are attached to this request and to the Yoda request
        // alike.
        RequestBuilder.create(this)
                .fragmentManager(getFragmentManager())
                .with(new YodaRequestCodeHandler(getActivity(), this::requestYodaVerification))
                .with(new AccountLoginCallback(this))
                .with(new ErrorCallback(this))
                .execute();
    }

    private void requestYodaVerification(String requestCode) {
        RequestBuilder.create(new YodaVerifyCallback(requestCode))
                .fragmentManager(getFragmentManager())
                .with(new AccountLoginCallback(this))
                .with(new ErrorCallback(this))
                .execute();

    }

    /**
     * Inner class, so it reads the outer mobile field, preferences and isAdded state.
     */
    class YodaVerifyCallback implements RequestBuilder.RequestCallback<YodaResult> {

        private String requestCode;

        public YodaVerifyCallback(String requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public Observable<YodaResult> createLoginObservable() {
            return ObservableUtils.observeWithDeviceIds(this::requestPageData);
        }

        final Observable<YodaResult> requestPageData(String lang, String mendoParam) {
            VerifyApi api = ApiService.getInstance().create(VerifyApi.class);
            return api.getPageData(requestCode, lang, mendoParam);
        }

        @Override
        public void onLoginStart() {

        }

        @Override
        public void onLoginSuccess(YodaResult result) {
            if (isAdded() && result != null && result.data != null) {
                // The number is saved before routing, so it is prefilled the next time this screen
                // opens.
                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putString("mobile", mobile);
                editor.commit();

                Object typeValue = result.data.get("type");
                // The type value is turned into a string and then parsed. A non-numeric value
                // throws NumberFormatException, which is caught, and no page opens.
                String type = typeValue == null ? null : String.valueOf(typeValue);
                if (!TextUtils.isEmpty(type)) {
                    try {
                        int verifyType = Integer.parseInt(type);
                        // Type 40 opens dynamic login with voice_confirm set, and type 4 opens the
                        // same page without it. Any other type does nothing.
                        if (verifyType == 40) {
                            Bundle bundle = new Bundle();
                            bundle.putString("requestCode", requestCode);
                            bundle.putString("phone_number", mobile);
                            bundle.putBoolean("voice_confirm", true);
                            LoginContainerFragment.showPage("DynamicAccountLoginFragment",
                                    bundle, getLoginContainer());
                        } else if (verifyType == 4) {
                            Bundle bundle = new Bundle();
                            bundle.putString("requestCode", requestCode);
                            bundle.putString("phone_number", mobile);
                            LoginContainerFragment.showPage("DynamicAccountLoginFragment",
                                    bundle, getLoginContainer());
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public void onLoginError(Throwable t) {

        }
    }

    @Override
    public Observable createLoginObservable() {
        // Sends 1 when the SMS-code type is configured and 2 otherwise; only the non-A/B path uses
        // it.
        int type = ConfigUtils.isSmsCodeType() ? 1 : 2;
        if (ConfigUtils.isLoginABTestEnabled()) {
            return ObservableUtils.observeWithDeviceIds(this::requestAbTest);
        } else {
            return ObservableUtils.observeWithDeviceIds((result, yodaInfo) -> requestMobileLoginApply(type, result, yodaInfo));
        }
    }

    /**
     * Passes the two device values from observeWithDeviceIds straight through, alongside the
     * mobile number and the app source.
     */
    final Observable requestAbTest(String result, String yodaInfo) {
        return NetUtils.getLoginApi().loginABTest(
                Collections.singletonMap("mobile", mobile),
                PassportPlugins.getInstance().getAppInfoHook().getSource(),
                result,
                yodaInfo
        );
    }

    final Observable requestMobileLoginApply(int type, String result, String yodaInfo) {
        // The partner is also sent as a string only when isPartnerSent is true; otherwise that
        // argument is an empty string.
        return accountApi.mobileLoginApply(
                mobile,
                type,
                TextUtils.isEmpty(poiId) ? "0" : poiId,
                ConfigUtils.getPartner(),
                4,
                ConfigUtils.isPartnerSent() ? String.valueOf(ConfigUtils.getPartner()) : "",
                0,
                result,
                yodaInfo
        );
    }

    @Override
    public void onLoginStart() {

    }

    @Override
    public void onLoginSuccess(LoginABTest data) {
        if (isAdded()) {

            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString("mobile", mobile);
            editor.commit();
            // A:dy
            if (data != null && TextUtils.equals(data.type, "A")
                    && !TextUtils.isEmpty(data.requestCode)) {
                String requestCode = data.requestCode;
                Bundle args = new Bundle();
                args.putString("requestCode", requestCode);
                args.putString("phone_number", mobile);
                LoginContainerFragment.showPage("DynamicAccountLoginFragment", args, getLoginContainer());
            } else if (data != null && TextUtils.equals(data.type, "B")) {
                // B:pswd
                Bundle args = new Bundle();
                args.putString("phone_num", mobile);
                LoginContainerFragment.showPage("AccountLoginFragment", args, getLoginContainer());
            }
        }
    }


    @Override
    public void onLoginError(Throwable t) {
    }

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            // Needs an attached activity, since getActivity() is used here without a null check.
            preferences = getActivity().getSharedPreferences("passport", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Returns the parent when it is a LoginContainerFragment, otherwise the grandparent, which is
     * not checked. With no parent it returns null.
     */
    private android.support.v4.app.Fragment getLoginContainer() {
        android.support.v4.app.Fragment container = getParentFragment();
        if (!isLoginContainer(container)) {
            container = container == null ? null : container.getParentFragment();
        }
        return container;
    }

    /**
     * 判断给定Fragment是否是登录容器
     */
    private boolean isLoginContainer(android.support.v4.app.Fragment fragment) {
        return fragment != null && fragment instanceof LoginContainerFragment;
    }
}
