/*
 * Shows the password login form, either for a phone number passed in the arguments or for an
 * account the user types, and runs the login request. onViewCreated picks the mode from the
 * phone_num argument. initInputs then focuses a field and merges the account source and password
 * text into a LoginInput that drives the button state. A login click hands this fragment to
 * RequestBuilder as the callback; createLoginObservable sends the stored input with device ids and
 * routes failures through four error handlers, and onLoginSuccess finishes the login.
 */
package com.meituan.passport.mobileLogin;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.pai.login.LoginContainerFragment;
import com.meituan.passport.ConfigUtils;
import com.meituan.passport.InputUtils;
import com.meituan.passport.utils.ObservableUtils;
import com.meituan.passport.PassportContext;
import com.meituan.passport.R;
import com.meituan.passport.RetrievePasswordFragment;
import com.meituan.passport.accountmerge.AccountMergeUtils;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.request.RequestBuilder;
import com.meituan.passport.handler.login.AccountLoginCallback;
import com.meituan.passport.handler.login.ErrorCallback;
import com.meituan.passport.handler.login.PhoneLoginCallback;
import com.meituan.passport.handler.resume.BindPhoneErrorResumeHandler;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmErrorResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.yoda.YodaHandler;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class AccountLoginFragment extends Fragment implements View.OnClickListener, RequestBuilder.RequestCallback<User> {

    private Observable<Boolean> inputSubject = rx.subjects.PublishSubject.create();

    /**
     * Holds the phone number from the arguments in phone mode; in account mode the TextWatcher
     * keeps it equal to the account text. onClick validates it before switching to SMS login.
     */
    private String phoneNum;
    private boolean useNewAccountFlow;
    private PassportContext passportContext;

    private LinearLayout mobileLayout;
    private LinearLayout accountLayout;

    private TextView phoneNumberText;
    private TextView smsLoginText;
    private TextView forgetPasswordText;

    private Button loginButton;
    private EditText passwordEdit;
    private EditText accountEdit;
    private ImageView passwordEyeView;
    private ImageView passwordCleanView;

    /**
     * Latest combined input, replaced on every text change. loginV7 and the error handlers read it
     * when they run, not at the moment the button was pressed.
     */
    private LoginInput loginInput;
    private AccountApi accountApi;
    /**
     * Kept together with windowFocusEdit so onDestroyView can remove the listener from the same
     * view's tree observer.
     */
    private ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;
    private EditText windowFocusEdit;
    private Bundle arguments;

    public AccountLoginFragment() {

    }

    @Override
    public Observable<User> createLoginObservable() {
        return ObservableUtils.observeWithDeviceIds(this::loginV7)
                .onErrorResumeNext(this::handleYodaError)
                .onErrorResumeNext(this::handleUserLock)
                .onErrorResumeNext(this::handleYodaConfirm)
                .onErrorResumeNext(this::handleBindPhone);

    }

    /**
     * Called by observeWithDeviceIds with the uuid and fingerprint. loginInput must already be
     * set, which the combineLatest subscription in initInputs does once both of its sources have
     * emitted.
     */
    final Observable<User> loginV7(String uuid, String fingerprint) {
        return accountApi.loginv7(loginInput.account.toString(), loginInput.password.toString(), "",
                "", uuid, fingerprint);
    }

    final Observable<User> handleYodaError(Throwable throwable) {
        // Gives the Yoda handler the same account and password as the failed request, together
        // with a new PublishSubject for the retried result.
        return YodaHandler.handleYodaError(throwable, getActivity(), accountApi, loginInput.account.toString(), loginInput.password.toString(), rx.subjects.PublishSubject.<User>create());
    }

    final Observable<User> handleUserLock(Throwable throwable) {
        return new UserLockErrorResumeHandler(getActivity(), loginInput.account.toString()).handleError(throwable);
    }

    final Observable<User> handleYodaConfirm(Throwable throwable) {
        return new YodaConfirmErrorResumeHandler(getActivity()).handleError(throwable);
    }

    final Observable<User> handleBindPhone(Throwable throwable) {
        return new BindPhoneErrorResumeHandler<User>(getActivity()).handleError(throwable);
    }

    @Override
    public void onLoginSuccess(User user) {
        // The result can arrive after the fragment is detached, when getActivity would return
        // null, so nothing is done in that case.
        if (isAdded()) {
            InputUtils.hideKeyboard(getActivity(), (EditText) null);
            AccountMergeUtils.login(user, getActivity(), 100);
        }
    }

    @Override
    public void onLoginError(Throwable e) {
    }

    @Override
    public void onLoginStart() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passportContext = PassportContext.getInstance(getActivity());
        useNewAccountFlow = ConfigUtils.useNewAccountFlow();

        // Built once per fragment instance and reused by every login attempt and by the Yoda error
        // handler.
        accountApi = ApiService.getInstance().create(AccountApi.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_mobilepassword, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mobileLayout = (LinearLayout) view.findViewById(R.id.mobile_layout);
        accountLayout = (LinearLayout) view.findViewById(R.id.account_layout);
        phoneNumberText = (TextView) view.findViewById(R.id.phone_number);
        smsLoginText = (TextView) view.findViewById(R.id.user_sms_login);
        forgetPasswordText = (TextView) view.findViewById(R.id.forget_password);
        loginButton = (Button) view.findViewById(R.id.login_button);
        passwordEdit = (EditText) view.findViewById(R.id.edit_password);
        accountEdit = (EditText) view.findViewById(R.id.edit_account);
        passwordEyeView = (ImageView) view.findViewById(R.id.password_eye_img);
        passwordCleanView = (ImageView) view.findViewById(R.id.password_clean);

        // The tag holds the eye state, 0 for hidden and 1 for shown. It must be set before
        // updatePasswordVisibility, which unboxes it and would fail on a null tag.
        passwordEyeView.setTag(0);

        passwordEyeView.setOnClickListener(this);
        passwordCleanView.setOnClickListener(this);
        smsLoginText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);

        updatePasswordVisibility();

        arguments = getArguments();
        // Without arguments neither branch runs, so both layouts keep their XML visibility and
        // phoneNum stays null until the account text changes.
        if (arguments != null) {
            phoneNum = arguments.getString("phone_num", "");
            // An empty or missing phone_num selects account mode, which also hides the SMS login
            // link.
            if (TextUtils.isEmpty(phoneNum)) {
                //账号登录
                accountLayout.setVisibility(View.VISIBLE);
                mobileLayout.setVisibility(View.GONE);
                view.findViewById(R.id.user_sms_login).setVisibility(View.GONE);
            } else {
                //手机号登录
                accountLayout.setVisibility(View.GONE);
                mobileLayout.setVisibility(View.VISIBLE);
                phoneNumberText.setText(InputUtils.formatPhoneNumber(phoneNum));
            }
        }
        initInputs();
    }

    private void showKeyboardWhenFocused(final EditText editText) {
        // On API 18 and above, the keyboard is shown each time the window regains focus, through a
        // listener kept for removal in onDestroyView. Older versions post a single attempt 300 ms
        // later on a Handler.
        if (Build.VERSION.SDK_INT >= 18) {
            //4.3.ViewTreeObserver
            windowFocusEdit = editText;
            windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                        @Override
                        public void onWindowFocusChanged(boolean hasFocus) {
                            if (hasFocus) {
                                InputUtils.showKeyboard(getActivity(), editText);
                            }
                        }
                    };
            editText.getViewTreeObserver().
                    addOnWindowFocusChangeListener(windowFocusListener);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputUtils.showKeyboard(getActivity(), editText);
                }
            }, 300);
        }
    }

    private void initInputs() {
        // This must run after onViewCreated has set the layouts' visibility, because both the
        // focus target and the account source below depend on it. Account mode also shows the
        // keyboard at once, besides waiting for focus; phone mode only focuses the password.
        if (accountLayout.getVisibility() == View.VISIBLE) {
            accountEdit.setFocusable(true);
            accountEdit.setFocusableInTouchMode(true);
            accountEdit.requestFocus();
            showKeyboardWhenFocused(accountEdit);
            InputUtils.showKeyboard(getActivity(), accountEdit);
        } else {
            passwordEdit.setFocusable(true);
            passwordEdit.setFocusableInTouchMode(true);
            passwordEdit.requestFocus();
            InputUtils.showKeyboard(getActivity(), passwordEdit);
        }
        // 登录按钮点击，一秒内只响应一次
        com.jakewharton.rxbinding.view.RxView.clicks(loginButton).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(ObservableUtils.actionSubscriber(this::onLoginClick));

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies every account edit into phoneNum, so the SMS link check in onClick uses
                // what was typed.
                phoneNum = s.toString();
            }
        });

        // In phone mode the account source is Observable.just of phoneNum as it is at this moment,
        // so LoginInput.account stays that number while the password tracks its field. In account
        // mode both sides follow their fields. Every emitted pair goes to updateLoginButton, which
        // also stores it.
        Observable.combineLatest(accountLayout.getVisibility() == View.VISIBLE ? com.jakewharton.rxbinding.widget.RxTextView.textChanges(accountEdit) : Observable.just(phoneNum),
                com.jakewharton.rxbinding.widget.RxTextView.textChanges(passwordEdit),
                AccountLoginFragment::newLoginInput).subscribe(ObservableUtils.actionSubscriber(this::updateLoginButton));
    }

    private void onLoginClick(Void requestResult) {
        // Hides the keyboard, then passes this fragment to RequestBuilder with the phone, account
        // and error callbacks attached in that order.
        InputUtils.hideKeyboard(getActivity(), (EditText) null);
        RequestBuilder.create(this)
                .fragmentManager(getFragmentManager())
                .with(new PhoneLoginCallback(this))
                .with(new AccountLoginCallback(this))
                .with(new ErrorCallback(this))
                .execute();
    }

    /**
     * Static combiner for combineLatest; it only pairs the two values, without copying or trimming
     * them.
     */
    static LoginInput newLoginInput(CharSequence name, CharSequence pwd) {
        return new LoginInput(name, pwd);
    }

    private void updateLoginButton(LoginInput loginInput) {
        this.loginInput = loginInput;

        // The button needs a non-empty password and, in account mode only, an account that is not
        // blank after trimming. Example: account "  " with password "abc" in account mode enables
        // the button and then disables it, while in phone mode the same password leaves it
        // enabled. The clean icon shows exactly when the password is non-empty.
        if (loginInput != null) {
            if (loginInput.password.toString().length() > 0) {
                loginButton.setEnabled(true);
                passwordCleanView.setVisibility(View.VISIBLE);
                if (accountLayout.getVisibility() == View.VISIBLE && loginInput.account.toString().trim().length() == 0) {
                    loginButton.setEnabled(false);
                }
            } else {
                passwordCleanView.setVisibility(View.GONE);
                loginButton.setEnabled(false);
            }
        }
    }

    private void updatePasswordVisibility() {
        // Case 0 masks the password and shows the hide icon, and case 1 shows plain text. In
        // either case the cursor is moved to the end when there is text.
        switch (((int) passwordEyeView.getTag())) {
            case 0:
                passwordEyeView.setImageResource(R.drawable.passport_ic_hide_password);
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                if (!TextUtils.isEmpty(passwordEdit.getText())) {
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
                break;
            case 1:
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordEyeView.setImageResource(R.drawable.passport_ic_show_password);
                if (!TextUtils.isEmpty(passwordEdit.getText())) {
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.password_eye_img) {
            // Flips the tag between 0 and 1 and redraws, so each tap toggles the masking.
            if ((int) passwordEyeView.getTag() == 0) {
                passwordEyeView.setTag(1);
            } else {
                passwordEyeView.setTag(0);
            }
            updatePasswordVisibility();
        } else if (id == R.id.password_clean) {
            passwordEdit.setText("");
        } else if (id == R.id.user_sms_login) {
            // A null, empty or invalid number only shows a toast. A valid one opens the dynamic
            // login page, passing the number under the key phone_number.
            if (TextUtils.isEmpty(phoneNum)
                    || !InputUtils.isValidPhoneNumber(phoneNum)) {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.passport_please_enter_phone),
                        Toast.LENGTH_LONG).show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("phone_number", phoneNum);
                LoginContainerFragment.showPage("DynamicAccountLoginFragment", bundle,
                        getParentFragment());
            }

        } else if (id == R.id.forget_password) {
            InputUtils.hideKeyboard(getActivity(), (EditText) null);
            // Replaces the whole activity container and adds the transaction to the back stack, so
            // Back returns to this login form.
            getActivity().getSupportFragmentManager().beginTransaction().
                    replace(R.id.activity_container, new RetrievePasswordFragment())
                    .addToBackStack("retrievePassword").commit();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard whenever the fragment stops, so it does not stay open over the next
        // screen.
        InputUtils.hideKeyboard(getActivity(), (EditText) null);
    }

    @Override
    public void onDestroyView() {
        // Removes the focus listener from the view it was added to before the view goes away. The
        // fields are cleared on every API level, so no EditText is held after its view is
        // destroyed.
        if (Build.VERSION.SDK_INT >= 18 && windowFocusListener != null && windowFocusEdit != null) {
            windowFocusEdit.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        }
        windowFocusListener = null;
        windowFocusEdit = null;
        super.onDestroyView();
    }

    /**
     * Immutable pair of the account source and the password text as emitted by combineLatest;
     * readers call toString when they need the values.
     */
    static class LoginInput {
        final CharSequence account;
        final CharSequence password;

        private LoginInput(CharSequence account, CharSequence pwd) {
            this.account = account;
            this.password = pwd;
        }
    }

}
