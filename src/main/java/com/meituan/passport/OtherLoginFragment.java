/*
 * Dialog listing alternative login providers. Tapping one sends a fixed type string ("tencent",
 * "sina", "weixin" or "meituan") to the listener set through setLoginListener, then dismisses the
 * dialog. Taps made before a listener is set only dismiss. When login AB testing is on, the WeChat
 * row and its divider are hidden.
 */
package com.meituan.passport;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OtherLoginFragment extends RxDialogFragment implements View.OnClickListener {
    private LoginTypeListener loginListener;

    /**
     * Adds the dialog under its class name as tag, allowing state loss, and returns it so the
     * caller can attach a listener.
     */
    public static OtherLoginFragment show(FragmentActivity activity) {
        OtherLoginFragment fragment = new OtherLoginFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, fragment.getClass().getName()).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.PassportAccountMerge);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_login_other, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // True hides the WeChat row and its divider; false shows them.
        boolean showMeituan = ConfigUtils.isLoginABTestEnabled();
        view.findViewById(R.id.passport_other_login_weixin).setVisibility(showMeituan ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.passport_other_login_weixin_divider).setVisibility(showMeituan ? View.GONE : View.VISIBLE);
        bindLoginOptions(view);
    }

    private void bindLoginOptions(View container) {
        container.findViewById(R.id.passport_other_login_weixin).setOnClickListener(this);
        container.findViewById(R.id.passport_other_login_qq).setOnClickListener(this);
        container.findViewById(R.id.passport_other_login_cancel).setOnClickListener(this);
        container.findViewById(R.id.passport_other_login_weibo).setOnClickListener(this);
        container.findViewById(R.id.passport_other_login_account).setOnClickListener(this);
        container.findViewById(R.id.passport_relativelayout).setOnClickListener(this);
        container.findViewById(R.id.passport_other_login_black).setOnClickListener(this);
    }

    /**
     * Cancel, the root layout and any id not matched here fall through to dismiss without
     * reporting anything.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.passport_other_login_qq) {
            if (null != loginListener) {
                loginListener.onLoginTypeSelected("tencent");
            }
        } else if (v.getId() == R.id.passport_other_login_weibo) {
            if (null != loginListener) {
                loginListener.onLoginTypeSelected("sina");
            }
        } else if (v.getId() == R.id.passport_other_login_weixin) {
            if (null != loginListener) {
                loginListener.onLoginTypeSelected("weixin");
            }
        } else if (v.getId() == R.id.passport_other_login_account) {
            if (null != loginListener) {
                loginListener.onLoginTypeSelected("meituan");
            }
        } else if (v.getId() == R.id.passport_other_login_black) {
            // A tap on this view is consumed and the dialog stays open.
            return;
        }
        this.dismissAllowingStateLoss();
    }

    /**
     * The listener may be replaced at any time; only the current one receives later taps.
     */
    public void setLoginListener(LoginTypeListener loginListener1) {
        loginListener = loginListener1;
    }

    interface LoginTypeListener {
        void onLoginTypeSelected(String type);
    }
}
