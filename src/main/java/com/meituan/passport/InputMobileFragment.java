/*
 * Collects a phone number, shows it in digit groups while it is typed, and on submit runs a login
 * request through RequestBuilder with this fragment as the callback. The request is either a login
 * AB test or a mobile login apply, chosen by ConfigUtils. On success the digits are saved to the
 * "passport" shared preferences, and the container fragment switches to dynamic-code or account
 * login depending on the returned type. The Yoda handler is given requestYodaVerify; that method
 * runs a second request whose inner YodaVerifyCallback opens dynamic login for result types 40 or
 * 4. The mobile field is set only in submitMobile and is read by the request builders and both
 * success handlers, so a submit must come before them.
 */
package com.meituan.passport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.VerifyApi;
import com.meituan.passport.handler.exception.YodaRequestCodeHandler;
import com.meituan.passport.handler.login.AccountLoginCallback;
import com.meituan.passport.handler.login.ErrorCallback;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.LoginABTest;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;
import com.meituan.passport.request.RequestBuilder;

import java.util.Collections;

import rx.Observable;

/**
 * Serves as its own request callback: RequestBuilder asks it for the observable to run and reports
 * start, success and error back to it.
 */
public class InputMobileFragment extends Fragment implements RequestBuilder.RequestCallback<LoginABTest> {

    private AutoCompleteTextView mobileInput;
    private Button loginButton;
    private View deleteButton;
    private SharedPreferences preferences;

    private AccountApi accountApi;

    /**
     * Digits-only number captured at submit time and shared by the request builders and both
     * success handlers.
     */
    private String mobile;
    /**
     * Optional id from the arguments; it is sent as "0" when absent or empty.
     */
    private String poiId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_inputmobile, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountApi = ApiService.getInstance().create(AccountApi.class);
        Bundle args = getArguments();
        // The arguments bundle is read without a null check, so the fragment must be created with
        // arguments.
        if (args.containsKey("poiid")) {
            poiId = args.getString("poiid");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mobileInput = (AutoCompleteTextView) view.findViewById(R.id.passport_mobile_phone);
        loginButton = (Button) view.findViewById(R.id.passport_mobile_login);
        deleteButton = view.findViewById(R.id.passport_mobile_delete);
        // Stays disabled until the watcher counts at least 11 digits.
        loginButton.setEnabled(false);
        mobileInput.addTextChangedListener(new TextWatcher() {

            // Filled in by onTextChanged so that afterTextChanged can tell a one-character edit
            // and where it happened.
            private int before;
            private int start;
            private int count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
                this.before = before;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped so the length checks count digits only; "138 0013 8000"
                // gives 11 digits and enables login.
                String user = s.toString().replace(" ", "");
                if (user.length() < 11) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
                if (user.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
                // a single character was typed or deleted: reformat and move the cursor over the inserted spaces
                if (before + count == 1) {
                    // The cursor goes after the edit. Typing at index 3 or 8, where a space will
                    // be inserted, moves it one further. Deleting at index 4 or 9, just after a
                    // space, moves it one back. For example, typing into "138" at start 3 gives
                    // newPos 4, bumped to 5, which is past "138 1".
                    int newPos = start + count;
                    if ((start == 3 || start == 8) && count == 1) {
                        newPos += 1;
                    } else if ((start == 4 || start == 9) && before == 1) {
                        newPos -= 1;
                    }
                    String last = formatMobile(user);
                    // The clamp keeps the selection inside the reformatted text. setText re-enters
                    // this watcher as a whole-text replacement, so before plus count is no longer
                    // 1 and formatting does not run again.
                    int cursorPos = newPos >= last.length() ? last.length() : newPos;
                    mobileInput.setText(last);
                    mobileInput.setSelection(cursorPos);
                }
            }
        });
        deleteButton.setOnClickListener(this::clearInput);
        loginButton.setOnClickListener(this::onLoginClick);
        // Prefills the number saved by the last successful request; a missing preference formats
        // to an empty string.
        mobileInput.setText(formatMobile(getPreferences().getString("mobile", null)));
        mobileInput.requestFocus();
        // "input_method" is the input method service; any failure to show the keyboard is ignored.
        final InputMethodManager imm = (InputMethodManager) mobileInput.getContext()
                .getApplicationContext().getSystemService("input_method");
        try {
            imm.showSoftInput(mobileInput, 0);
        } catch (Exception e) {
        }
    }

    private void clearInput(View view){
        mobileInput.setText("");
    }

    private void onLoginClick(View view) {
        submitMobile();
    }

    // splits the number into groups of 3, 4 and 4 digits
    private String formatMobile(String mobileString) {
        if (TextUtils.isEmpty((mobileString))) {
            mobileString = "";
        } else {
            StringBuilder builder = new StringBuilder(mobileString);
            // The second insert at index 8 counts the first space, so "13800138000" becomes "138
            // 0013 8000". Four to seven characters get only the first space ("13800" becomes "138
            // 00"), and fewer than four stay unchanged.
            if (!TextUtils.isEmpty(mobileString) && mobileString.length() >= 4) {
                if (mobileString.length() < 8) {
                    builder.insert(3, ' ');
                } else {
                    builder.insert(3, ' ');
                    builder.insert(8, ' ');
                }
                mobileString = builder.toString();
            }
        }
        return mobileString;
    }

    private void submitMobile() {
        // Removes the display spaces before the request methods read this value.
        mobile = mobileInput.getText().toString().replace(" ", "");
        // The Yoda handler is handed requestYodaVerify to call with a request code; the other two
        // handlers are given this fragment.
        RequestBuilder.create(this)
            .fragmentManager(getFragmentManager())
            .with(new YodaRequestCodeHandler(getActivity(), this::requestYodaVerify))
            .with(new AccountLoginCallback(this))
            .with(new ErrorCallback(this)).execute();
    }

    private void requestYodaVerify(String requestCode) {
        // Runs a separate request, so its result goes to YodaVerifyCallback and not to this
        // fragment's onLoginSuccess.
        RequestBuilder.create(new YodaVerifyCallback(requestCode))
            .fragmentManager(getFragmentManager())
            .with(new AccountLoginCallback(this))
            .with(new ErrorCallback(this)).execute();
    }

    @Override
    public Observable createLoginObservable() {
        // Type 1 when SMS code is configured, otherwise 2; only the mobile-login branch uses it.
        int type = ConfigUtils.isSmsCodeType() ? 1 : 2;
        return ConfigUtils.isLoginABTestEnabled()
                ? ObservableUtils.observeWithDeviceIds(this::requestLoginAbTest)
                : ObservableUtils.observeWithDeviceIds((uuid, fingerprint) -> requestMobileLogin(type, uuid, fingerprint));
    }

    /**
     * Sends just the number as a single-entry map, together with the app source and the device
     * ids.
     */
    final Observable requestLoginAbTest(final String uuid, final String fingerprint) {
        return NetUtils.getLoginApi().loginABTest(
                Collections.singletonMap("mobile", mobile),
                PassportPlugins.getInstance().getAppInfoHook().getSource(),
                uuid,
                fingerprint);
    }

    final Observable requestMobileLogin(final int type,
                                        final String uuid,
                                        final String fingerprint) {
        // Partner is also sent as a string only when ConfigUtils says it should be; otherwise an
        // empty string is sent.
        return accountApi.mobileLoginApply(
                mobile,
                type,
                TextUtils.isEmpty(poiId) ? "0" : poiId,
                ConfigUtils.getPartner(),
                4,
                ConfigUtils.isPartnerSent() ? String.valueOf(ConfigUtils.getPartner()) : "",
                0,
                uuid,
                fingerprint);
    }

    @Override
    public void onLoginStart() { }

    @Override
    public void onLoginSuccess(LoginABTest loginABTest) {
        // The callback can arrive after the fragment is detached, and the preferences and
        // container lookups need an attached activity.
        if (!isAdded()) {
            return;
        }
        // This saved number is what onViewCreated prefills next time; commit writes synchronously.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("mobile", this.mobile);
        editor.commit();

        // Type "A" with a request code opens dynamic login with "requestCode" and "phone_number".
        // Type "B" opens account login with the key "phone_num". A null result or any other type
        // only saves the number.
        if (loginABTest != null && TextUtils.equals(loginABTest.type, "A") && !TextUtils.isEmpty(loginABTest.requestCode)) {
            String requestCode = loginABTest.requestCode;
            Bundle arg = new Bundle();
            arg.putString("requestCode", requestCode);
            arg.putString("phone_number", mobile);
            String tag = "DynamicAccountLoginFragment";
            ContainerFragment.switchFragment(tag, arg, getContainerFragment());
        } else if (loginABTest != null && TextUtils.equals(loginABTest.type, "B")) {
            final Bundle arg = new Bundle();
            arg.putString("phone_num", mobile);
            ContainerFragment.switchFragment("AccountLoginFragment", arg, getContainerFragment());
        }
    }

    @Override
    public void onLoginError(final Throwable w) { }

    /**
     * Opened lazily on first use; this needs an attached activity.
     */
    private SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = getActivity().getSharedPreferences("passport", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Non-static inner class, so it uses the outer fragment's mobile, preferences and container
     * lookup.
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

        final Observable<YodaResult> requestPageData(final String uuid, final String fingerprint) {
            return ApiService.getInstance().create(VerifyApi.class).getPageData(
                    requestCode,
                    uuid,
                    fingerprint);
        }

        @Override
        public void onLoginStart() { }

        @Override
        public void onLoginSuccess(final YodaResult yodaResult) {
            // Skips the result when the fragment is detached or the response has no data map.
            if (!isAdded() || yodaResult == null || yodaResult.data == null) {
                return;
            }
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString("mobile", mobile);
            editor.commit();

            // The type value may be any object; String.valueOf turns it into text before parsing.
            Object typeValue = yodaResult.data.get("type");
            String type = typeValue == null ? null : String.valueOf(typeValue);
            if (TextUtils.isEmpty(type)) {
                return;
            }
            // Code 40 opens dynamic login with voice_confirm set, and code 4 opens it without that
            // flag. Other codes, and types that cannot be parsed, do nothing.
            try {
                int code = Integer.parseInt(type);
                if (code == 40) {
                    Bundle bundle = new Bundle();
                    bundle.putString("requestCode", requestCode);
                    bundle.putString("phone_number", mobile);
                    bundle.putBoolean("voice_confirm", true);
                    ContainerFragment.switchFragment("DynamicAccountLoginFragment", bundle, getContainerFragment());
                } else if (code == 4) {
                    Bundle bundle = new Bundle();
                    bundle.putString("requestCode", requestCode);
                    bundle.putString("phone_number", mobile);
                    ContainerFragment.switchFragment("DynamicAccountLoginFragment", bundle, getContainerFragment());
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onLoginError(final Throwable w) { }
    }

    /**
     * Returns the parent if it is a ContainerFragment. Otherwise it returns the grandparent,
     * whatever its type, or null when there is no parent.
     */
    private Fragment getContainerFragment() {
        Fragment parent = getParentFragment();
        if (!isContainerFragment(parent)) {
            if (parent != null) {
                parent = parent.getParentFragment();
            } else {
                parent = null;
            }
        }
        return parent;
    }

    private boolean isContainerFragment(final Fragment fragment) {
        return fragment != null && fragment instanceof ContainerFragment;
    }

}
