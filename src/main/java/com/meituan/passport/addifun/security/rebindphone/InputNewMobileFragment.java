/*
 * Collects the new mobile number after the security check. The requestCode, responseCode and
 * ticket arguments from the earlier step are added as extra parameters of one MobileParams object,
 * whose mobile value is bound to the input view. The next button is enabled through the input
 * view. A click checks validity, prepares the params, and starts the check-new-mobile request. Its
 * success code is handed with the same params to RebindPhoneActivity.showNewMobileCheck.
 */
package com.meituan.passport.addifun.security.rebindphone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.passport.BaseFragment;
import com.meituan.passport.ControlerInstance;
import com.meituan.passport.addifun.R;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.utils.StatisticsUtils;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.view.InputMobileView2;
import com.meituan.passport.view.PassportButton;

public class InputNewMobileFragment extends BaseFragment {
    private InputMobileView2 mobileInput;
    private MobileParams mobileParams;
    private String requestCode;
    private String responseCode;
    private String ticket;
    private INetWorkService<MobileParams, String> riskService;
    /**
     * Attached to riskService when the service is first created.
     */
    SuccessCallBacks<String> successCallback = c -> onMobileVerified(c);
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_new_mobile, container, false);
    }
    private void requestNewMobileCheck() {
        // The service is created once and bound to the single mobileParams object built in
        // onViewCreated, so every later submit sends that object's current state.
        if (riskService == null) {
            riskService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_RP_CHECK_NEW_MOBILE);
            riskService.setSuccessCallbacks(successCallback);
            riskService.setParams(mobileParams);
            riskService.setFragment(this);
        }
        riskService.start();
    }
    void trackNextButtonClick(View button) {
        StatisticsUtils.logEvent(this, "b_wp7i3tkt", "c_6hxo0re9");
    }
    void onNextClick(View button) {
        submitIfValid();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen pauses.
        Utils.hideSoftInput(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        mobileInput.consumeSavedCountry();
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsUtils.logView(this, "b_fn32ulmu", "c_6hxo0re9");
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        // Defaults to true, which gives the change-mobile title when the argument is missing.
        boolean hasMobile = getArgumentOrDefault("hasMobile", true);
        if (actionBar != null) {
            actionBar.setTitle(hasMobile ? R.string.passport_change_mobile : R.string.passport_bind_mobile);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
        }
        if (!hasMobile) {
            TextView inputText = (TextView) view.findViewById(R.id.passport_input_mobile);
            inputText.setText(R.string.passport_rebind_input_mobile);
        }
        // A missing key leaves its field null. The direct path from a security check with no
        // verification passes "" for requestCode and responseCode.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("requestCode")) {
                requestCode = args.getString("requestCode");
            }
            if (args.containsKey("responseCode")) {
                responseCode = args.getString("responseCode");
            }
            if (args.containsKey("ticket")) {
                ticket = args.getString("ticket");
            }
        }
        mobileInput = (InputMobileView2) view.findViewById(R.id.passport_index_inputmobile);
        mobileInput.focusInput();
        PassportButton nextButton = (PassportButton) view.findViewById(R.id.passport_mobile_next);
        // Enabling of the next button is tied to the input view.
        nextButton.addEnableAction(mobileInput);
        nextButton.setClickAction(v -> onNextClick(v));
        // Statistics logging is attached as an after-click action, separate from the submit
        // action.
        nextButton.setAfterClickActionListener(v -> trackNextButtonClick(v));
        // The extra params copy the field values once, at view creation; later changes to the
        // fields are not sent.
        mobileParams = new MobileParams();
        mobileParams.mobile = Param.of(mobileInput);
        mobileParams.addExtraParam("requestCode", Param.of(requestCode));
        mobileParams.addExtraParam("responseCode", Param.of(responseCode));
        mobileParams.addExtraParam("ticket", Param.of(ticket));
        mobileParams.addExtraParam("ticket", Param.of(ticket));
        // The "confirm" value is always the string "true".
        mobileParams.addExtraParam("confirm", Param.of("true"));
    }
    void onMobileVerified(String code) {
        // The request can finish after the fragment is detached or the activity is closing; in
        // that case the result is dropped.
        if (isAdded() && !getActivity().isFinishing()) {
            if (getActivity() instanceof RebindPhoneActivity) {
                ((RebindPhoneActivity) getActivity()).showNewMobileCheck(mobileParams, code);
            }
        }
    }
    public void submitIfValid() {
        // Nothing is sent while the params are invalid. prepare runs before the request, which
        // then starts or restarts the shared service.
        if (mobileParams.isValid()) {
            mobileParams.prepare();
            requestNewMobileCheck();
        }
    }
}
