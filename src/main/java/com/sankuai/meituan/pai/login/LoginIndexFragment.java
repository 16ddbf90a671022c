package com.sankuai.meituan.pai.login;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.passport.LoginActivity;
import com.meituan.passport.RxFragment;
import com.meituan.passport.accountmerge.z;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.di;
import com.meituan.passport.dialogs.AlertDialogFragment;
import com.meituan.passport.dialogs.ProgressDialogFragment;
import com.meituan.passport.dialogs.UserLockDialogFragment;
import com.meituan.passport.dq;
import com.meituan.passport.ji;
import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SSOInfo;
import com.sankuai.meituan.pai.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Login entry page with two buttons and an SSO popup at the bottom. The ssohidden flag decides
 * whether the popup may show again.
 */
public class LoginIndexFragment extends RxFragment implements View.OnClickListener {
    private ji loginManager;

    private AccountApi accountApi;

    private com.meituan.passport.sso.c_2 sso_popup;
    private com.meituan.passport.sso.f ssoTask;
    /**
     * Once true, startSsoLogin returns before showing the popup. It starts from the "ssoHide"
     * argument and is set by dismissSsoPopup.
     */
    private boolean ssohidden = false;
    private LoginActivity.a_2 activityCallback;

    public static LoginIndexFragment newInstance() {
        LoginIndexFragment loginIndexFragment = new LoginIndexFragment();
        return loginIndexFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginManager = ji.a(getActivity());
        accountApi = ApiService.getInstance().create(AccountApi.class);
        // newInstance sets no arguments, so getArguments() can be null here and ssohidden then
        // stays false.
        if (getArguments() != null && getArguments().containsKey("ssoHide")) {
            ssohidden = getArguments().getBoolean("ssoHide");
        }
    }



    @Override
    public void onStart() {
        super.onStart();

        // The popup is attempted on every start because onStop drops it, so a new one is built
        // each time the page becomes visible.
        if (dq.a()) {
            startSsoLogin();
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        if (ssoTask != null) {
            ssoTask.b();
        }

        // Nulled on stop so startSsoLogin creates a fresh popup. showSsoPopup's null check also
        // drops list results that arrive after this.
        if (sso_popup != null && sso_popup.isShowing()) {
            sso_popup.dismiss();
            sso_popup = null;
        }
    }

    private void startSsoLogin() {
        if (sso_popup == null) {
            sso_popup = createSsoPopup();
        }

        // Any showing popup is closed first, even when ssohidden returns just below, so a hidden
        // state never leaves one open.
        if (sso_popup.isShowing()) {
            sso_popup.dismiss();
        }

        if (ssohidden) {
            return; // 之前已经关闭，不再显示
        }

        // If the popup can show at once it does. Otherwise the list is loaded asynchronously, and
        // null or empty lists never reach showSsoPopup.
        if (sso_popup.b()) {
            sso_popup.showAtLocation(this.getView(), Gravity.BOTTOM, 0, 0);
            ssohidden = false;
        } else {
            //否则，异步拉取一波
            ssoTask = new com.meituan.passport.sso.f(getContext());
            ssoTask.a()
                    .a(rx.g.a_2.d())
                    .d(LoginIndexFragment::isNotEmpty)
                    .a(d())
                    .b(di.a(this::showSsoPopup));
        }
    }

    /**
     * Selecting an entry with a null SSOInfo is filtered out. Any other selection starts the share
     * login.
     */
    final void showSsoPopup(List ssoInfoList) {
        if (sso_popup != null) {
            sso_popup.a(ssoInfoList);
            sso_popup.update();
            sso_popup.a().a(rx.g.a_2.d()).d(LoginIndexFragment::hasSsoInfo).b(di.a(this::performSsoLogin));
            sso_popup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
            ssohidden = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_index_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindButtons(view);
        // Assumes the host activity is a LoginActivity; any other host throws ClassCastException
        // here.
        android.support.v7.a.a_2 appcombat = ((LoginActivity) getActivity()).b();
        if (appcombat != null) {
            getActivity().setTitle(dq.h());
            appcombat.a(true);
            appcombat.b(R.drawable.passport_actionbar_close);
        }
    }

    protected void bindButtons(View view) {
        final View weixinview = view.findViewById(R.id.passport_button_wechat);
        // The WeChat button is always hidden and gets no listener; only the two other buttons
        // respond in onClick.
        weixinview.setVisibility(View.GONE);
        view.findViewById(R.id.passport_button_meituan).setOnClickListener(this);
        view.findViewById(R.id.passport_button_other).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.passport_button_meituan) {
            LoginContainerFragment.showPage("LoginInputMobileFragment", null, getParentFragment());
        } else if (view.getId() == R.id.passport_button_other) {
            openAccountLogin();
        }
    }

    protected void openAccountLogin() {
        Bundle bundle = new Bundle();
        // The receiving page must read this exact key spelling.
        bundle.putBoolean("has_phoneNume", true);
        LoginContainerFragment.showPage("AccountLoginFragment", bundle, getParentFragment());
    }

    private com.meituan.passport.sso.c_2 createSsoPopup() {
        return new com.meituan.passport.sso.c_2(getContext());
    }

    /**
     * The progress dialog shown here is closed by SsoLoginCallback in d_(), on success and on
     * error, but only while the fragment is still added.
     */
    public void startShareLogin(SSOInfo info) {
        ProgressDialogFragment.a(getFragmentManager());
        com.meituan.passport.b.g.a(new SsoLoginCallback(this, info)).a();
    }

    /**
     * Static and holding only a WeakReference, so a pending request does not keep the fragment
     * alive. Every callback checks isAdded before touching the UI.
     */
    static class SsoLoginCallback implements com.meituan.passport.b.g.a_2<User> {
        private WeakReference<android.support.v4.app.Fragment> activityRef;
        private SSOInfo ssoInfo;

        public SsoLoginCallback(android.support.v4.app.Fragment fragment, SSOInfo info) {
            activityRef = new WeakReference(fragment);
            ssoInfo = info;
        }

        @Override
        public rx.d_2 a() {
            AccountApi api = ApiService.getInstance().create(AccountApi.class);
            android.support.v4.app.Fragment fragment = activityRef.get();
            if (fragment != null && fragment.isAdded()) {
                return di.a((uuid, yodaInfo) -> shareLogin(api, uuid, yodaInfo))
                        .g(throwable -> createLockDialog(fragment, throwable));
            }
            // No request is built once the fragment is gone or no longer added.
            return null;
        }

        final rx.d_2 shareLogin(AccountApi api, String uuid, String yodaInfo) {
            return api.shareLogin(ssoInfo.token, uuid, yodaInfo);
        }

        private rx.d_2 createLockDialog(android.support.v4.app.Fragment fragment, Throwable throwable) {
            return UserLockDialogFragment.a(throwable, ssoInfo.username, fragment.getActivity());
        }

        @Override
        public void d_() {
            android.support.v4.app.Fragment fragment = activityRef.get();
            if (fragment != null && fragment.isAdded()) {
                ProgressDialogFragment.b(fragment.getFragmentManager());
            }
        }

        @Override
        public void a(User data) {
            android.support.v4.app.Fragment fragment = activityRef.get();
            if (fragment != null && fragment.isAdded()) {
                ProgressDialogFragment.b(fragment.getFragmentManager());
                z.a(data, fragment.getActivity(), 300);
            }
        }

        @Override
        public void a(Throwable throwable) {
            android.support.v4.app.Fragment fragment = activityRef.get();
            if (fragment != null && fragment.isAdded()) {
                ProgressDialogFragment.b(fragment.getFragmentManager());
                // Errors of this type show their own message; every other error shows the generic
                // SSO error string.
                if (throwable instanceof com.meituan.passport.c.a_2) {
                    showTipsDialog(throwable.getMessage(), fragment.getActivity().getSupportFragmentManager());
                } else {
                    showTipsDialog(fragment.getString(R.string.passport_tips_io_sso_error), fragment.getActivity().getSupportFragmentManager());
                }
            }
        }

        private void showTipsDialog(String msg, android.support.v4.app.FragmentManager fragmentManager) {
            AlertDialogFragment.SimpleTipsWithKnownButton.a(msg).show(fragmentManager, "tips");
        }

    }


    /**
     * Created once and cached, so every call returns the same callback instance.
     */
    public LoginActivity.a_2 getActivityCallback() {
        if (activityCallback == null) {
            activityCallback = this::dismissSsoPopup;
        }
        return activityCallback;
    }

    /**
     * Returns true only when it actually closed a visible popup. It then sets ssohidden, so the
     * popup is not shown again on the next start. It returns false while the fragment is removing,
     * hidden or detached.
     */
    final boolean dismissSsoPopup() {
        if (isRemoving() || isHidden() || isDetached()) {
            return false;
        }
        if (sso_popup != null && sso_popup.isShowing() && !ssohidden) {
            ssohidden = true;
            sso_popup.dismiss();
            return true;
        }
        return false;
    }

    private static Boolean isNotEmpty(List list) {
        return list != null && list.size() > 0;
    }

    static Boolean hasSsoInfo(SSOInfo info) {
        return info != null;
    }

    private void performSsoLogin(SSOInfo info) {
        startShareLogin(info);
    }
}
