/*
 * Collects a phone number and, on the next button, runs the TYPE_AD_TEST network service. Just
 * before the service runs, a LoginAbStrategy is built from the entered number; just after, a click
 * is logged. The service's success result arrives in onSuccess, and the A/B group together with
 * the returned SmsRequestCode decides whether the dynamic code page or the mobile login page comes
 * next. Mobile number and country code are stored in the shared params first, so the next page can
 * read them.
 */
package com.meituan.passport.mtui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.passport.BaseFragment;
import com.meituan.passport.ControlerInstance;
import com.meituan.passport.LoginAbStrategy;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.utils.StatisticsUtils;
import com.meituan.passport.view.InputMobileView;
import com.meituan.passport.view.PassportButton;

/**
 * 作为测试AB的Fragment，传递ab结果给后续的页面
 */

public class MobileAbTestFragment extends BaseFragment implements SuccessCallBacks {
    private InputMobileView mobileInput;
    private MobileParams mobileParams;
    /**
     * Rebuilt on every click, so it always reflects the number entered at that moment.
     */
    private LoginAbStrategy abStrategy;

    private void trackPageShown(View v) {
        StatisticsUtils.logClick(this, "b_fu9jnzws", "c_eejmjlxf");
    }

    private void initAbStrategy(View v) {
        abStrategy = new LoginAbStrategy(getContext(), mobileInput.getParam().number);
    }

    /**
     * Example: in the experiment and in the mobile-login group, a non-null code is discarded and
     * MobileLoginFragment opens. In the dynamic group a null code opens
     * DynamicAccountLoginFragment without arguments. Outside the experiment, a non-null code
     * passes its requestCode and action to that page.
     */
    public void onSmsCodeRequested(@Nullable SmsRequestCode smsCode) {
        getSharedParams().putString("mobile", mobileParams.mobile.get().number);
        getSharedParams().putString("countryCode", mobileParams.mobile.get().countryCode);

        // A null strategy, which happens when no click has built one yet, is treated as outside
        // the experiment.
        if (abStrategy != null && abStrategy.isInExperiment()) {
            if (abStrategy.isMobileLoginGroup()) {
                smsCode = null;
            } else if (abStrategy.isDynamicLoginGroup() && smsCode == null) {
                JumpUtils.jumpToFragment(getContext(), "DynamicAccountLoginFragment");
                return;
            }
        }
        if (smsCode != null) {
            String mobile = smsCode.requestCode;
            int mobileFormat = smsCode.action;
            Bundle bundle = new Bundle();
            bundle.putString("requestCode", mobile);
            bundle.putInt("action", mobileFormat);
            JumpUtils.jumpToFragmentWithArgs(getContext(), "DynamicAccountLoginFragment", bundle);
        } else {
            JumpUtils.jumpToFragment(getContext(), "MobileLoginFragment");
        }

    }

    @Override
    public void onSuccess(Object result) {
        onSmsCodeRequested((SmsRequestCode) result);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_mobile_abtest, container, false);
    }

    @Override
    public void onResume() {
        // mobileInput is assigned in onViewCreated, which runs before onResume.
        super.onResume();
        mobileInput.resumeInput();
    }

    /**
     * Wires the input to the button's enabled state and to mobileParams, then attaches the service
     * as the button's click action between the before and after listeners.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsUtils.logView(this, "b_7415tf2l", "c_eejmjlxf");

        mobileInput = (InputMobileView) view.findViewById(R.id.passport_index_inputmobile);
        PassportButton next = (PassportButton) view.findViewById(R.id.passport_mobile_next);
        next.addEnableAction(mobileInput);

        mobileParams = new MobileParams();
        mobileParams.mobile = Param.from(mobileInput);

        INetWorkService<MobileParams, SmsRequestCode> action = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_AD_TEST);
        action.bindFragment((Fragment) this); //自绑定,必须写
        action.setParams(mobileParams);
        action.setSuccessCallBacks((SuccessCallBacks) this);

        mobileInput.loadInput();

        // Runs before the click action, so the strategy exists when the service result arrives.
        next.setBeforeClickActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 初始化ab
                initAbStrategy(v);
            }
        });
        next.setClickAction(action);

        next.setAfterClickActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackPageShown(v);
            }
        });



    }
}
