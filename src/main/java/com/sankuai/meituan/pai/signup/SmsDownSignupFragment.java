/*
 * Runs the three sign-up steps in the child container layout_fragment and keeps a step indicator
 * matched to them: GetCodeFragment at 0, VerifyCodeFragment at 1, SetPasswordFragment at 2. Each
 * child reports to this parent through one of the three listener interfaces. onCodeSent replaces
 * the phone step with the verify step, and onVerified replaces that with the password step,
 * passing the phone and code along as arguments. onRegistered logs the new user id, stores the
 * user and finishes the activity with RESULT_OK. While the verify step is present, it builds the
 * options menu.
 */
package com.sankuai.meituan.pai.signup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.meituan.banma.base.common.analytics.EventLogger;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.common.view.LoadingView;
import com.sankuai.meituan.model.account.datarequest.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

public class SmsDownSignupFragment extends BaseFragment implements OnCodeSentListener, OnVerifiedListener, OnRegisteredListener {

    @InjectView(R.id.signup_steps)
    private FrameLayout container;

    @Inject
    @Named("status")
    private SharedPreferences statusPreferences;

    private LoadingView stepView;

    private String phone;
    private String gaFrom;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set here. SignupActivity always sets both keys, though their values
        // may be null.
        phone = getArguments().getString("phone");
        gaFrom = getArguments().getString("GA_FROM");
        setHasOptionsMenu(true);
        // Created here but only added to the injected container in onActivityCreated, once the
        // views exist.
        stepView = new LoadingView(getActivity(), Arrays.asList("输入手机号", "输入验证码", "设置密码"));
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sms_down_signup, container, false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.container.addView(stepView);
        // A fresh start begins at the phone step; a restored one keeps its current step.
        if (savedInstanceState == null) {
            showPhoneStep();
        } else {
            // After a restore the child manager brings back the last child, so the indicator index
            // is derived from that child's type. Anything else, including no child, maps to the
            // phone step.
            Fragment current = getChildFragmentManager().findFragmentById(R.id.layout_fragment);
            if (current instanceof VerifyCodeFragment) {
                stepView.setStep(1);
            } else if (current instanceof SetPasswordFragment) {
                stepView.setStep(2);
            } else {
                stepView.setStep(0);
            }
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is rebuilt from empty each time, and only an added verify step gets to inflate
        // items into it.
        menu.clear();
        if (getChildFragmentManager().findFragmentByTag("verify") != null) {
            VerifyCodeFragment verifyCodeFragment = (VerifyCodeFragment) getChildFragmentManager().findFragmentByTag("verify");
            if (verifyCodeFragment.isAdded()) {
                verifyCodeFragment.setupMenu(menu, inflater);
            }
        }
    }

    private void showPhoneStep() {
        stepView.setStep(0);

        Fragment phoneFragment = new GetCodeFragment();
        // Arguments are set only for a non-empty phone; GetCodeFragment copes with this by
        // checking getArguments() for null.
        if (!TextUtils.isEmpty(phone)) {
            Bundle args = new Bundle();
            args.putString("phone", phone);
            phoneFragment.setArguments(args);
        }
        // Plain commit, since this runs only from onActivityCreated on a fresh start.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_fragment, phoneFragment).commit();
    }

    private void showVerifyStep(String phone) {
        stepView.setStep(1);

        Fragment verifyCodeFragment = new VerifyCodeFragment();

        Bundle args = new Bundle();
        // The key is "mobile" here but "phone" for the other steps; each matches what the
        // receiving fragment reads.
        args.putString("mobile", phone);
        verifyCodeFragment.setArguments(args);

        // Tagged "verify" so onCreateOptionsMenu can find it. commitAllowingStateLoss does not
        // throw if this runs after state was saved, but the change may then be lost on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_fragment, verifyCodeFragment, "verify").commitAllowingStateLoss();

        // Runs after the replace so the menu can be rebuilt for the new step.
        refreshOptionsMenu();
    }

    private void showPasswordStep(String phone, String verifyCode) {
        stepView.setStep(2);

        Fragment passwordFragment = new SetPasswordFragment();

        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("verify_code", verifyCode);
        passwordFragment.setArguments(args);

        getChildFragmentManager().beginTransaction().replace(R.id.layout_fragment, passwordFragment).commitAllowingStateLoss();

        refreshOptionsMenu();
    }

    @Override public void onCodeSent(String phone) {
        showVerifyStep(phone);
    }

    @Override public void onVerified(String phone, String verifyCode) {
        showPasswordStep(phone, verifyCode);
    }

    @Override public void onRegistered(String phone, String verifyCode, User user) {
        Map<String, String> map = new HashMap<String, String>();
        // The user id is the only parameter logged with the register event.
        map.put("uid", String.valueOf(user.getId()));
        EventLogger.logEventWithParams("register", map);
        // The user is stored before onUserLogin runs. The phone and verifyCode parameters are not
        // used here.
        userCenter.setUser(user);
        onUserLogin();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

}
