/*
 * Drives the account login screen: on submit it checks the typed name, the password and, while the
 * captcha part is visible, the captcha, then hands them to a retained WorkerFragment that starts
 * the login and captcha tasks, so the worker outlives a recreation of the activity. The
 * package-visible methods onLoginSuccess, handleLoginError, showCaptchaImage, showCaptchaWarning
 * and restoreLoginButton update this activity's views from a login outcome. An error code asking
 * for a captcha reveals the captcha part, and while it is visible every attempt must carry one.
 * Saved login names fill the account field and its dropdown. Keyboard show and hide events from
 * LoginScrollView scroll the form so the focused field stays in view.
 */
package com.sankuai.meituan.pai.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.meituan.android.widget.AutoCompleteTextViewWithClearButton;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity2;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.meituan.banma.base.common.AppInfo;
import com.meituan.passport.utils.Utils;
import com.sankuai.meituan.model.account.datarequest.User;
import com.sankuai.meituan.pai.model.account.exception.AccountException;
import com.sankuai.meituan.pai.model.account.status.LoginType;
import com.sankuai.meituan.pai.signup.SignupActivity;
import com.umeng.message.PushAgent;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class LoginActivity extends BaseActivity2 implements View.OnClickListener, LoginListener {

    /**
     * Reads and stores the last login name and the '&'-joined list of earlier names;
     * loadSavedLogin reads both and onLoginSuccess writes both.
     */
    @Inject
    @Named("normal_user")
    User2 mUserConfigController;
    @Inject
    private LayoutInflater inflater;
    @InjectView(R.id.autocomplete_account)
    AutoCompleteTextView usernameInput;
    @InjectView(R.id.edittext_password)
    EditText passwordInput;
    @InjectView(R.id.button_login)
    Button loginButton;
    @InjectView(R.id.progress_loading)
    ProgressBar progressBar;
    @InjectView(R.id.scroll_container)
    LoginScrollView scrollView;
    @InjectView(R.id.loading_overlay)
    FrameLayout overlayLayout;
    @InjectView(R.id.captcha_part)
    View captchaContainer;
    @InjectView(R.id.captcha_input)
    EditText captchaInput;
    @InjectView(R.id.captcha_image)
    ImageView captchaImage;
    @InjectExtra(value = "GA_FROM", optional = true)
    String gaFrom;
    @InjectView(R.id.signup_link)
    private TextView signupLink;
    @InjectView(R.id.captcha_refresh)
    private TextView captchaRefreshView;
    /**
     * Incremented once for each password-error dialog; it lives only in this activity instance.
     */
    private int passwordErrorCount = 0;
    /**
     * One listener object shared by the password-error, account-not-exist (as its cancel button),
     * generic-error and network-error dialogs.
     */
    private DialogInterface.OnClickListener okListener = new OkClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("\u767b\u5f55");
        // Only on first creation: after a recreation the fragment manager re-attaches the retained
        // worker, so adding it again would leave two fragments tagged "worker".
        if (savedInstanceState == null) {
            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            fragmentManager.add(new WorkerFragment(), "worker");
            fragmentManager.commit();
        }
        bindListeners();
        loadSavedLogin();
        PushAgent.getInstance(this).onAppStart();
    }

    private void loadSavedLogin() {
        // The last name goes into the field with the cursor at its end, and focus moves to the
        // password only when such a name exists; the password is cleared in every case.
        usernameInput.setText(mUserConfigController.getLastLoginName());
        usernameInput.setSelection(mUserConfigController.getLastLoginName().length());
        if (!TextUtils.isEmpty(mUserConfigController.getLastLoginName())) {
            passwordInput.requestFocus();
        }
        passwordInput.setText("");

        // saved login names are joined with '&'
        final String loginNameListStr = mUserConfigController.getLoginNameList();
        // split gives one entry per '&'-separated name, e.g. "a&b" gives ["a", "b"]; a string with
        // no '&' gives a single entry holding the whole string.
        final String[] loginUserList = loginNameListStr.split("&");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getApplicationContext(),
                R.layout.dropdown_login_account, loginUserList);
        usernameInput.setAdapter(adapter);
    }

    /** The login screen itself needs none. */
    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void onTaskPrepared() {

    }

    @Override
    protected void finishWithResult() {
        // Sends back the launching intent itself as result data, so the caller gets its own extras
        // back along with RESULT_OK.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * Undoes startLogin's busy state by hiding the progress bar and re-enabling the button, the
     * same steps as restoreLoginButton.
     */
    @Override
    protected void onLoginTaskFailed() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (loginButton != null) {
            loginButton.setEnabled(true);
        }
    }

    public void bindListeners() {
        loginButton.setOnClickListener(this);
        signupLink.setOnClickListener(this);
        scrollView.setListener(this);
        ((AutoCompleteTextViewWithClearButton) usernameInput)
                .setClearButtonOnClickListener(new ClearButtonListener(this));
        usernameInput.setOnKeyListener(new LoginKeyListener(this));
        passwordInput.setOnEditorActionListener(new PasswordEditorActionListener(this));
        passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
        captchaInput.setOnEditorActionListener(new CaptchaEditorActionListener(this));
    }

    @Override
    public void onClick(View v) {
        // The captcha image and refresh text reach this switch only after showCaptcha makes this
        // activity their click listener.
        switch (v.getId()) {
            case R.id.button_login:
                attemptLogin();
                break;
            case R.id.signup_link:
                Intent signupIntent = new Intent(getApplicationContext(), SignupActivity.class);
                // GA_FROM is passed on to signup only when this activity was started with it.
                if (gaFrom != null) {
                    signupIntent.putExtra("GA_FROM", gaFrom);
                }
                startActivity(signupIntent);
                break;
            case R.id.captcha_image:
            case R.id.captcha_refresh:
                captchaInput.setText("");
                refreshCaptcha();
                break;
            default:
                break;
        }
    }

    private void refreshCaptcha() {
        // Finds the worker by tag; if it is missing or of another type, no new captcha is fetched,
        // but the input is still cleared.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("worker");
        if (fragment instanceof WorkerFragment) {
            ((WorkerFragment) fragment).refreshCaptcha();
        }
        captchaInput.setText("");
    }

    @Override
    public void onKeyboardVisibilityChanged(int height, int oldHeight, int maxHeight) {
        // Growing back to the largest height seen is read as the keyboard closing; e.g. with a max
        // of 1800, a change from 1000 to 1800 scrolls to the top, while 1800 to 1000 (keyboard
        // opening) takes the else branch.
        if (height > oldHeight && height == maxHeight) {
            overlayLayout.post(new ScrollToTopRunnable(this));
            scrollView.smoothScrollTo(0, 0);
        } else {
            overlayLayout.setVisibility(View.GONE);
            if (passwordInput.hasFocus()) {
                // View.getY exists only from API 11, so on older devices a focused password field
                // causes no scroll at all.
                if (Build.VERSION.SDK_INT >= 11) {
                    scrollView.smoothScrollTo(0, (int) passwordInput.getY());
                }
            } else {
                scrollView.smoothScrollTo(0, 0);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cancel is reported before the key is passed on; the event is not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            userCenter.notifyLoginEvent(LoginType.CANCEL);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button reports cancel like back does, but finishes directly and consumes the
        // item.
        if (item.getItemId() == android.R.id.home) {
            userCenter.notifyLoginEvent(LoginType.CANCEL);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Headless fragment kept across configuration changes; it reaches the current LoginActivity
     * through getActivity() and casts it, so its methods need it attached to a LoginActivity.
     */
    public static class WorkerFragment extends BaseFragment {

        @Inject
        FingerprintManager fingerprintManager;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance makes the fragment manager keep this same fragment object
            // when the activity is recreated.
            setRetainInstance(true);
        }

        /**
         * Shows progress and disables the button before starting the task, so the button cannot be
         * tapped again until it is re-enabled; the task is given the fragment, not the activity.
         */
        public void startLogin(String username, String password, String captcha) {
            ((LoginActivity) getActivity()).progressBar.setVisibility(View.VISIBLE);
            ((LoginActivity) getActivity()).loginButton.setEnabled(false);
            new LoginTask(this, username, password, captcha).execute();
        }

        public void refreshCaptcha() {
            ((LoginActivity) getActivity()).captchaImage.setVisibility(View.GONE);
            new RefreshCaptchaTask(this).execute();
        }
    }

    final void attemptLogin() {
        // Name and captcha are trimmed, but the password is taken as typed, so spaces in it count.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        String captcha = captchaInput.getText().toString().trim();
        // Checks run in the order name, password, captcha; the first empty one gets focus and a
        // toast and ends the attempt, and the captcha is checked only while its part is visible.
        if (TextUtils.isEmpty(username)) {
            usernameInput.requestFocus();
            Toast.makeText(this, R.string.warning_login_account_empty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            passwordInput.requestFocus();
            Toast.makeText(this, R.string.warning_login_password_empty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(captcha) && captchaContainer.getVisibility() == View.VISIBLE) {
            captchaInput.requestFocus();
            Toast.makeText(this, R.string.warning_login_capatcha_empty, Toast.LENGTH_LONG).show();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("worker");
            // If the worker fragment cannot be found, no login starts and nothing is shown.
            if (fragment instanceof WorkerFragment) {
                ((WorkerFragment) fragment).startLogin(username, password,
                        captchaContainer.getVisibility() == View.VISIBLE ? captcha : null);
            }
        }
    }

    private void showPasswordError(String errorMessage) {
        passwordErrorCount++;
        String displayMessage = getString(R.string.warning_login_password_incorrect);
        new AlertDialog.Builder(this).setMessage(displayMessage)
                .setPositiveButton(getString(R.string.button_ok), okListener).create().show();
    }

    private void showAccountNotExistDialog(String errorMessage) {
        String displayMessage = getString(R.string.warning_login_account_not_exist);
        new AlertDialog.Builder(this).setMessage(displayMessage).setPositiveButton(getString(R.string.toast_signup_now),
                new SignupDialogListener(this)).setNegativeButton(getString(R.string.button_cancel), okListener)
                .create()
                .show();
    }

    final void showCaptcha() {
        captchaContainer.setVisibility(View.VISIBLE);
        // new Handler() binds to this thread's looper, so ShowCaptchaRunnable runs after the
        // current callback returns.
        new Handler().post(new ShowCaptchaRunnable(this));
        captchaImage.setOnClickListener(this);
        captchaRefreshView.setOnClickListener(this);
        captchaInput.setText("");
        refreshCaptcha();
        // The focus request is posted so it runs after the visibility change and refresh above
        // have been handled.
        captchaInput.post(new FocusCaptchaRunnable(this));
    }

    private void showCaptchaErrorDialog(String errorMessage) {
        // Unlike the other error dialogs, it shows the server's own message and its OK button uses
        // CaptchaErrorOkListener.
        new AlertDialog.Builder(this).setMessage(errorMessage)
                .setPositiveButton(getString(R.string.button_ok), new CaptchaErrorOkListener(this)).show();
    }

    /**
     * After password and not-exist errors, a visible captcha is refreshed so the next attempt uses
     * a new one. NOT_EXIST offers signup only when the trimmed name is a mobile number (passport's Utils.isMobileNumber)
     * and the app type (banma's AppInfo.appType) is not 2; every other case gets the register prompt. Errors that are not
     * AccountException are network errors. Certificate not-yet-valid and expired errors get their
     * own message.
     */
    void handleLoginError(Exception exception) {
        // Codes are compared with TextUtils.equals, so a null code matches none of them and falls
        // through to the generic dialog showing the server message.
        if (exception instanceof AccountException) {
            AccountException accountException = (AccountException) exception;
            String errorCode = accountException.getCode();
            String errorMessage = accountException.getMessage();
            if (TextUtils.equals(errorCode, "C_USER_LOGIN_PASSWORD_ERR")) {
                showPasswordError(errorMessage);
                // Only a visible captcha is refreshed; while the part is hidden no captcha is sent
                // with a login.
                if (captchaContainer.getVisibility() == View.VISIBLE) {
                    refreshCaptcha();
                }
            } else if (TextUtils.equals(errorCode, "C_USER_LOGIN_NOT_EXIST") && Utils.isMobileNumber(
                    usernameInput.getText().toString().trim())) {
                if (AppInfo.appType == 2) {
                    showRegisterPrompt();
                } else {
                    showAccountNotExistDialog(errorMessage);
                }
                if (captchaContainer.getVisibility() == View.VISIBLE) {
                    refreshCaptcha();
                }
            } else if (TextUtils.equals(errorCode, "C_USER_LOGIN_NOT_EXIST") && !Utils.isMobileNumber(
                    usernameInput.getText().toString().trim())) {
                showRegisterPrompt();
                if (captchaContainer.getVisibility() == View.VISIBLE) {
                    refreshCaptcha();
                }
            } else if (TextUtils.equals(errorCode, "C_USER_LOGIN_NEED_CAPTCHA")) {
                showCaptcha();
            } else if (TextUtils.equals(errorCode, "C_USER_LOGIN_CAPTCHA_ERROR")) {
                showCaptchaErrorDialog(errorMessage);
            } else {
                new AlertDialog.Builder(this).setMessage(errorMessage)
                        .setPositiveButton(getString(R.string.button_ok), okListener).create().show();
            }
        } else {
            // Only these two certificate exceptions pick the certificate message; every other
            // non-account exception gets the generic network-login message.
            boolean isCertificateException = exception instanceof CertificateNotYetValidException
                    || exception instanceof CertificateExpiredException;
            new AlertDialog.Builder(this).setMessage(
                    isCertificateException ? R.string.error_network_certificate : R.string.error_network_login)
                    .setPositiveButton(getString(R.string.button_ok), okListener).create().show();
        }
    }

    private void showRegisterPrompt() {
        // Its single OK button goes to RegisterDialogListener; there is no cancel button.
        new AlertDialog.Builder(this).setMessage(R.string.warning_login_zixuancps_user_not_exist).setPositiveButton(
                getString(R.string.button_ok), new RegisterDialogListener(this)).show();
    }

    /**
     * Hides progress, hands the user to the inherited userCenter, then stores the trimmed name
     * both as the last login name and in the saved list; it does not finish the activity itself.
     */
    void onLoginSuccess(User user) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        userCenter.setUser(user);
        if (usernameInput != null) {
            String username = usernameInput.getText().toString().trim();
            mUserConfigController.saveLastLoginName(username);
            mUserConfigController.addLoginName(username);
        }
    }

    final void showCaptchaWarning() {
        // Shows the image view again with whatever it already holds, plus a long toast; nothing
        // happens if the view is not set.
        if (captchaImage != null) {
            captchaImage.setVisibility(View.VISIBLE);
            Toast.makeText(this, R.string.warning_login_capcha_error, Toast.LENGTH_LONG).show();
        }
    }

    void showCaptchaImage(Bitmap bitmap) {
        if (captchaImage != null) {
            // Puts the new bitmap in the view that WorkerFragment.refreshCaptcha hid, shows it and
            // moves focus to the captcha input.
            captchaImage.setImageBitmap(bitmap);
            captchaImage.setVisibility(View.VISIBLE);
            captchaInput.requestFocus();
        }
    }

    /**
     * Same steps as onLoginTaskFailed; each step runs only if its view is set.
     */
    final void restoreLoginButton() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (loginButton != null) {
            loginButton.setEnabled(true);
        }
    }
}
