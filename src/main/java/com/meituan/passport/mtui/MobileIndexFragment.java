/*
 * Replaces the button index with a phone entry form and keeps the inherited single sign-on
 * behaviour and "other login" dialog. The next button runs the TYPE_REQUESTCODE service with the
 * entered number plus any "poiid" argument. A non-null result opens DynamicAccountLoginFragment
 * with the request code, action and an optional voice flag. The parent's onViewCreated is called
 * last, so its bindClickListeners call reaches this class's override, which binds only the "other"
 * link.
 */
package com.meituan.passport.mtui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.passport.ControlerInstance;
import com.meituan.passport.PassportUIConfig;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.view.InputMobileView;
import com.meituan.passport.view.PassportButton;

/**
 * 快速登录，验证码
 */

public class MobileIndexFragment extends IndexFragment {

    private InputMobileView mobileInput;

    private MobileParams mobileParams;

    /**
     * Stays null when the arguments carry no "poiid", and is still added to the request as a null
     * value.
     */
    private String poiId;

    SuccessCallBacks<SmsRequestCode> smsCallback = new SuccessCallBacks<SmsRequestCode>() {
        @Override
        public void onSuccess(SmsRequestCode smsCode) {
            handleSmsCode(smsCode);
        }
    };

    /**
     * Stores the number and country code even when detached. It navigates only when added and
     * given a non-null code; a null code leaves the user on this page.
     */
    private void handleSmsCode(SmsRequestCode smsCode) {
        getSharedParams().putString("mobile", mobileParams.mobile.get().number);
        getSharedParams().putString("countryCode", mobileParams.mobile.get().countryCode);
        if (isAdded()) {
            if (smsCode != null) {
                String mobile = smsCode.requestCode;
                int mobileFormat = smsCode.action;
                Bundle bundle = new Bundle();
                bundle.putString("requestCode", mobile);
                bundle.putInt("action", mobileFormat);

                // Type 1 adds voice_confirm true; any other type omits the key.
                if (smsCode.type == 1) {
                    bundle.putBoolean("voice_confirm", true);
                }

                JumpUtils.jumpToFragmentWithArgs(getContext(), "DynamicAccountLoginFragment", bundle);
            }
        }
    }

    @Override
    protected void bindClickListeners(View view) {
        view.findViewById(R.id.passport_index_other).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.passport_index_other) {
            Utils.hideSoftInput(this);
            showOtherLogin();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_mobileindex, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mobileInput.resumeInput();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {


        view.findViewById(R.id.passport_index_other).setVisibility(View.VISIBLE);

        mobileInput = (InputMobileView) view.findViewById(R.id.passport_index_inputmobile);
        PassportButton next = (PassportButton) view.findViewById(R.id.passport_mobile_next);


        next.addEnableAction(mobileInput);

        mobileParams = new MobileParams();
        mobileParams.mobile = Param.from(mobileInput);

        INetWorkService<MobileParams, SmsRequestCode> action = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_REQUESTCODE);
        action.setParams(mobileParams);
        action.bindFragment(this);
        action.setSuccessCallBacks(smsCallback);

        next.setClickAction(action);

        if (getArguments().containsKey("poiid")) {
            poiId = getArguments().getString("poiid");
        }
        mobileParams.addParam("poiid", Param.of(poiId));

        // Needed here because the parent's onCreateView, which hides this link, is overridden.
        if (!PassportUIConfig.isOtherLoginEnabled()) {
            view.findViewById(R.id.passport_index_other).setVisibility(View.GONE);
        }
        mobileInput.initInput();
        mobileInput.loadInput();

        // Called last so the parent logs the view, binds the override's listeners and sets the
        // close icon once the views above are ready.
        super.onViewCreated(view, savedInstanceState);

    }
}
