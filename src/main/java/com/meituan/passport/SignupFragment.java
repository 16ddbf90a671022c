/*
 * Runs a three-step phone signup inside a parent fragment that swaps child fragments in its
 * container. Step1 takes a mobile number and, once the terms mark is selected, starts an apply
 * service. Its YodaCodeInfo code goes with the number to Step2, which sends an SMS code, counts
 * down on the resend button and verifies the typed code. A SmsVerifyResult carries mobile,
 * requestCode and responseCode into Step3, which checks that the two passwords match, runs the
 * signup service, stores the User and finishes the activity. Steps pass data only through argument
 * bundles, and each calls showStep on its parent, so they must be hosted by SignupFragment.
 */
package com.meituan.passport;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.YodaCodeInfo;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.pojo.request.SignupParams;
import com.meituan.passport.pojo.request.SmsParams;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.pojo.response.SmsVerifyResult;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.utils.CountdownTimer;
import com.meituan.passport.utils.PassportSnackbarBuilder;
import com.meituan.passport.utils.StatisticsUtils;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.view.PassportButton;
import com.meituan.passport.view.PassportEditText;
import com.meituan.passport.yoda.SmsService;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SignupFragment extends BaseFragment {

    // Marks the current step (1-based) in the step indicator; the tips are only shown on the last step.
    void showStep(int step) {
        // The array is indexed by step - 1, so only 1 to 3 are valid; 0 or 4 throws
        // ArrayIndexOutOfBoundsException. getView() must already exist, which holds because each
        // step calls this from its own onViewCreated.
        int[] ids = {R.id.step1, R.id.step2, R.id.step3};
        ((RadioGroup) getView().findViewById(R.id.step_tip)).check(ids[step - 1]);
        if (step == 3) {
            getView().findViewById(R.id.signup_divider).setVisibility(View.GONE);
            getView().findViewById(R.id.signup_tips).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.signup_divider).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.signup_tips).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean interceptBack() {
        // Only the first child fragment is checked, so backing out of Step2 logs no click here;
        // the base class decides the result in every case.
        List<Fragment> fragmentList =  getChildFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            if (fragmentList.get(0)  instanceof Step1 ) {
                StatisticsUtils.logClick(fragmentList.get(0), "b_sqhnvono", "c_qp2mua3o");
            } else if (fragmentList.get(0) instanceof Step3) {
                StatisticsUtils.logClick(fragmentList.get(0), "b_9zwe3oh6", "c_naug4lra");
            }
        }
        return super.interceptBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes while its view is still rebuilt,
        // which is why onViewCreated checks the container before adding Step1.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_fragment_signup, container, false);
        // A checked step label takes passportProcessTextColor, with the theme color passed as the
        // default, and an unchecked one takes passport_black2, so check() in showStep is enough to
        // recolor the current step.
        ColorStateList colorStateList = Utils.createCheckedColorStateList(Utils.getAttrColor(getContext(), R.attr.passportProcessTextColor, Utils.getThemeColor(getContext())), ContextCompat.getColor(getContext(), R.color.passport_black2));
        ((RadioButton)view.findViewById(R.id.step1)).setTextColor(colorStateList);
        ((RadioButton)view.findViewById(R.id.step2)).setTextColor(colorStateList);
        ((RadioButton)view.findViewById(R.id.step3)).setTextColor(colorStateList);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsUtils.logView(this, "b_lznbqrpw", "c_qp2mua3o");
        getActivity().setTitle(R.string.passport_signup);
        // Step1 is added only when the container is empty, so a rebuilt view keeps whatever step
        // is already showing. The parent's arguments are forwarded so Step1 can prefill "mobile".
        if (getChildFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment fragment = new Step1();
            fragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /**
     * Collects the mobile number and term acceptance, then requests a code used to start the SMS
     * step.
     */
    public static class Step1 extends Fragment implements SuccessCallBacks<YodaCodeInfo> {

        private PassportEditText mobileInput;
        /**
         * Obtained and configured in onViewCreated, so onApplyClick must not run before the view
         * exists.
         */
        private INetWorkService<OneParam<String>, YodaCodeInfo> applyService;

        private void trackClick(View view) {
            StatisticsUtils.logClick(this, "b_ddybrgpg", "c_qp2mua3o");
        }

        /**
         * Replaces the current step in the shared container without addToBackStack, so Step1 is
         * not kept behind Step2 in this manager's back stack.
         */
        private void goToStep2(String mobile, String requestCode) {
            Fragment fragment = new Step2();
            Bundle args = new Bundle();
            args.putString("mobile", mobile);
            args.putString("requestCode", requestCode);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }

        /**
         * Returns false for null, which makes it usable as the input's enable controller: the
         * button stays disabled until Utils.isMobileNumber accepts the text.
         */
        static boolean isValidMobile(Editable editable) {
            return editable != null && Utils.isMobileNumber(editable.toString());
        }

        // The verify code is only requested once the terms have been accepted.
        final void onApplyClick(AppCompatImageView term, View view) {
            if (term.isSelected()) {
                applyService.start();
            } else {
                PassportSnackbarBuilder.make(getActivity(), R.string.passport_signup_select_term_before).show();
            }
        }

        /**
         * The selected flag is both the acceptance state read by onApplyClick and the input to the
         * selected color state list that tints the mark.
         */
        static void toggleTermSelected(AppCompatImageView term, View view) {
            term.setSelected(!term.isSelected());
        }

        /**
         * Tapping the label text goes through the mark's own click listener, so both views toggle
         * the same state.
         */
        static void performTermClick(AppCompatImageView term, View view) {
            term.performClick();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.passport_fragment_signup_step1, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ((SignupFragment) getParentFragment()).showStep(1);
            AppCompatImageView termView = (AppCompatImageView) view.findViewById(R.id.term);
            TextView textView = (TextView) view.findViewById(R.id.text);
            mobileInput = (PassportEditText) view.findViewById(R.id.mobile);

            // A selected mark uses textColorLink and an unselected one passport_black3.
            ImageViewCompat.setImageTintList(termView, Utils.createSelectedColorStateList(Utils.getAttrColor(getContext(), android.R.attr.textColorLink),
                    ContextCompat.getColor(getContext(), R.color.passport_black3)));
            // Lets links inside the term text be followed as well as receive the plain click.
            textView.setMovementMethod(PassportLinkMovementMethod.getInstance());
            textView.setOnClickListener(v -> performTermClick(termView, v));
            termView.setOnClickListener(v -> toggleTermSelected(termView, v));

            PassportButton button = (PassportButton) view.findViewById(R.id.get_verify_code);
            // Falls back to an empty field when the fragment has no arguments.
            mobileInput.setText(getArguments() != null ? getArguments().getString("mobile") : "");
            mobileInput.requestFocus();
            Utils.showSoftInput(getContext(), mobileInput);
            button.addEnableAction(mobileInput);
            mobileInput.setEnableControler(Step1::isValidMobile);

            applyService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_SIGNUP_APPLY);
            // The params get the field's param action rather than a string copy of its current
            // text.
            applyService.setParams(new OneParam(Param.of(mobileInput.getParamAction())));
            applyService.setSuccessCallbacks(this);
            applyService.setFragment(this);

            // The click action runs the term check or request, and the after-click listener only
            // logs the tap.
            button.setClickAction(v -> onApplyClick(termView, v));
            button.setAfterClickActionListener(v -> trackClick(v));
        }

        public void onCodeReceived(YodaCodeInfo result) {
            // The number is read again from the field when the code arrives and is forwarded with
            // the code as requestCode.
            goToStep2(mobileInput.getText().toString(), result.code);
        }

        @Override
        public void onSuccess(YodaCodeInfo data) {
            onCodeReceived(data);
        }
    }

    /**
     * Sends and verifies the SMS code for the number from Step1, using requestCode from the apply
     * response.
     */
    public static class Step2 extends Fragment implements CountdownTimer.Callback, SmsService.SmsCallbacks {
        private Button resendButton;
        private PassportEditText codeInput;
        private String mobile;
        private String requestCode;

        /**
         * Sends the field text as it stands; the button is only enabled once it reaches six
         * characters.
         */
        final void onVerifyClick(SmsService.VerifyCodeService service, View it) {
            service.verifyCode(codeInput.getText().toString());
        }

        private void goToStep3(String mobile, String requestCode, String responseCode) {
            Fragment fragment = new Step3();
            Bundle args = new Bundle();
            args.putString("mobile", mobile);
            args.putString("requestCode", requestCode);
            args.putString("responseCode", responseCode);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }

        static void onResendClick(SmsService.SendCodeService service, View it) {
            service.sendCode();
        }

        /**
         * isAdded guards against timer ticks arriving after detachment, when getString and the
         * view are unusable. For example, 42 seconds left shows the retry label followed by "(42)"
         * and keeps the button unclickable.
         */
        @Override
        public void onTick(int retryAfterSeconds) {
            if (isAdded()) {
                resendButton.setText(getString(R.string.passport_retrieve_again) + "(" + retryAfterSeconds + ")");
                resendButton.setClickable(false);
            }
        }

        /**
         * When the countdown ends, the button label is restored and resending is allowed again.
         */
        @Override
        public void onFinish() {
            if (isAdded()) {
                resendButton.setText(R.string.passport_retrieve_verify_code);
                resendButton.setClickable(true);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.passport_fragment_signup_step2, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            StatisticsUtils.logView(this, "b_zf3xgd8n", "c_pprb5534");
            ((SignupFragment) getParentFragment()).showStep(2);
            resendButton = (Button) view.findViewById(R.id.resend_code);
            PassportButton button = (PassportButton) view.findViewById(R.id.submit);
            codeInput = (PassportEditText) view.findViewById(R.id.code);
            mobile = getArguments().getString("mobile");
            requestCode = getArguments().getString("requestCode");

            // The timer is keyed by the mobile number and is started only after a send succeeds.
            CountdownTimer timer = new CountdownTimer(mobile, this);

            // One SmsParams object is shared by the send and verify services, so both use the same
            // mobile, requestCode and flag.
            SmsParams smsParams = new SmsParams();
            Mobile signupMobile = new Mobile();
            signupMobile.number = mobile;
            signupMobile.countryCode = "86";
            smsParams.mobile = Param.of(signupMobile);
            smsParams.type = 3;
            smsParams.requestCode = Param.of(requestCode);
            smsParams.flag = Param.of(false);

            // The casts expect mode 1 to give a SendCodeService and mode 2 a VerifyCodeService;
            // any other type fails with ClassCastException.
            SmsService.SendCodeService sendCodeService = (SmsService.SendCodeService) SmsService.create(getActivity(), smsParams, 1);
            sendCodeService.setCallbacks(new SmsService.SmsCallbacks() {
                @Override
                public void onSuccess(SmsResult result) {
                    timer.start("signup");
                }

                @Override
                public boolean onFailed(ApiException e) {
                    // A failed send leaves no countdown running, so resend is re-enabled at once
                    // for a retry.
                    if (isAdded()) {
                        resendButton.setText(R.string.passport_retrieve_verify_code);
                        resendButton.setClickable(true);
                    }
                    return true;
                }
            });
            // The first code is sent as soon as the view is created, with no tap needed.
            sendCodeService.sendCode();
            resendButton.setOnClickListener(v -> onResendClick(sendCodeService, v));

            SmsService.VerifyCodeService verifyService = (SmsService.VerifyCodeService) SmsService.create(getActivity(), smsParams, 2);
            verifyService.setCallbacks(this);
            button.setClickAction(v -> onVerifyClick(verifyService, v));
            button.setAfterClickActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtils.logClick(Step2.this, "b_k997r5kc", "c_pprb5534");
                }
            });
            button.addEnableAction(codeInput);
            // The submit button is enabled only while the code field holds six characters.
            codeInput.setEnableLength(6);
            codeInput.requestFocus();
            Utils.showSoftInput(getContext(), codeInput);
        }

        @Override
        public void onSuccess(SmsResult smsResult) {
            // The verify service reports through this same callback type, and only a
            // SmsVerifyResult advances. The mobile and requestCode for Step3 come from that
            // result, not from this fragment's fields.
            if (smsResult instanceof SmsVerifyResult) {
                goToStep3(smsResult.mobile, smsResult.requestCode, ((SmsVerifyResult) smsResult).responseCode);
            }
        }

        @Override
        public boolean onFailed(ApiException e) {
            return false;
        }
    }

    /**
     * Sets the password and completes signup, using the codes proved by Step2.
     */
    public static class Step3 extends Fragment implements SuccessCallBacks<User> {

        private INetWorkService<SignupParams, User> signupService;

        private void trackSubmitClick(View view) {
            StatisticsUtils.logClick(this, "b_g3eplwvr", "c_naug4lra");
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * When the two fields' params differ, only a snackbar is shown and no request is made.
         */
        final void onSubmit(PassportEditText passportEditText, PassportEditText etConfirm, View view) {
            if (TextUtils.equals(passportEditText.getParam(), etConfirm.getParam())) {
                signupService.start();
            } else {
                PassportSnackbarBuilder.make(getActivity(), R.string.passport_signup_tips_passwords_not_equal).show();
            }
        }

        public void onSignupSuccess(User result) {
            UserCenter.getInstance(getActivity()).setUser(result);
            // Hands result code 16 to the caller and closes the signup activity after the user is
            // stored.
            getActivity().setResult(16);
            getActivity().finish();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.passport_fragment_signup_step3, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            StatisticsUtils.logView(this, "b_380zwdt0", "c_naug4lra");
            ((SignupFragment) getParentFragment()).showStep(3);
            String mobile = getArguments().getString("mobile");
            String requestCode = getArguments().getString("requestCode");
            String responseCode = getArguments().getString("responseCode");
            PassportEditText password = (PassportEditText) view.findViewById(R.id.password);
            password.requestFocus();
            Utils.showSoftInput(getContext(), password);
            PassportEditText etConfirm = (PassportEditText) view.findViewById(R.id.confirm_password);
            PassportButton button = (PassportButton) view.findViewById(R.id.submit);
            button.addEnableAction(password);
            button.addEnableAction(etConfirm);
            // Both password fields must hold at least eight characters before submit is enabled.
            password.setEnableLength(8);
            etConfirm.setEnableLength(8);

            signupService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_SIGNUP);
            signupService.setFragment(this);
            signupService.setSuccessCallbacks(this);

            SignupParams params = new SignupParams();
            params.mobile = Param.of(mobile);
            // Like Step1's mobile field, the password is passed as the field's param action, not
            // as a copy of its text.
            params.password = Param.of(password.getParamAction());
            // requestCode and responseCode from the SMS steps are sent as extra parameters
            // alongside mobile and password.
            params.addExtraParam("requestCode", Param.of(requestCode));
            params.addExtraParam("responseCode", Param.of(responseCode));
            signupService.setParams(params);
            button.setClickAction(v -> onSubmit(password, etConfirm, v));
            button.setAfterClickActionListener(v -> trackSubmitClick(v));
        }

        @Override
        public void onSuccess(User data) {
            onSignupSuccess(data);
        }
    }
}
