/*
 * Elder-mode variant of the dynamic-code login screen: it uses its own layout, turns SMS status
 * codes into its own hint messages and colors, and recolors status text. showSmsStatus picks a tip
 * and color, then showTip either hides the hint or shows the text. The three callback overrides
 * call the superclass first, then adjust only text or color.
 */
package com.meituan.passport.login.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.meituan.passport.PassportResources;
import com.meituan.passport.utils.Utils;
import com.sankuai.common.utils.ColorUtils;

/**
 * 长辈版动态码登录
 */
public class ElderDynamicAccountLoginFragment extends DynamicAccountLoginFragment {

    @Override
    protected int getLayoutId() {
        return PassportResources.layout.passport_fragment_elder_dynamiclogin;
    }

    @Override
    protected void showSmsStatus(int status, int errorCode) {
        // Guard is needed because showTip returns quietly on null, but the setTextColor calls that
        // follow it are unguarded.
        if (errorHintView == null) {
            return;
        }
        switch (status) {
            case 0:
                // Case 0 and the default branch behave the same: login type 3 shows the auto
                // sign-up tip in gray, and any other type hides the hint through an empty tip.
                if (loginConfig.type == 3) {
                    showTip(getString(PassportResources.string.passport_auto_sign_up_tips));
                    errorHintView.setTextColor(Utils.getColor(getContext(), PassportResources.color.passport_black3));
                } else {
                    showTip("");
                }
                break;
            case 1:
                showTip(getString(PassportResources.string.passport_elder_sms_send_too_frequently));
                errorHintView.setTextColor(ColorUtils.parseColor("#FF2D19", Color.BLACK));
                break;
            case 2:
                // Error code 121008 picks the wrong-code message; any other code under status 2
                // shows the timeout message.
                showTip(errorCode == 121008
                        ? getString(PassportResources.string.passport_sms_code_error) : getString(PassportResources.string.passport_sms_code_timeout));
                errorHintView.setTextColor(ColorUtils.parseColor("#FF2D19", Color.BLACK));
                break;
            default:
                if (loginConfig.type == 3) {
                    showTip(getString(PassportResources.string.passport_auto_sign_up_tips));
                    errorHintView.setTextColor(Utils.getColor(getContext(), PassportResources.color.passport_black3));
                } else {
                    showTip("");
                }
        }
    }

    /**
     * 长辈版动态码登录展示手机号
     */
    @Override
    protected void onSmsCodeSent(int receiverCount) {
        super.onSmsCodeSent(receiverCount);
        // Because super runs first, this phone-number text replaces the tip it set, but only when
        // receiverCount is 21 and the login type is not 32.
        if (receiverCount == 21 && getLoginType() != 32) {
            smsTipView.setText(getContext().getResources().getString(PassportResources.string.passport_elder_sms_will_send_to_mobile, getMobile()));
        }
    }

    @Override
    protected void onErrorHintChanged(int status, int errorCode) {
        super.onErrorHintChanged(status, errorCode);
        // Only status 14 gets this gray, and only while the fragment is attached.
        if (isAdded() && statusView != null && status == 14) {
            this.statusView.setTextColor(ColorUtils.parseColor("#FF767676", Color.BLACK));
        }
    }

    @Override
    protected void onHintStateChanged(int status) {
        super.onHintStateChanged(status);
        if (isAdded() && statusView != null) {
            this.statusView.setTextColor(ColorUtils.parseColor("#4d4d4d", Color.BLACK));
        }
    }

    private void showTip(String tip) {
        if (errorHintView == null) {
            return;
        }
        // Null or empty hides the view with GONE, so no blank space is left.
        if (TextUtils.isEmpty(tip)) {
            errorHintView.setVisibility(View.GONE);
        } else {
            errorHintView.setVisibility(View.VISIBLE);
            errorHintView.setText(tip);
        }
    }
}
