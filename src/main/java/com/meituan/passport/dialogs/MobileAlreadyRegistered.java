/*
 * Shows the message that a mobile number is already registered, and records analytics for showing
 * it and for each button. configureBuilder sets the message, a positive button that asks the host
 * AbsLoginActivity to request a verification code for the stored mobile, and a negative cancel
 * button that only logs a click. newInstance puts the number into the arguments under "mobile",
 * where the click handler reads it.
 */
package com.meituan.passport.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.meituan.passport.AbsLoginActivity;
import com.meituan.passport.R;
import com.meituan.passport.utils.StatisticsUtils;

/**
 * 账户已存在对话框.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MobileAlreadyRegistered extends AlertDialogFragment {
    /**
     * Build instances with this factory so that the "mobile" argument exists for
     * onVerifyCodeClick.
     */
    public static MobileAlreadyRegistered newInstance(String mobile) {
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        MobileAlreadyRegistered fragment = new MobileAlreadyRegistered();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void configureBuilder(AlertDialog.Builder builder) {
        // The view event is logged each time the builder is configured, not when the user acts.
        StatisticsUtils.logView(this, "b_78kv08f7", "c_u1vlcums");
        builder.setMessage(R.string.passport_signup_tips_mobile_already_registered)
                .setPositiveButton(R.string.passport_retrieve_verify_code, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MobileAlreadyRegistered.this.onVerifyCodeClick(dialog, which);
                    }
                })
                .setNegativeButton(R.string.passport_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MobileAlreadyRegistered.this.onCancelClick(dialog, which);
                    }
                });
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * 获取短信验证码
     *
     * @param which  Click id.
     */
    final void onVerifyCodeClick(DialogInterface dialog, int which) {
        StatisticsUtils.logClick(this, "b_jpqdsqz6", "c_u1vlcums");
        // Hosts other than AbsLoginActivity only get the click logged; without arguments, an empty
        // string is sent as the mobile.
        if (getActivity() instanceof AbsLoginActivity) {
            ((AbsLoginActivity) getActivity()).requestVerifyCode(getArguments() != null ? getArguments().getString("mobile") : "");
        }
    }

    /**
     * Only logs the click; the standard AlertDialog button closes the dialog.
     */
    private void onCancelClick(DialogInterface dialog, int which) {
        StatisticsUtils.logClick(this, "b_oltjefgc", "c_u1vlcums");
    }

}
