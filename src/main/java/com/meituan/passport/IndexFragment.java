/*
 * Shows the login entry page inside ContainerFragment. Its buttons lead either to another
 * container page through ContainerFragment.switchFragment or to an OAuth activity started from the
 * parent fragment. When SSO is enabled, onStart loads saved accounts off the main thread and shows
 * them in a bottom popup. Picking an account sends a share-login request whose callbacks reach the
 * fragment only through a WeakReference. The popup is dismissed in onStop, and a back handler lets
 * the first back press close a visible popup.
 */
package com.meituan.passport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meituan.passport.accountmerge.AccountMergeUtils;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.config.RestConfig;
import com.meituan.passport.dialogs.AlertDialogFragment;
import com.meituan.passport.dialogs.ProgressDialogFragment;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.pojo.User;
import com.meituan.passport.request.RequestBuilder;
import com.meituan.passport.sso.SSOInfo;
import com.meituan.passport.sso.SsoInfoLoader;
import com.meituan.passport.sso.SSOPopupWindow;
import com.meituan.passport.utils.ObservableUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IndexFragment extends RxFragment implements View.OnClickListener {

    //ssoPopup是否隐藏了
    private boolean ssoHidden = false;
    /**
     * Kept so onStop can cancel a load that is still running.
     */
    private SsoInfoLoader ssoTask;
    private SSOPopupWindow ssoPopup;
    private PassportContext ssoLauncher;
    private AccountApi accountApi;
    /**
     * Held strongly here because ContainerFragment keeps only a WeakReference to it.
     */
    private LoginActivity.BackPressHandler loginCallback;

    public static IndexFragment newInstance() {
        // Mobile login enabled yields a plain IndexFragment; otherwise this returns the
        // MobileIndexFragment variant.
        return ConfigUtils.isMobileLoginEnabled() ? new IndexFragment() : new MobileIndexFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ssoLauncher = PassportContext.getInstance(getActivity());
        accountApi = ApiService.getInstance().create(AccountApi.class);
        // ContainerFragment passes ssoHide true when returning here by back press, so the popup is
        // not shown again automatically.
        if (getArguments() != null && getArguments().containsKey("ssoHide")) {
            ssoHidden = getArguments().getBoolean("ssoHide");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ConfigUtils.isSsoEnabled()) {
            showSsoPopupIfNeeded();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (ssoTask != null) {
            ssoTask.cancel();
        }
        // Only a showing popup is dropped, and the next onStart then builds a new one; a popup
        // that was not showing is reused.
        if (ssoPopup != null && ssoPopup.isShowing()) {
            ssoPopup.dismiss();
            this.ssoPopup = null;
        }
    }

    private void showSsoPopupIfNeeded() {
        if (ssoPopup == null) {
            ssoPopup = createSsoPopup();
        }
        // A popup that is still showing is closed before it is shown again.
        if (ssoPopup.isShowing()) {
            ssoPopup.dismiss();
        }
        if (!ssoHidden) {
            // A popup that already has accounts is shown at once; otherwise it appears only after
            // the loader emits a non-empty list.
            if (ssoPopup.isLoaded()) {
                ssoPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                ssoHidden = false;
            } else {
                //异步获取sso信息，获取到后再显示窗口。
                ssoTask = new SsoInfoLoader(getContext());
                // Loads on the io scheduler and delivers on the main thread. Null or empty lists
                // are filtered out, so no popup appears when there are no accounts.
                ssoTask.load()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(IndexFragment::hasItems)
                        .compose(this.<List<SSOInfo>>lifecycleTransformer())
                        .subscribe(ObservableUtils.actionSubscriber(this::showSsoPopup));
            }
        }
    }


    private void showSsoPopup(List<SSOInfo> ssoInfos) {
        if (ssoPopup != null) {
            ssoPopup.setAccounts(ssoInfos);
            ssoPopup.update();
            // Subscribes to the popup's result stream. Null selections are dropped, and any other
            // selected account starts a share login.
            ssoPopup.getResultObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(IndexFragment::isValidInfo)
                    .subscribe(ObservableUtils.actionSubscriber(this::loginWithSso));
            ssoPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
            ssoHidden = false;
        }
    }


    private void loginWithSso(SSOInfo ssoInfo) {
        performShareLogin(ssoInfo);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_fragment_index, container, false);
        // With other login disabled, the button is hidden, so its click branch in onClick cannot
        // be reached.
        if (!ConfigUtils.isOtherLoginEnabled()) {
            view.findViewById(R.id.passport_button_other).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindClickListeners(view);
        android.support.v7.app.ActionBar supportActionBar = ((LoginActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            getActivity().setTitle(ConfigUtils.getIndexTitle());
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_close);
        }
    }

    protected void bindClickListeners(View view) {
        view.findViewById(R.id.passport_button_wechat).setOnClickListener(this);
        view.findViewById(R.id.passport_button_meituan).setOnClickListener(this);
        view.findViewById(R.id.passport_button_other).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.passport_button_meituan) {
            ContainerFragment.switchFragment("InputMobileFragment", null, getParentFragment());
        } else if (v.getId() == R.id.passport_button_wechat) {
            // The WeChat button uses the OAuth type "weixin"; the other-login dialog passes its
            // own type strings to the same method.
            handleOAuthLogin("weixin");
        } else if (v.getId() == R.id.passport_button_other) {
            openOtherLogin();
        }
    }

    protected void openOtherLogin() {
        OtherLoginFragment.show(getActivity())
                .setLoginListener(this::handleOAuthLoginSwitch);
    }

    private void handleOAuthLoginSwitch(String type) {
        handleOAuthLogin(type);
    }

    private void handleOAuthLogin(String type) {
        // The meituan type opens account login with has_phoneNume true, so a back press from there
        // returns to this page rather than to phone input.
        if (TextUtils.equals(type, "meituan")) {
            Bundle args = new Bundle();
            args.putBoolean("has_phoneNume", true);
            ContainerFragment.switchFragment("AccountLoginFragment", args, getParentFragment());
        } else {
            Intent intent = RestConfig.getInstance().getOAuthCenter().getAuthIntent(type);
            // If there is no intent for the type, a toast names the item, or shows an empty name
            // if getOAuthItemName finds none.
            if (intent == null) {
                Toast.makeText(
                        getContext(),
                        getResources().getString(R.string.passport_index_wechat_error, getOAuthItemName(type)),
                        Toast.LENGTH_SHORT).show();
            } else if (getParentFragment() != null) {
                // Started from the parent with request code 0 so that
                // ContainerFragment.onActivityResult receives the result. With no parent, nothing
                // is started.
                getParentFragment().startActivityForResult(intent, 0);
            }
        }
    }

    private static Boolean hasItems(List list) {
        return list != null && list.size() > 0;
    }


    static Boolean isValidInfo(SSOInfo info) {
        return info != null;
    }


    //new sso window
    private SSOPopupWindow createSsoPopup() {
        return new SSOPopupWindow(getContext());
    }


    public void performShareLogin(SSOInfo info) {
        RequestBuilder.create(new ShareLoginCallback(this, info)).execute();
    }

    private String getOAuthItemName(String type) {
        // Returns the name of the first item whose type matches, or an empty string when the list
        // is null or has no match.
        List<OAuthItem> items = RestConfig.getInstance().getOAuthCenter().getOAuthItems();
        if (items != null) {
            for (OAuthItem item : items) {
                if (TextUtils.equals(item.type, type)) {
                    return item.name;
                }
            }
        }
        return "";
    }


    public LoginActivity.BackPressHandler getLoginCallback() {
        if (this.loginCallback == null) {
            loginCallback = this::dismissPopupIfShowing;
        }
        return this.loginCallback;
    }


    /**
     * Returns true only when the fragment is active and a popup is showing and not marked hidden.
     * It then dismisses the popup and sets ssoHidden, so a second back press returns false and
     * ContainerFragment reports it unconsumed.
     */
    final boolean dismissPopupIfShowing() {
        boolean dismissed = true;
        if (isRemoving() || isHidden() || isDetached()) {
            dismissed = false;
        } else if (ssoPopup != null && ssoPopup.isShowing() && !ssoHidden) {
            ssoHidden = true;
            ssoPopup.dismiss();
        } else {
            dismissed = false;
        }
        return dismissed;
    }

    /**
     * Static and holding the fragment only weakly, so each callback first checks that the fragment
     * is still present and added before touching its UI.
     */
    private static class ShareLoginCallback implements RequestBuilder.RequestCallback<User> {
        private WeakReference<Fragment> fragmentRef;
        private SSOInfo info;


        public ShareLoginCallback(Fragment fragment, SSOInfo info) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.info = info;
        }

        @Override
        public Observable<User> createLoginObservable() {
            AccountApi accountApi = ApiService.getInstance().create(AccountApi.class);
            Fragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                // A fragment that is gone or not added yields a null observable instead of a
                // request.
                return null;
            }
            return ObservableUtils.observeWithDeviceIds((uuid, fingerprint) -> shareLogin(accountApi, uuid, fingerprint))
                    .onErrorResumeNext(throwable -> showUserLockDialog(fragment, throwable));
        }

        final Observable<User> shareLogin(AccountApi accountApi, String uuid, String fingerprint) {
            return accountApi.shareLogin(info.token, uuid, fingerprint);
        }

        private Observable<User> showUserLockDialog(Fragment fragment, Throwable throwable) {
            return new UserLockErrorResumeHandler(fragment.getActivity(), info.username).handleError(throwable);
        }


        @Override
        public void onLoginStart() {
            Fragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                ProgressDialogFragment.show(fragment.getFragmentManager(), R.string.passport_login_loading);
            }
        }

        @Override
        public void onLoginSuccess(User user) {
            Fragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                ProgressDialogFragment.dismiss(fragment.getFragmentManager());
                AccountMergeUtils.login(user, fragment.getActivity(), 300);
            }
        }

        @Override
        public void onLoginError(Throwable throwable) {
            Fragment fragment = fragmentRef.get();

            if (fragment != null && fragment.isAdded()) {
                ProgressDialogFragment.dismiss(fragment.getFragmentManager());
                // An ApiException's message is shown as is; any other error shows the generic SSO
                // error string. Either way the tip goes through the activity's support fragment
                // manager under the tag "tips".
                if (throwable instanceof ApiException) {
                    showErrorTips(throwable.getMessage(), fragment.getActivity().getSupportFragmentManager());
                } else {
                    showErrorTips(fragment.getString(R.string.passport_tips_io_sso_error), fragment.getActivity().getSupportFragmentManager());
                }
            }
        }

        private void showErrorTips(String message, FragmentManager fragmentManager) {
            AlertDialogFragment.SimpleTipsWithKnownButton.newInstance(message).show(fragmentManager, "tips");
        }
    }

}
