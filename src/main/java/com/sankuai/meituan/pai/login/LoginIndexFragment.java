/*
 * Shows the login start screen and, when SSO is enabled, a bottom popup that offers single-sign-on
 * accounts. Two buttons open the mobile-number or account login page through the parent container.
 * In onStart the popup is either shown at once with accounts it already holds, or filled after an
 * asynchronous lookup. Picking an account runs a share-login request through a static callback.
 * The ssohidden flag links startSsoLogin, showSsoPopup and dismissSsoPopup: once set, the popup
 * stays hidden on later starts. onStop cancels the lookup and closes the popup.
 */
package com.sankuai.meituan.pai.login;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.passport.LoginActivity;
import com.meituan.passport.RxFragment;
import com.meituan.passport.ConfigUtils;
import com.meituan.passport.accountmerge.AccountMergeUtils;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.dialogs.AlertDialogFragment;
import com.meituan.passport.dialogs.ProgressDialogFragment;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
import com.meituan.passport.request.RequestBuilder;
import com.meituan.passport.sso.SSOPopupWindow;
import com.meituan.passport.sso.SsoInfoLoader;
import com.meituan.passport.utils.ObservableUtils;
import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SSOInfo;
import com.sankuai.meituan.pai.R;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class LoginIndexFragment extends RxFragment implements View.OnClickListener {

    private AccountApi accountApi;

    /**
     * Created lazily by startSsoLogin and reused across starts; onStop drops it only when it was
     * showing.
     */
    private SSOPopupWindow sso_popup;
    private SsoInfoLoader ssoTask;
    /**
     * True when the "ssoHide" argument asks for it or a back press closed the popup; it stops
     * startSsoLogin from showing the popup again. Each time the popup is shown it is reset to
     * false.
     */
    private boolean ssohidden = false;
    /**
     * Built on first request and then reused, so each getActivityCallback call returns the same
     * handler.
     */
    private LoginActivity.BackPressHandler activityCallback;

    public static LoginIndexFragment newInstance() {
        return new LoginIndexFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountApi = ApiService.getInstance().create(AccountApi.class);
        // newInstance sets no arguments, so getArguments() can be null here.
        if (getArguments() != null && getArguments().containsKey("ssoHide")) {
            ssohidden = getArguments().getBoolean("ssoHide");
        }
    }



    @Override
    public void onStart() {
        super.onStart();

        if (ConfigUtils.isSsoEnabled()) {
            startSsoLogin();
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // The loader is asked to cancel so a lookup started in onStart does not carry on after the
        // fragment stops.
        if (ssoTask != null) {
            ssoTask.cancel();
        }

        if (sso_popup != null && sso_popup.isShowing()) {
            sso_popup.dismiss();
            sso_popup = null;
        }
    }

    private void startSsoLogin() {
        if (sso_popup == null) {
            sso_popup = createSsoPopup();
        }

        // A popup left showing is closed first, so it is not left open when ssohidden makes this
        // method return early.
        if (sso_popup.isShowing()) {
            sso_popup.dismiss();
        }

        if (ssohidden) {
            return; // 之前已经关闭，不再显示
        }

        // Accounts already loaded into the popup are shown directly, with no new lookup.
        if (sso_popup.isLoaded()) {
            sso_popup.showAtLocation(this.getView(), Gravity.BOTTOM, 0, 0);
            ssohidden = false;
        } else {
            //否则，异步拉取一波
            ssoTask = new SsoInfoLoader(getContext());
            // The lookup runs on an IO thread and is observed on the main thread because
            // showSsoPopup touches views. Null or empty lists are filtered out so no empty popup
            // appears, and lifecycleTransformer ties the subscription to this fragment's
            // lifecycle.
            ssoTask.load()
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .filter(LoginIndexFragment::isNotEmpty)
                    .compose(this.<List<SSOInfo>>lifecycleTransformer())
                    .subscribe(ObservableUtils.actionSubscriber(this::showSsoPopup));
        }
    }

    /**
     * Fills the popup with the loaded accounts and shows it at the bottom. Null selections are
     * dropped by hasSsoInfo, and a chosen account goes on to performSsoLogin.
     */
    final void showSsoPopup(List ssoInfoList) {
        if (sso_popup != null) {
            sso_popup.setAccounts(ssoInfoList);
            sso_popup.update();
            sso_popup.getResultObservable().filter(LoginIndexFragment::hasSsoInfo).subscribe(ObservableUtils.actionSubscriber(this::performSsoLogin));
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
        // The host activity must be a LoginActivity; any other host makes this cast throw
        // ClassCastException.
        android.support.v7.app.ActionBar appcombat = ((LoginActivity) getActivity()).getSupportActionBar();
        if (appcombat != null) {
            getActivity().setTitle(ConfigUtils.getIndexTitle());
            appcombat.setDisplayHomeAsUpEnabled(true);
            appcombat.setHomeAsUpIndicator(R.drawable.passport_actionbar_close);
        }
    }

    protected void bindButtons(View view) {
        final View weixinview = view.findViewById(R.id.passport_button_wechat);
        // The WeChat button is hidden and gets no listener; only the two remaining buttons are
        // wired to onClick.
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
        // The next page receives has_phoneNume set to true in its arguments.
        bundle.putBoolean("has_phoneNume", true);
        LoginContainerFragment.showPage("AccountLoginFragment", bundle, getParentFragment());
    }

    private SSOPopupWindow createSsoPopup() {
        return new SSOPopupWindow(getContext());
    }

    public void startShareLogin(SSOInfo info) {
        // This progress dialog is dismissed by SsoLoginCallback in onLoginStart, onLoginSuccess or
        // onLoginError.
        ProgressDialogFragment.show(getFragmentManager(), R.string.passport_login_loading);
        RequestBuilder.create(new SsoLoginCallback(this, info)).execute();
    }

    /**
     * Static, and holds the fragment only through a WeakReference, so a pending request keeps no
     * strong reference to it. Each callback first checks that the fragment still exists and is
     * added.
     */
    static class SsoLoginCallback implements RequestBuilder.RequestCallback<User> {
        private WeakReference<android.support.v4.app.Fragment> activityRef;
        private SSOInfo ssoInfo;

        public SsoLoginCallback(android.support.v4.app.Fragment fragment, SSOInfo info) {
            activityRef = new WeakReference(fragment);
            ssoInfo = info;
        }

        @Override
        public Observable<User> createLoginObservable() {
            AccountApi api = ApiService.getInstance().create(AccountApi.class);
            android.support.v4.app.Fragment fragment = activityRef.get();
            // When the fragment is gone or detached, no observable is built and null is returned.
            if (fragment != null && fragment.isAdded()) {
                // observeWithDeviceIds supplies the uuid and yoda info for the share-login call.
                // Any error is routed through UserLockErrorResumeHandler with the account's
                // username.
                return ObservableUtils.observeWithDeviceIds((uuid, yodaInfo) -> shareLogin(api, uuid, yodaInfo))
                        .onErrorResumeNext(throwable -> createLockDialog(fragment, throwable));
            }
            return null;
        }

        final Observable<User> shareLogin(AccountApi api, String uuid, String yodaInfo) {
            return api.shareLogin(ssoInfo.token, uuid, yodaInfo);
        }

        private Observable<User> createLockDialog(android.support.v4.app.Fragment fragment, Throwable throwable) {
            return new UserLockErrorResumeHandler(fragment.getActivity(), ssoInfo.username).handleError(throwable);
        }

        @Override
        public void onLoginStart() {
            android.support.v4.app.Fragment fragment = activityRef.get();
            if (fragment != null && fragment.isAdded()) {
                ProgressDialogFragment.dismiss(fragment.getFragmentManager());
            }
        }

        @Override
        public void onLoginSuccess(User data) {
            android.support.v4.app.Fragment fragment = activityRef.get();
            if (fragment != null && fragment.isAdded()) {
                ProgressDialogFragment.dismiss(fragment.getFragmentManager());
                AccountMergeUtils.login(data, fragment.getActivity(), 300);
            }
        }

        @Override
        public void onLoginError(Throwable throwable) {
            android.support.v4.app.Fragment fragment = activityRef.get();
            if (fragment != null && fragment.isAdded()) {
                ProgressDialogFragment.dismiss(fragment.getFragmentManager());
                // An ApiException's own message is shown to the user; any other failure shows the
                // generic SSO error string.
                if (throwable instanceof ApiException) {
                    showTipsDialog(throwable.getMessage(), fragment.getActivity().getSupportFragmentManager());
                } else {
                    showTipsDialog(fragment.getString(R.string.passport_tips_io_sso_error), fragment.getActivity().getSupportFragmentManager());
                }
            }
        }

        private void showTipsDialog(String msg, android.support.v4.app.FragmentManager fragmentManager) {
            AlertDialogFragment.SimpleTipsWithKnownButton.newInstance(msg).show(fragmentManager, "tips");
        }

    }


    public LoginActivity.BackPressHandler getActivityCallback() {
        if (activityCallback == null) {
            activityCallback = this::dismissSsoPopup;
        }
        return activityCallback;
    }

    /**
     * Returns true only when it actually closed a visible popup. It returns false if the fragment
     * is being removed, is hidden or detached, or the popup is absent, not showing or already
     * flagged hidden. Setting ssohidden keeps the popup from reappearing in the next onStart.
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

    /**
     * Returns a boxed Boolean so it can serve as the Rx filter predicate.
     */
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
