/*
 * A full-screen dialog fragment where the user types and confirms a new password, sends a reset
 * request and publishes the resulting token. onViewCreated reads "user" and "code" from the
 * arguments, ties both inputs to one enable check for the submit button, and builds a
 * NetWorkService that the button runs on click. The service gathers device ids, picks the default
 * or the risk reset API from the type argument, and sends success to onResetSuccess and failure to
 * handleResetError. Callers subscribe to tokenSubject: success emits the token and completes, and
 * onDestroy then signals an abort error carrying the "message" argument.
 */
package com.meituan.passport;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.meituan.passport.api.OpenApi;
import com.meituan.passport.api.OpenApiFactory;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.dialogs.UserLockDialogFragment;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.module.IEnableAction;
import com.meituan.passport.module.IPassportEnableControler;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.request.BaseParams;
import com.meituan.passport.service.NetWorkService;
import com.meituan.passport.utils.ObservableUtils;
import com.meituan.passport.utils.PassportSnackbarBuilder;
import com.meituan.passport.view.PassportButton;
import com.meituan.passport.view.PassportEditText;

import rx.Observable;
import rx.subjects.PublishSubject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ResetPasswordFragment extends DialogFragment implements IEnableAction {

    //默认重置密码类型
    public static final int TYPE_DEFAULT = 0;
    //风险重置密码类型
    public static final int TYPE_RISK = 1;
    //重置密码类型key
    public static final String RESET_PASSWORD_TYPE_KEY = "resetpasswordType";


    /**
     * Both are set in onViewCreated; registerControler dereferences them, so it must not run
     * before the view exists.
     */
    private PassportEditText passwordInput;
    private PassportEditText confirmPasswordInput;

    // 用于传递重置成功后的 token
    public final PublishSubject<String> tokenSubject = PublishSubject.create();

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null){
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.copyFrom(dialog.getWindow().getAttributes());
            // Width and height MATCH_PARENT make the dialog window fill the screen.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        // Touching outside does not close the dialog; a back-press cancel still reaches onCancel,
        // which dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void registerControler(IPassportEnableControler controler) {
        passwordInput.registerControler(controler);
        confirmPasswordInput.registerControler(controler);
    }

    void onResetSuccess(Result result) {
        // If the activity is gone or finishing, no snackbar, token or dismiss happens here.
        if (getActivity() != null && !getActivity().isFinishing()) {
            PassportSnackbarBuilder.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                    R.string.passport_reset_password_success)
                    .show();
            // The token is emitted and the subject completed before dismiss, so subscribers see it
            // ahead of the error sent in onDestroy.
            tokenSubject.onNext(result.getToken());
            tokenSubject.onCompleted();
            dismiss();
        }
    }

    boolean validateInput(Editable editable) {
        String password = passwordInput.getParam();
        String confirmPassword = confirmPasswordInput.getParam();

        // Only emptiness and length are compared, so "abc1" and "abcd" enable the button while
        // "abc" and "abcd" do not.
        return !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(confirmPassword)
                && password.length() == confirmPassword.length();
    }

    boolean handleResetError(ApiException e, boolean isFromNetwork) {
        // A failed reset clears both fields and puts the cursor back in the first one.
        passwordInput.setText("");
        confirmPasswordInput.setText("");

        passwordInput.requestFocus();
        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.PassportDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_fragment_reset_password, container, false);
        // Minimum size is 90% of the screen, e.g. a 2000-pixel-tall display gives a minimum height
        // of 1800.
        view.setMinimumHeight((int) (getResources().getDisplayMetrics().heightPixels * 0.9));
        view.setMinimumWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.9));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After onCompleted the PublishSubject is already terminated, so this error reaches
        // subscribers only when no token was sent; getArguments() must be non-null here.
        tokenSubject.onError(new UserLockDialogFragment.UserUnlockAbortedException(getArguments().getString("message")));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // "code" is only used by the risk reset request.
        final String user = getArguments().getString("user");
        final String code = getArguments().getString("code");
        passwordInput = (PassportEditText) view.findViewById(R.id.password);
        //设置光标到第一个输入框
        passwordInput.requestFocus();
        confirmPasswordInput = (PassportEditText) view.findViewById(R.id.confirm_password);

        PassportButton submitButton = (PassportButton) view.findViewById(R.id.submit);
        submitButton.addEnableAction(this);
        // 两个输入框的校验是一致的
        PassportEditText.EnableControler enableControler = editable -> validateInput(editable);
        passwordInput.setEnableControler(enableControler);
        confirmPasswordInput.setEnableControler(enableControler);
        final OpenApi api = OpenApiFactory.getInstance().create();

        NetWorkService<BaseParams, Result> service = new NetWorkService<BaseParams, Result>() {

            @Override
            public void execute() {
                // The uuid and fingerprint are gathered first, and the reset request is
                // built from them.
                Observable resetPasswordObservable = ObservableUtils.observeWithDeviceIds(
                        (uuid, fingerprint) -> requestReset(api, user, code, uuid, fingerprint));
                // getActivity() is read at click time, so the request needs the fragment still
                // attached to an activity.
                PassportObservableLoader.create()
                        .setExceptionHandler(createFragmentExceptionHandler(getFragment()))
                        .setObservable(resetPasswordObservable)
                        .setFragmentManager(getActivity().getSupportFragmentManager())
                        .setSuccessCallbacks(getSuccessCallbacks())
                        .execute();
            }

            Observable requestReset(OpenApi api, String user, String code, String uuid, String fingerPrint) {
                //如果是默认类型调用默认接口，否则调用风险重置密码接口
                if (ResetPasswordFragment.this.getArguments().getInt(RESET_PASSWORD_TYPE_KEY) == TYPE_DEFAULT) {
                    return api.resetPassword(user, passwordInput.getParam(), confirmPasswordInput.getParam(), uuid, fingerPrint);
                } else {
                    return api.riskResetPassword(user, passwordInput.getParam(), confirmPasswordInput.getParam(), uuid, fingerPrint, code);
                }

            }

        };

        service.setFragment(this);
        service.setParams(new BaseParams());

        service.setFailedCallbacks((e, isFromNetwork) -> {
            return handleResetError(e,isFromNetwork);
        });

        service.setSuccessCallbacks(input -> onResetSuccess(input));

        // The button runs this service when clicked, once the enable check allows it.
        submitButton.setClickAction(service);

    }
}
