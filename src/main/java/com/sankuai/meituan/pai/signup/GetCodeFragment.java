/*
 * First sign-up step: collects a phone number and asks for a verification code. The parent
 * fragment must implement OnCodeSentListener: onAttach installs the parent as callback, and
 * onDetach swaps back a shared no-op listener. The SMS button follows the input length. Tapping
 * that button or pressing the keyboard's done action runs submitPhone, which checks the agreement
 * box and the number format before starting SendCodeTask. The underlined send_code view goes to
 * VoiceCodeClickListener instead.
 */
package com.sankuai.meituan.pai.signup;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sankuai.common.ui.MessageUtils;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.meituan.passport.utils.Utils;

public class GetCodeFragment extends BaseFragment implements TextWatcher, OnClickListener, EditText.OnEditorActionListener {

    private String phone;

    /**
     * Never null: it holds defaultCallback from construction and after detach, and the parent
     * fragment while attached.
     */
    OnCodeSentListener callback;

    private static OnCodeSentListener defaultCallback = new NoOpOnCodeSentListener();

    public GetCodeFragment() {
        callback = defaultCallback;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional, because the parent only passes a phone when it has a non-empty
        // one.
        if (getArguments() != null) {
            phone = getArguments().getString("phone");
        }
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the fragment is hosted directly by an activity or by a parent without
        // the listener; a null parent also fails the instanceof test.
        if (!(getParentFragment() instanceof OnCodeSentListener)) {
            throw new IllegalStateException("parent fragment must implement fragment's callbacks.");
        }
        callback = (OnCodeSentListener) getParentFragment();
    }

    @Override public void onDetach() {
        super.onDetach();
        callback = defaultCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EditText phoneInput = (EditText) view.findViewById(R.id.phone);
        phoneInput.setOnEditorActionListener(this);
        // The watcher is attached before the prefill below, so setText triggers afterTextChanged
        // and a prefilled number gets the same length check as typed input.
        phoneInput.addTextChangedListener(this);
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
        }

        TextView getCodeButton = (TextView) view.findViewById(R.id.send_code);
        // ORs in the underline flag, keeping any paint flags already set.
        getCodeButton.setPaintFlags(getCodeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        getCodeButton.setOnClickListener(new VoiceCodeClickListener(this));

        view.findViewById(R.id.send_code_to_sms).setOnClickListener(this);
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action submits and is reported as consumed; other actions return false so
        // their default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitPhone();
            return true;
        }
        return false;
    }


    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // noop
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // noop
    }

    @Override public void afterTextChanged(Editable s) {
        // The SMS button is enabled only at exactly 11 characters, so 10 or 12 disable it. This
        // checks length only; the format is checked later by Utils.isMobileNumber.
        boolean enabled = s.length() == 11;
        if (getView() != null) {
            getView().findViewById(R.id.send_code_to_sms).setEnabled(enabled);
        }
    }

    @Override public void onClick(View v) {
        submitPhone();
    }

    private void submitPhone() {
        if (getView() != null) {
            CheckBox checkBox = (CheckBox) getView().findViewById(R.id.agreement);
            // The agreement box is checked first, so an unchecked box shows a message and the
            // number is not validated at all.
            if (!checkBox.isChecked()) {
                MessageUtils.show(getActivity(), Integer.valueOf(R.string.signup_agreement_unchecked));
                return;
            }

            String input = ((EditText) getView().findViewById(R.id.phone)).getText().toString();
            // A valid number starts SendCodeTask with this fragment. An invalid one sets an error
            // on the phone field and sends nothing.
            if (Utils.isMobileNumber(input)) {
                new SendCodeTask(this, input).execute();
            } else {
                ((EditText) getView().findViewById(R.id.phone)).setError(getString(R.string.signup_phone_invalid));
            }
        }
    }

}
