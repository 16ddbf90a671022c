/*
 * Shows the button-style login index: a phone login button, a WeChat button and an optional
 * "other" button. The last opens OtherLoginFragment, and the chosen platform goes to
 * loginByPlatform. OAuth platforms are started on the parent fragment so that ContainerFragment
 * handles the result. A single sign-on prompt from SSOService is shown on start unless hidden by
 * the "ssoHide" argument or an earlier back press, and it is hidden on stop. newInstance returns
 * MobileIndexFragment instead when the button index is disabled, and that subclass reuses the SSO
 * handling.
 */
package com.meituan.passport.mtui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.passport.BaseFragment;
import com.meituan.passport.LoginActivity;
import com.meituan.passport.PassportUIConfig;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.service.SSOService;
import com.meituan.passport.utils.PassportSnackbarBuilder;
import com.meituan.passport.utils.StatisticsUtils;

import java.util.List;

public class IndexFragment extends BaseFragment implements View.OnClickListener {

    private SSOService ssoService; //单点登录服务
    /**
     * Once true, onStart no longer shows the prompt and back presses go straight to the parent
     * handling.
     */
    private boolean ssoHidden = false;  //单点登录只显示一次

    /**
     * "meituan" opens the account login page instead of OAuth. A null intent means the plugin
     * cannot log in with that platform, so a snackbar names it.
     */
    private void loginByPlatform(String platform) {
        if (TextUtils.equals(platform, "meituan")) {
            JumpUtils.jumpToFragment(getContext(), "AccountLoginFragment");
        } else {
            Intent intent = PassportPlugins.getInstance().getOAuthPlugin().createLoginIntent(platform);
            if (intent == null) {
                PassportSnackbarBuilder.make(getView(), getResources().getString(R.string.passport_index_wechat_error, getPlatformName(platform))).show();
            } else {
                // Request code 0 is what ContainerFragment.onActivityResult checks. With no parent
                // fragment, nothing starts.
                if (getParentFragment() != null) {
                    getParentFragment().startActivityForResult(intent, 0);
                }
            }
        }
    }

    /**
     * Returns the display name of the first OAuth item whose type matches, or "" when the list is
     * null or has no match.
     */
    private String getPlatformName(String platform) {
        List<OAuthItem> list = PassportPlugins.getInstance().getOAuthPlugin().getOAuthItems();

        if (list != null) {
            for (OAuthItem item : list) {
                if (TextUtils.equals(item.type, platform)) {
                    return item.name;
                }
            }
        }
        return "";
    }

    public static IndexFragment newInstance() {
        IndexFragment fragment;
        if (PassportUIConfig.useButtonIndex()) {
            fragment = new IndexFragment();
        } else {
            fragment = new MobileIndexFragment();
            return fragment;
        }
        return fragment;
    }

    /**
     * Overridable so MobileIndexFragment can bind only its own "other" link.
     */
    protected void bindClickListeners(View view) {
        view.findViewById(R.id.passport_button_wechat).setOnClickListener(this);
        view.findViewById(R.id.passport_button_meituan).setOnClickListener(this);
        view.findViewById(R.id.passport_button_other).setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        boolean enventConsumed = true;
        if (ssoService != null && ssoService.isShowing() && !ssoHidden) { //如果页面显示单点登录，先隐藏掉，再按返回退出
            ssoHidden = true;
            ssoService.hide();
        } else {
            StatisticsUtils.logClick(this, "b_60n15ulg", "c_0ov25mx3");
            enventConsumed = super.onBackPressed();
        }
        return enventConsumed;
    }

    protected void showOtherLogin() {
        OtherLoginFragment
                .show(getActivity())
                .setOnOtherLoginListener(new OtherLoginFragment.OnOtherLogin() {
                    @Override
                    public void onLoginSelected(String platform) {
                        loginByPlatform(platform);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.passport_button_meituan) {
            JumpUtils.jumpToFragment(getContext(), "MobileAbTestFragment");
            StatisticsUtils.logClick(this, "b_mvo0qxvb", "c_0ov25mx3");
        } else if (v.getId() == R.id.passport_button_wechat) {
            loginByPlatform("weixin");
            StatisticsUtils.logClick(this, "b_d94cijmq", "c_0ov25mx3");
        } else if (v.getId() == R.id.passport_button_other) {
            showOtherLogin();
            StatisticsUtils.logClick(this, "b_bwof82pp", "c_0ov25mx3");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ssoService = new SSOService(this);
        if (getArguments() != null && getArguments().containsKey("ssoHide")) {
            ssoHidden = getArguments().getBoolean("ssoHide");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.passport_fragment_index, container, false);
        // MobileIndexFragment overrides onCreateView, so it repeats this check itself.
        if (!PassportUIConfig.isOtherLoginEnabled()) {
            view.findViewById(R.id.passport_button_other).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (PassportUIConfig.isSsoEnabled() && !ssoHidden) {
            ssoService.show();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (ssoService != null) {
            ssoService.hide();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsUtils.logView(this, "b_aw3f5om2", "c_0ov25mx3");

        bindClickListeners(view);
        ActionBar bar = ((LoginActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.a(true);
            bar.b(R.drawable.passport_actionbar_close);
        }
    }
}
