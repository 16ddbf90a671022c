/*
 * Names the three pages of the password-retrieval flow, pairing each navigation destination id
 * with a label. Each label is read from string resources through ContextSingleton when the enum is
 * first loaded, so ContextSingleton must already hold a context by then. fromResId and fromLabel
 * map an id or label back to a constant, and both fall back to InputAccount for any value they do
 * not match.
 */
package com.meituan.passport.mtui.retrieve;

import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.mtui.R;

/**
 * 导航页面类型 与 资源文件中的navGraph保持统一
 */

public enum RetrieveNavigateType {

    CheckSecurity(R.id.check_security, resolveString(R.string.passport_page_retrieve_label_check_security)),

    InputAccount(R.id.input_account, resolveString(R.string.passport_page_retrieve_label_input_account)),

    InputNewPassword(R.id.input_new_password, resolveString(R.string.passport_page_retrieve_label_input_new_password));

    @IdRes
    private int resId;

    private String label;

    RetrieveNavigateType(@IdRes int resId, String label) {
        this.resId = resId;
        this.label = label;
    }

    public static final RetrieveNavigateType fromResId(@IdRes int resId) {
        // Only the check-security and new-password ids are tested; any other id, known or not,
        // yields InputAccount.
        return resId == R.id.check_security ? CheckSecurity : (resId == R.id.input_new_password ? InputNewPassword : InputAccount);
    }

    public static final RetrieveNavigateType fromLabel(String label) {
        // Labels are compared with freshly resolved strings. TextUtils.equals accepts null, so a
        // null or unmatched label gives InputAccount.
        return TextUtils.equals(resolveString(R.string.passport_page_retrieve_label_input_new_password), label) ? InputNewPassword :
                (TextUtils.equals(resolveString(R.string.passport_page_retrieve_label_check_security), label) ? CheckSecurity : InputAccount);
    }

    private static String resolveString(@StringRes int stringRes) {
        return ContextSingleton.getContext().getResources().getString(stringRes);
    }

    public int getResId() {
        return resId;
    }

    public String getLabel() {
        return label;
    }
}
