package com.meituan.passport;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.module.IPassportEnableControler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.DynamicLoginParams;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.utils.CountdownTimer;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.view.InputMobileView2;
import com.meituan.passport.view.PassportButton;
import com.meituan.passport.view.PassportClearTextView;
import com.meituan.passport.view.PassportEditText;

/**
 * Binds a phone number to the account given by the "ticket" intent extra. The same bindParams
 * object is written by the SMS callback and sent by the bind request.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class BindPhoneActivity extends BaseActivity implements CountdownTimer.Callback {

    public static final String TICKET = "ticket";
    InputMobileView2 inputMobile;
    PassportButton getCodeButton;
    PassportEditText dynamicCodeEdit;

    private INetWorkService<MobileParams, SmsResult> sendSmsService;
    private INetWorkService<DynamicLoginParams, User> bindPhoneService;
    /**
     * 短信倒计时Timer
     */
    CountdownTimer countdownTimer;
    private DynamicLoginParams bindParams;
    private IPassportEnableControler enableControler;
    private UserCenter userCenter;
    /**
     * 发送短信回调
     */
    private SuccessCallBacks<SmsResult> sendSmsCallback = new SuccessCallBacks<SmsResult>() {
        @Override
        public void onSuccess(SmsResult data) {
            dynamicCodeEdit.requestFocus();
            // Status, message and the request code of the SMS result are stored on bindParams, so
            // the bind request built in getBindPhoneService carries them.
            bindParams.status = data.status;
            bindParams.message = Param.create(data.message);
            bindParams.requestCode = Param.create(data.requestId);
            startCountdown();
        }
    };
    /**
     * 绑定手机回调
     */
    private SuccessCallBacks<User> bindPhoneCallback = new SuccessCallBacks<User>() {

        @Override
        public void onSuccess(User data) {
            userCenter.setUser(data);
            setResult(RESULT_OK);
            // RESULT_OK is set before any dialog, so the caller sees success however the screen
            // closes. Confirm types 1 and 2 keep the screen open behind a tip dialog; any other
            // value finishes at once.
            int confirmType = getConfirmType();
            switch (confirmType) {
                case 1:
                    showTipDialog(getResources().getString(R.string.passport_bind_confirm_type_1_tip));
                    break;
                case 2:
                    showTipDialog(getResources().getString(R.string.passport_bind_confirm_type_2_tip));
                    break;
                default:
                    finish();
            }
        }
    };
    /**
     * 绑定手机失败回调
     */
    private FailedCallbacks bindPhoneFailedCallback = new FailedCallbacks() {
        @Override
        public boolean onFailed(ApiException e, boolean global) {
            // Only non-global failures with these two codes clear the typed code. Every failure
            // returns true.
            if (!global) {
                switch (e.code) {
                    case 121008:
                    case 121019:
                        dynamicCodeEdit.setText("");

                }
            }
            return true;
        }
    };

    private void showTipDialog(final String message){
        // With an empty message or a finishing activity no dialog appears. After a bind success
        // the screen then stays open.
        if (isFinishing() || TextUtils.isEmpty(message)){
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.passport_tip)
                .setMessage(message)
                .setPositiveButton(R.string.passport_bind_success, this::onBindSuccessConfirmed)
                .show();
    }

    /**
     * 获取发送短信验证码服务
     */
    private INetWorkService getSendSmsService() {
        // Built once on the first tap and reused for later taps. The ticket is read at that
        // moment, so readTicket must already have run.
        if (sendSmsService == null) {
            sendSmsService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_BP_SEND_SMS_CODE);
            sendSmsService.setActivity(this);
            MobileParams smsParams = new MobileParams();
            smsParams.mobile = Param.create(inputMobile);
            smsParams.addExtraParam(TICKET, Param.create(ticket));
            sendSmsService.setParams(smsParams);

            sendSmsService.setSuccessCallbacks(sendSmsCallback);
        }
        return sendSmsService;
    }

    /**
     * 获取绑定手机服务
     */
    private INetWorkService getBindPhoneService() {
        if (bindPhoneService == null) {
            bindPhoneService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_BIND_PHONE);
            bindPhoneService.setActivity(this);

            // bindParams must already exist because the SMS callback also writes to it; onCreate
            // creates it.
            bindParams.mobile = Param.create(inputMobile);
            bindParams.addExtraParam(TICKET, Param.create(ticket));
            bindParams.code = Param.create(dynamicCodeEdit.getParamAction());
            bindParams.loginFlag = Param.create(false);
            bindPhoneService.setParams(bindParams);

            bindPhoneService.setSuccessCallbacks(bindPhoneCallback);
            bindPhoneService.setFailedCallbacks(bindPhoneFailedCallback);
        }
        return bindPhoneService;
    }

    private void startCountdown() {
        // Each successful send gets a fresh timer, keyed by the entered number, running 60 seconds
        // under the "bpa" tag.
        countdownTimer = new CountdownTimer(inputMobile.getParam().number, this);
        countdownTimer.setTotalSeconds(60);
        countdownTimer.start("bpa");
    }

    /**
     * Returns 0 when the "confirm" extra is absent, empty or not an integer. For example "2" gives
     * 2 and "x" gives 0.
     */
    private int getConfirmType() {
        Param<String> param = bindParams.getExtraParam("confirm");
        String confirm = null;
        if (param != null) {
            confirm = param.getValue();
        }
        int type = 0;
        if (!TextUtils.isEmpty(confirm)) {
            try {
                type = Integer.parseInt(confirm);
            } catch (Exception e) {

            }
        }
        return type;
    }

    private String ticket;

    /**
     * finish() does not stop onCreate, so views and params are still set up when the ticket is
     * missing.
     */
    private void readTicket() {
        ticket = getIntent().getStringExtra(TICKET);
        if (TextUtils.isEmpty(ticket)) {
            finish();
        }
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
            actionBar.setTitle(R.string.passport_bind_phone);
        }
    }

    private void initViews() {
        inputMobile = (InputMobileView2) findViewById(R.id.mobile);
        getCodeButton = (PassportButton) findViewById(R.id.getCode);
        PassportButton loginBtn = (PassportButton) findViewById(R.id.login);
        dynamicCodeEdit = (PassportEditText) findViewById(R.id.dynamicCode);
        Utils.setHintText(dynamicCodeEdit, getString(R.string.passport_enter_code), 18);
        PassportClearTextView clearTextView = (PassportClearTextView) findViewById(R.id.clear_code);

        // The code counts as complete only at exactly 6 characters. The login button depends on
        // both fields, the get-code button on the mobile field only.
        dynamicCodeEdit.setEnableControler(editable -> editable.length() == 6);
        loginBtn.addEnableAction(inputMobile);
        loginBtn.addEnableAction(dynamicCodeEdit);
        getCodeButton.addEnableAction(inputMobile);
        enableControler = getCodeButton.getEnableControler();
        // The get-code button starts enabled, and the countdown disables it.
        enableControler.onEnableChanged(true);
        clearTextView.setControlerView(dynamicCodeEdit);

        loginBtn.setClickAction(this::onLoginClick);
        getCodeButton.setClickAction(this::onGetCodeClick);
    }

    private void showQuitDialog(){
        if (isFinishing()){
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.passport_tip)
                .setMessage(R.string.passport_bind_continue_tip_login_not_complete)
                .setPositiveButton(R.string.passport_bind_continue_login, null)
                .setNegativeButton(R.string.passport_bind_quit, this::onQuitConfirmed)
                .show();
    }

    @Override
    public void onTick(int seconds) {
        // The first tick at 60 shows the "sent" text, and from 59 down the remaining seconds are
        // shown. The button stays disabled on every tick.
        if (seconds > 59) {
            getCodeButton.setText(getString(R.string.passport_message_send));
            enableControler.onEnableChanged(false);
        } else {
            enableControler.onEnableChanged(false);
            getCodeButton.setText(getString(R.string.passport_retry_delay_certain_seconds, seconds));
        }
    }

    @Override
    public void onFinish() {
        enableControler.onEnableChanged(true);
        getCodeButton.setText(R.string.passport_retrieve_verify_code);
    }

    void onLoginClick(View view) {
        getBindPhoneService().start();
    }

    void onGetCodeClick(View view) {
        getSendSmsService().start();
    }

    void onBindSuccessConfirmed(DialogInterface dialog, int which){
        finish();
    }

    void onQuitConfirmed(DialogInterface dialog, int which){
        finish();
    }

    /**
     * Back and the home arrow both ask for confirmation instead of closing directly.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ticket is read before any service can be built from it.
        readTicket();
        setContentView(R.layout.passport_acticity_bind_phone);
        bindParams = new DynamicLoginParams();
        userCenter = UserCenter.getInstance(this);

        setupActionBar();
        initViews();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inputMobile.updateViews();
    }
}
