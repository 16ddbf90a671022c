/*
 * Lets a logged-in user change their password. onCreate closes the screen at once when no user is
 * logged in; otherwise it builds two password fields, each with a visibility toggle, a clear
 * button and a watcher that cuts input at 32 characters. On submit, both field values go into a
 * ModifyPasswordParams. When that fails isValid a snackbar is shown; otherwise the modify-password
 * network service is started with modifyCallback. On success the callback copies the returned
 * token and levels into the stored user and closes the screen with RESULT_OK one second later.
 */
package com.meituan.passport.mtui.password;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.meituan.passport.ControlerInstance;
import com.meituan.passport.UserCenter;
import com.meituan.passport.clickaction.ClickAction;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.mtui.R;
import com.meituan.passport.mtui.util.HelpJumperUtil;
import com.meituan.passport.mtui.widget.PassportToolbar;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.ModifyPasswordParams;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.utils.PassportSnackbarBuilder;
import com.meituan.passport.utils.StatisticsUtils;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.view.PassportButton;
import com.meituan.passport.view.PassportClearTextView;
import com.meituan.passport.view.PassportEditText;
import com.meituan.passport.view.PassportPasswordEye;

public class SettingPasswordActivity extends AppCompatActivity {

    private static final String securityHelpUrl = "https://help.example/csCenter/access/basic_security_app";
    private static final int MAX_PASSWORD_LENGTH = 32;
    private UserCenter userCenter;
    private PassportEditText oldPassword;
    private PassportEditText newPassword;
    /**
     * Receives the service result. It returns early when the screen is closing or nobody is logged
     * in any more, so the stored user is not touched then. A null user skips the snackbar and the
     * update, but the delayed RESULT_OK close still runs.
     */
    private SuccessCallBacks<User> modifyCallback = new SuccessCallBacks<User>() {
        @Override
        public void onSuccess(User user) {
            if (isFinishing() || userCenter.getUser() == null) {
                return;
            }
            if (user != null) {
                PassportSnackbarBuilder.make(SettingPasswordActivity.this, R.string.passport_user_info_modify_set_success)
                        .show();
                // Edits the stored user object in place, so only token, hasPassword and the two
                // levels change, and then passes it back through updateUser.
                User loggedInUser = userCenter.getUser();
                loggedInUser.token = user.token;
                loggedInUser.hasPassword = 1;
                loggedInUser.passwordLevel = user.passwordLevel;
                loggedInUser.safetyLevel = user.safetyLevel;
                userCenter.updateUser(loggedInUser);
            }
            // new Handler() binds to the calling thread's Looper, so onSuccess must run on a
            // thread that has one. The check inside repeats isFinishing because the screen may be
            // closed or destroyed during the 1000 ms wait.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }, 1000L);
        }
    };

    private void initViews() {
        setContentView(R.layout.passport_activity_set_password);
        initToolbar();

        oldPassword = findViewById(R.id.old_password);
        Utils.setHintText(oldPassword, getString(R.string.passport_register_set_password_input_tips), 18);
        oldPassword.setEnableLength(8);
        PassportPasswordEye passwordOldEyeImg = findViewById(R.id.password_old_eye_img);
        passwordOldEyeImg.setPasswordVisible(false);
        passwordOldEyeImg.setControlerView(oldPassword);
        // Each field gets its own TextWatcherImp, so the 32-character cap is enforced per field.
        addLengthWatcher(oldPassword);

        PassportClearTextView cleanImg = findViewById(R.id.password_modify_clean);
        cleanImg.setControlerView(oldPassword);

        newPassword = findViewById(R.id.new_password);
        Utils.setHintText(newPassword, getString(R.string.passport_register_set_password_confirm_tips), 18);
        newPassword.setEnableLength(8);
        PassportPasswordEye passwordNewEyeImg = findViewById(R.id.password_new_eye_img);
        passwordNewEyeImg.setPasswordVisible(false);
        passwordNewEyeImg.setControlerView(newPassword);
        addLengthWatcher(newPassword);

        PassportClearTextView cleanImg1 = findViewById(R.id.password_modify_new_clean);
        cleanImg1.setControlerView(newPassword);

        PassportButton submit = findViewById(R.id.submit);
        // Both fields are registered with the submit button through addEnableAction.
        submit.addEnableAction(oldPassword);
        submit.addEnableAction(newPassword);
        submit.setClickAction(new ClickAction() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftInput(SettingPasswordActivity.this);
                ModifyPasswordParams params = buildParams();
                // isValid alone decides whether a request is sent; on failure only the snackbar
                // appears and no service starts.
                if (!params.isValid()) {
                    PassportSnackbarBuilder.make(SettingPasswordActivity.this, R.string.passport_modify_password_different_password)
                            .show();
                } else {
                    modifyPassword(params);
                }

                // Logged on every click, whether or not the request was sent.
                StatisticsUtils.logEvent(SettingPasswordActivity.this, "b_6dosu8tl", "c_16ukroju");
            }
        });
    }

    private void modifyPassword(ModifyPasswordParams params) {
        // The service is looked up by type, and its callback, params and activity are all set
        // before start().
        INetWorkService modifyPasswordService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_MODIFY_PASSWORD);
        modifyPasswordService.setSuccessCallbacks(modifyCallback);
        modifyPasswordService.setParams(params);
        modifyPasswordService.setActivity(this);
        modifyPasswordService.start();
    }

    private void addLengthWatcher(PassportEditText editText) {
        editText.addTextChangedListener(new TextWatcherImp(editText));
    }

    private void initToolbar() {
        PassportToolbar toolbarLayout = findViewById(R.id.passport_toolbar);
        setSupportActionBar(toolbarLayout);
        toolbarLayout.setBackImageColor(Utils.getThemeColor(this));
        toolbarLayout.setMenuTextColor(Utils.getThemeColor(this));
        toolbarLayout.setMenu(R.string.passport_menu_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpJumperUtil.openHelpPage(SettingPasswordActivity.this);
            }
        });
    }

    private ModifyPasswordParams buildParams() {
        ModifyPasswordParams modifyPasswordParams = new ModifyPasswordParams();
        modifyPasswordParams.extraParam = Param.of("");
        // Each password is wrapped from the field's getParamAction rather than from its current
        // text.
        modifyPasswordParams.oldPassword = Param.of(oldPassword.getParamAction());
        modifyPasswordParams.newPassword = Param.of(newPassword.getParamAction());
        return modifyPasswordParams;
    }

    // A destroyed activity also counts as finishing.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public boolean isFinishing() {
        // isDestroyed exists only from API 17, so the SDK check guards the call on older devices;
        // && binds tighter than ||, so it reads as finishing OR (API at least 17 AND destroyed).
        return super.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed();
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userCenter = UserCenter.getInstance((Context) this);
        // A logged-out user gets no views at all, so nothing on this screen can submit without a
        // user.
        if (!userCenter.isLogin()) {
            finish();
        } else {
            // The theme is applied after super.onCreate but before initViews calls setContentView,
            // so the layout is inflated with it.
            setTheme(R.style.LoginTheme);
            initViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtils.logView(this, "b_rqt85ws5", "c_16ukroju");
    }

    // Cuts input longer than MAX_PASSWORD_LENGTH and shows a tip.
    private class TextWatcherImp implements TextWatcher {

        private PassportEditText editText;

        TextWatcherImp(PassportEditText p) {
            this.editText = p;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: pasting so the field holds 35 characters shows the tip, keeps the first 32
            // and puts the cursor at 32.
            if (s.length() > MAX_PASSWORD_LENGTH) {
                PassportSnackbarBuilder.make(SettingPasswordActivity.this, R.string.passport_tips_password_exceed_length)
                        .show();
                s = s.subSequence(0, MAX_PASSWORD_LENGTH);
                // The watcher is detached around setText; otherwise setText would call
                // onTextChanged again from inside this call. It is re-attached afterwards.
                editText.removeTextChangedListener(this);
                editText.setText(s.toString());
                editText.setSelection(MAX_PASSWORD_LENGTH);
                editText.addTextChangedListener(this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
