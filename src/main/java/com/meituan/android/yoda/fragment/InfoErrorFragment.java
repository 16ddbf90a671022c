/*
 * Shows one error message and a link to pick another verification type. The text comes from a
 * static field set through setErrorMessage. It is written into the text view when onViewCreated
 * binds the layout, and again whenever resetInputs runs.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.R;

public final class InfoErrorFragment extends BaseFragment {

    private TextView errorTextView;
    /**
     * Static, so every instance shares one value; it must be set before the view is bound to show
     * at creation.
     */
    private static String errorMessage;

    private void bindViews(final View view) {
        errorTextView = (TextView) view.findViewById(R.id.yoda_error_textView1);
        errorTextView.setText(errorMessage);
        initChooseOtherType(view, R.id.yoda_error_choose_other_type, "b_eidl1in8", null);
    }

    public static void setErrorMessage(String errorMsg) {
        errorMessage = errorMsg;
    }

    @Override
    protected void resetInputs(boolean autoDismiss) {
        // autoDismiss is ignored; errorTextView is null until onViewCreated has bound the views.
        errorTextView.setText(errorMessage);
    }

    @Override
    void release() {

    }

    @Override
    int getVerifyType() {
        return 2147483642;
    }

    @Override
    String getPageCid() {
        return this.getClass().getName();
    }

    @Override
    protected int getDisplayMode() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains only a top-level fragment, since Android refuses to retain fragments nested in
        // another fragment.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_infoerror, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}
