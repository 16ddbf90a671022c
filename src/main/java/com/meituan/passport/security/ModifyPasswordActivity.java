/*
 * Lets the signed-in user set a new password, with or without entering the current one. On
 * creation it hides the current-password field when the user has no password yet (hasPassword 0)
 * and subscribes to login events, closing the screen on a login or cancel event. Submit validates
 * the inputs; the activity then acts as its own RequestBuilder callback, builds the modify request
 * from the fields and, on success, copies the returned token and levels into the stored user. The
 * subscription is released in onDestroy, and the destroyed flag stops error dialogs once the
 * screen is gone.
 */
package com.meituan.passport.security;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.meituan.passport.BaseActivity;
import com.meituan.passport.R;
import com.meituan.passport.UserCenter;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.InputUtils;
import com.meituan.passport.dialogs.AlertDialogFragment;
import com.meituan.passport.dialogs.ProgressDialogFragment;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.ModifyPasswordParams;
import com.meituan.passport.request.RequestBuilder;
import com.meituan.passport.utils.NetUtils;

import rx.Observable;
import rx.Subscription;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener, RequestBuilder.RequestCallback<User> {

    protected UserCenter userManager;

    private EditText currentPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button submitButton;

    /**
     * Set in onDestroy; onLoginError checks it together with isFinishing so that no dialog is
     * shown on a screen that is going away.
     */
    private boolean destroyed;
    /**
     * Login-event subscription made in onCreate; it must be unsubscribed in onDestroy so the
     * closed screen is no longer called back.
     */
    private Subscription requestSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_activity_user_modify);
        userManager = UserCenter.getInstance(this);

        destroyed = false;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
        }
        requestSubscription = userManager.loginEventObservable().subscribe(this::onUserStateChanged);

        currentPasswordInput = (EditText) findViewById(R.id.current_password);
        newPasswordInput = (EditText) findViewById(R.id.new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.again_new_password);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);


        //没有设置过密码则是动态密码登录
        if (userManager != null && userManager.getUser() != null
                &&userManager.getUser().hasPassword == 0){
            currentPasswordInput.setVisibility(View.GONE);
            findViewById(R.id.dynamic_password_tips).setVisibility(View.VISIBLE);
            findViewById(R.id.current_password_title).setVisibility(View.GONE);
        }

    }

    /**
     * A login or cancel event closes the screen, and other event types are ignored.
     */
    private void onUserStateChanged(UserCenter.LoginEvent event){
        if (event.type == UserCenter.LoginEventType.login){
            finish();
        }else if (event.type == UserCenter.LoginEventType.cancel){
            finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit) {
            // The keyboard is hidden only when validation passes; invalid input leaves it up, with
            // focus on the field that failed.
            if (validateInputs()) {
                submitModify();
                hideKeyboard(view);
            }
        }
    }

    private void submitModify() {
        // With no network, nothing is sent; when the user is not signed in, nothing happens at
        // all, not even a message.
        if (InputUtils.isNetworkUnavailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getString(R.string.passport_tips_io_error), Toast.LENGTH_LONG).show();
        } else if (userManager.isLogin()) {
            RequestBuilder.create(this).execute();
            ProgressDialogFragment.show(getSupportFragmentManager(), R.string.passport_loading);
        }
    }

    private void showErrorDialog(String message) {
        AlertDialogFragment.SimpleTipsWithKnownButton.newInstance(message).show(getSupportFragmentManager(), "tips");
    }

    /**
     * Checks stop at the first failure, which gets its own toast and focus. The current password
     * is required only when the user is known and hasPassword is 1. The new password must match
     * its confirmation and be 6 to 32 characters inclusive: "abcde" (5) fails and "abcdef" (6)
     * passes.
     */
    private boolean validateInputs() {
        String currentPassword = currentPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String newPasswordAgain = confirmPasswordInput.getText().toString();

        boolean isValid = true;
        if (userManager != null && userManager.getUser() != null &&
                userManager.getUser().hasPassword == 1 && TextUtils.isEmpty(currentPassword)) {
            Toast.makeText(getApplicationContext(), getString(R.string.passport_user_password_current_is_empty), Toast.LENGTH_LONG).show();
            currentPasswordInput.requestFocus();
            isValid = false;
        } else if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(getApplicationContext(), getString(R.string.passport_user_password_new_is_empty), Toast.LENGTH_LONG).show();
            newPasswordInput.requestFocus();
            isValid = false;
        } else if (TextUtils.isEmpty(newPasswordAgain)) {
            Toast.makeText(getApplicationContext(), getString(R.string.passport_user_password_new_again_is_empty), Toast.LENGTH_LONG).show();
            confirmPasswordInput.requestFocus();
            isValid = false;
        } else if (!TextUtils.equals(newPassword, newPasswordAgain)) {
            Toast.makeText(getApplicationContext(), getString(R.string.passport_user_password_new_not_equal), Toast.LENGTH_LONG).show();
            newPasswordInput.requestFocus();
            isValid = false;
        } else if (newPassword.length() < 6 || newPassword.length() > 32) {
            Toast.makeText(getApplicationContext(), getString(R.string.passport_user_password_new_format_error), Toast.LENGTH_LONG).show();
            newPasswordInput.requestFocus();
            isValid = false;
        }

        return isValid;
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public Observable<User> createLoginObservable() {
        // The current password field is read even when hidden. Failures pass through the lock
        // handler before reaching onLoginError.
        ModifyPasswordParams params = new ModifyPasswordParams();
        params.oldPassword = Param.create(currentPasswordInput.getText().toString());
        params.newPassword = Param.create(newPasswordInput.getText().toString());
        return NetUtils.getAccountApi().modifyPassword(userManager.getUser().token, params.buildRequestParams())
                .onErrorResumeNext(this::handleLockError);
    }

    /**
     * Hands the failure to UserLockErrorResumeHandler, and whatever observable it returns replaces
     * the original error stream.
     */
    private Observable<User> handleLockError(final Throwable th) {
        return new UserLockErrorResumeHandler(this, "").handleError(th);
    }

    @Override
    public void onLoginStart() {
    }

    public void onComplete() {
        ProgressDialogFragment.dismiss(getSupportFragmentManager());
    }

    @Override
    public void onLoginSuccess(User object) {
        ProgressDialogFragment.dismiss(getSupportFragmentManager());
        // hasPassword is forced to 1 because the user now has a password, so later visits show the
        // current-password field; a null response leaves the screen open with only the progress
        // dialog dismissed.
        if (userManager != null && userManager.getUser() != null && object != null) {
            User user = userManager.getUser();
            user.token = object.token;
            user.hasPassword = 1;
            user.passwordLevel = object.passwordLevel;
            user.safetyLevel = object.safetyLevel;

            userManager.updateUser(user);
            Toast.makeText(getApplicationContext(), getString(R.string.passport_user_info_modify_success), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onLoginError(Throwable e) {
        // ApiException messages are shown as they are; any other failure shows the generic
        // network-error text.
        if (!isFinishing() && !destroyed) {
            if (e instanceof ApiException) {
                showErrorDialog(e.getMessage());
            } else {
                showErrorDialog(getString(R.string.passport_tips_io_error));
            }
        }
        ProgressDialogFragment.dismiss(getSupportFragmentManager());
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super.onDestroy stops login events from reaching a destroyed
        // activity.
        requestSubscription.unsubscribe();
        destroyed = true;
        super.onDestroy();
    }

}
