package com.sankuai.meituan.pai.signup;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.meituan.passport.utils.Utils;
import com.sankuai.common.ui.MessageUtils;
import com.sankuai.meituan.pai.R;

/**
 * The phone step's underlined link: the code comes by a voice call instead of an SMS (with the
 * same checks as the SMS button: the agreement is accepted and the phone is a mobile number).
 */
class VoiceCodeClickListener implements View.OnClickListener {

    private final GetCodeFragment fragment;

    VoiceCodeClickListener(GetCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        if (!((CheckBox) view.findViewById(R.id.agreement)).isChecked()) {
            MessageUtils.show(fragment.getActivity(), R.string.signup_agreement_unchecked);
            return;
        }
        EditText phoneInput = (EditText) view.findViewById(R.id.phone);
        String phone = phoneInput.getText().toString();
        if (Utils.isMobileNumber(phone)) {
            new SendCodeTask(fragment, phone, "voice").execute();
        } else {
            phoneInput.setError(fragment.getString(R.string.signup_phone_invalid));
        }
    }
}
