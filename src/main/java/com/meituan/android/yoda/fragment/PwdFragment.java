/*
 * Password verification page. onViewCreated tags the field and the button for statistics, keeps
 * the button disabled until the field has text, and adds the choose-other-type link. A tap hides
 * the keyboard, shows progress, disables the button and sends the password under "password"
 * through BaseFragment.verify. The anonymous listener hides progress on every outcome. It forwards
 * a response, a next method or a switch to switchListener, and passes errors to handleError with
 * retry true.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;

import java.util.HashMap;

/**
 * Verification by the payment password: the password typed is sent for checking.
 */
public final class PwdFragment extends BaseFragment {
    private BaseEditText passwordEditText;
    private BaseButton verifyButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_pwd, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        passwordEditText = (BaseEditText) view.findViewById(R.id.yoda_pwd_editText);
        verifyButton = (BaseButton) view.findViewById(R.id.yoda_pwd_btn_verify);
        setBid(passwordEditText, "b_pwd_input");
        setBid(verifyButton, "b_2zo66yoa");
        // Starts disabled because the field starts empty.
        setButtonEnabled(verifyButton, false);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button follows the text: any character enables it, and clearing the field
                // disables it again.
                setButtonEnabled(verifyButton, !TextUtils.isEmpty(s));
            }
        });
        verifyButton.setOnClickListener(v -> verifyPassword());
        initChooseOtherType(view, R.id.yoda_pwd_choose_other_type, "b_eidl1in8", null);
    }

    private void verifyPassword() {
        ViewUtil.hideKeyboard(verifyButton);
        showProgress();
        // Disabled while the request runs so a second tap cannot send the password twice. Only
        // onCancel enables it again directly; otherwise typing does.
        setButtonEnabled(verifyButton, false);
        HashMap<String, String> params = new HashMap<>(2);
        params.put("password", passwordEditText.getText().toString());
        verify(params, new IFragmentSwitchListener() {
            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onYodaResponse(requestCode, responseCode);
                }
            }

            @Override
            public void onCancel(String requestCode) {
                hideProgress();
                setButtonEnabled(verifyButton, true);
            }

            @Override
            public void onError(String requestCode, Error error) {
                hideProgress();
                // With retry true, handleError returns true for an error that ends the
                // verification, which goes to the caller and leaves the field as it is. Any other
                // error is shown as a snackbar and returns false, so the field is cleared; through
                // the watcher, the button stays disabled until the user types again.
                if (!handleError(requestCode, error, true)) {
                    passwordEditText.setText("");
                }
            }

            @Override
            public void onNextVerifyMethod(String requestCode, int index, Bundle data) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onNextVerifyMethod(requestCode, index, data);
                }
            }

            @Override
            public void onFragmentSwitch(String requestCode, int type, Bundle data) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onFragmentSwitch(requestCode, type, data);
                }
            }
        });
    }

    @Override
    protected void resetInputs(boolean retry) {
        // Only a retry, when the hidden page is shown again, clears the field; retry false leaves
        // the text alone.
        if (retry && passwordEditText != null) {
            passwordEditText.setText("");
        }
    }

    @Override
    int getVerifyType() {
        // 18 is sent with both requests, and getListIndex picks the first group of methods that
        // contains it.
        return 18;
    }

    @Override
    String getPageCid() {
        return "c_yoda_pwd";
    }

    @Override
    void release() {
        // Only the button's click listener is cleared; the text watcher stays on the field.
        if (verifyButton != null) {
            verifyButton.setOnClickListener(null);
        }
    }
}
