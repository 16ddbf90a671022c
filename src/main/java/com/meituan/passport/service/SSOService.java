/*
 * Drives the SSO account picker for a host fragment. show loads the available SSO accounts on the
 * io scheduler and displays them in a dialog tagged "sso", reusing an existing dialog with that
 * tag. The account the user picks is logged in through the SSO login service that the constructor
 * sets up. The fragment is held weakly, and so is this object inside the load callback; each step
 * first checks that the fragment still exists and is added. dismiss cancels a pending load and
 * closes the dialog.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;

import com.meituan.passport.ControlerInstance;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.SSOLoginParams;
import com.meituan.passport.sso.SSODialogFragment;
import com.meituan.passport.sso.SSOInfo;
import com.meituan.passport.sso.SsoInfoLoader;
import com.meituan.passport.successcallback.SSOLoginSuccessCallback;
import com.meituan.passport.utils.ObservableUtils;
import com.meituan.passport.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * sso业务抽离，封装
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SSOService {

    /**
     * Held weakly; every entry point returns early if it has been cleared or the fragment is not
     * added.
     */
    private WeakReference<Fragment> fragmentRef;
    /**
     * Set in show, either found by tag or newly created; dismiss clears it only when it was
     * showing.
     */
    private SSODialogFragment dialogFragment;
    /**
     * Kept so that dismiss can cancel a load that is still running.
     */
    private SsoInfoLoader serviceOperator;
    private INetWorkService<SSOLoginParams, User> loginService;

    /**
     * The service is fetched from ControlerInstance and bound to this fragment once, with
     * SSOLoginSuccessCallback receiving the logged-in User; each later login only replaces its
     * params.
     */
    public SSOService(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
        loginService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_SSO_LOGIN);
        loginService.setFragment(fragment);
        loginService.setSuccessCallbacks(new SSOLoginSuccessCallback(fragment));
    }

    private void showSsoDialog(List<SSOInfo> ssoInfoList) {
        Fragment fragment = fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        // The dialog is filled and shown only when it exists and is not already added, so a second
        // load result cannot add it twice; null picks are filtered, so only a real selection
        // starts a login.
        if (dialogFragment != null && !dialogFragment.isAdded()) {
            dialogFragment.setSsoList(ssoInfoList);
            dialogFragment.startEnterAnimation()
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(ssoInfo -> ssoInfo != null)
                    .subscribe(ObservableUtils.actionSubscriber((Action1<SSOInfo>) ssoInfo ->
                            this.loginWithSso(ssoInfo)));
            Utils.hideSoftInput(fragment);
            dialogFragment.show(fragment.getFragmentManager(), "sso");
        }
    }

    final void loginWithSso(SSOInfo selectSsoInfo) {
        Fragment fragment = fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        // New params are set on the shared service before each start, so the login uses the
        // account just picked.
        loginService.setParams(new SSOLoginParams(selectSsoInfo.token, selectSsoInfo.username));
        loginService.start();
    }

    private boolean isDialogShowing() {
        return dialogFragment != null && dialogFragment.isAdded();
    }

    private SSODialogFragment createDialog() {
        SSODialogFragment result = new SSODialogFragment();
        return result;
    }

    public void show() {
        Fragment fragment = fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        // Looks for a dialog already held by the fragment manager under the tag that showSsoDialog
        // uses, so it is reused instead of a second one being created.
        Fragment target = fragment.getFragmentManager().findFragmentByTag("sso");
        if (target instanceof SSODialogFragment) {
            dialogFragment = (SSODialogFragment) target;
        }
        if (dialogFragment == null) {
            dialogFragment = createDialog();
        }

        Utils.hideSoftInput(fragment);

        // If the dialog is not added, the account list is loaded and only a non-empty list is
        // shown on the main thread; if it is already added, loading is skipped and the code
        // listens for the user's pick from the visible dialog.
        if (!dialogFragment.isAdded()) {
            serviceOperator = new SsoInfoLoader(fragment.getContext());
            serviceOperator.load()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(ssoInfos -> ssoInfos != null && ssoInfos.size() > 0)
                    .subscribe(ObservableUtils.actionSubscriber(new ShowPopupWindowAction(SSOService.this)));
        } else {
            dialogFragment.startEnterAnimation()
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(ssoInfo -> ssoInfo != null)
                    .subscribe(ObservableUtils.actionSubscriber((Action1<SSOInfo>) ssoInfo -> SSOService.this.loginWithSso(ssoInfo)));
        }
    }

    /**
     * dialogFragment is nulled only when it was showing, so a dialog that was created but never
     * shown is reused by the next show.
     */
    public void dismiss() {
        if (serviceOperator != null) {
            serviceOperator.cancel();
        }
        if (isDialogShowing()) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
    }

    /**
     * Raw Action1 that casts the loaded value to List<SSOInfo>; it holds the service weakly, and
     * the list is dropped if the service has been collected.
     */
    private static class ShowPopupWindowAction implements Action1 {

        private WeakReference<SSOService> serviceRef;

        private ShowPopupWindowAction(SSOService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        public void showDialog(List<SSOInfo> ssoInfoList) {
            SSOService service = serviceRef.get();
            if (service != null) {
                service.showSsoDialog(ssoInfoList);
            }
        }

        @Override
        public void call(Object infos) {
            showDialog((List<SSOInfo>) infos);
        }
    }

}
