/*
 * Hosts sign-up. On first creation it adds SmsDownSignupFragment to layout_content and forwards
 * the optional phone and GA_FROM extras as its arguments. On recreation the fragment manager
 * restores the existing fragment, so none is added and no duplicate appears. Pressing back reports
 * a cancelled login to userCenter and finishes.
 */
package com.sankuai.meituan.pai.signup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity2;
import com.sankuai.meituan.pai.model.account.status.LoginType;
import com.umeng.message.PushAgent;

import roboguice.inject.InjectExtra;

public class SignupActivity extends BaseActivity2 {

    @Inject
    @Named("status")
    private SharedPreferences statusPreferences;

    /**
     * Optional extras stay null when absent, and the nulls are still put into the arguments
     * bundle.
     */
    @InjectExtra(value = "phone", optional = true)
    private String phone;

    @InjectExtra(value = "GA_FROM", optional = true)
    private String gaFrom;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("注册");

        setContentView(R.layout.activity_signup);

        if (savedInstanceState == null) {
            Fragment smsDownSignupFragment = new SmsDownSignupFragment();

            Bundle args = new Bundle();
            args.putString("GA_FROM", gaFrom);
            args.putString("phone", phone);
            smsDownSignupFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.layout_content, smsDownSignupFragment).commit();
        }

        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Notifies the push agent on every creation, recreations included.
        mPushAgent.onAppStart();
    }

    /** The sign-up is for users without an account. */
    @Override protected boolean isLoginRequired() {
        return false;
    }

    @Override public void onBackPressed() {
        userCenter.notifyLoginEvent(LoginType.CANCEL);
        finish();
    }
}
