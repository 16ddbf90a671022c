/*
 * Shows the final success screen with the new number, written as "+", then the country code, a
 * space, and the number formatted by the phone controller for that code. Leaving the screen, by
 * its button or by back, reports the number to the caller as the "phone" extra with RESULT_OK. If
 * no mobile argument is present, it returns the result and finishes at once.
 */
package com.meituan.passport.addifun.security.rebindphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.passport.BaseFragment;
import com.meituan.passport.ControlerInstance;
import com.meituan.passport.addifun.R;

public class CheckSuccessFragment extends BaseFragment {
    private String mobile;
    private String countryCode;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_fragment_rebind_success, container, false);
        return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        boolean hasMobile = getArgumentOrDefault("hasMobile", true);
        if (actionBar != null) {
            actionBar.setTitle(hasMobile ? R.string.passport_change_mobile : R.string.passport_bind_mobile);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
        }
        if (!hasMobile) {
            TextView stateText = (TextView) view.findViewById(R.id.passport_check_state_text);
            stateText.setText(R.string.passport_binding_success);
        }
        // Reset so that a fragment without arguments sees an empty mobile and finishes
        // immediately.
        mobile = null;
        if (getArguments() != null) {
            mobile = getArguments().getString("mobile", "");
            countryCode = getArguments().getString("countryCode", "");
        }
        if (TextUtils.isEmpty(mobile)) {
            returnResultAndFinish();
        } else {
            TextView textView = (TextView) view.findViewById(R.id.passport_check_success_mobile);
            // The country code string is parsed to choose the phone controller; for example, "86"
            // selects the controller for 86, and the text starts with "+86 ".
            int country = Integer.parseInt(countryCode);
            textView.setText("+" + countryCode + " " + ControlerInstance.getInstance().getPhoneControler(country).formatPhone(mobile));
            View button = view.findViewById(R.id.passport_check_success_back);
            button.setOnClickListener(v -> onBackClick(v));
        }
    }
    private void returnResultAndFinish() {
        Intent intent = new Intent();
        // The extra is "phone", not "mobile"; it carries whatever the mobile argument held.
        intent.putExtra("phone", mobile);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
    void onBackClick(View button) {
        returnResultAndFinish();
    }
    @Override
    public boolean interceptBack() {
        Intent intent = new Intent();
        intent.putExtra("phone", mobile);
        getActivity().setResult(Activity.RESULT_OK, intent);
        return super.interceptBack();
    }
}
