/*
 * Hosts the login pages as child fragments and swaps them by name through switchFragment. That
 * method records the current page name and its arguments in the container's own arguments Bundle,
 * so the page can be rebuilt in onViewCreated and checked on back press. The container registers a
 * back handler with LoginActivity. On an account login page that handler steps back to phone input
 * or to the index page; on the index page it defers to the IndexFragment handler. It also receives
 * the result of OAuth activities started by child pages with request code 0 and runs the account
 * connect request.
 */
package com.meituan.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.meituan.passport.accountmerge.AccountMergeUtils;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.config.RestConfig;
import com.meituan.passport.dialogs.ProgressDialogFragment;
import com.meituan.passport.handler.login.AccountLoginCallback;
import com.meituan.passport.handler.login.ErrorCallback;
import com.meituan.passport.handler.resume.BindPhoneErrorResumeHandler;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmErrorResumeHandler;
import com.meituan.passport.mobileLogin.AccountLoginFragment;
import com.meituan.passport.mobileLogin.DynamicAccountLoginFragment;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.User;
import com.meituan.passport.request.RequestBuilder;
import com.meituan.passport.utils.ObservableUtils;

import java.lang.ref.WeakReference;

import rx.Observable;

public class ContainerFragment extends Fragment {

    /**
     * Weak link to the back handler of the IndexFragment last shown by switchFragment.
     * IndexFragment keeps that handler in its own field, so it lives as long as that page.
     */
    private WeakReference<LoginActivity.BackPressHandler> loginCallbackRef;
    /**
     * Created lazily by getLoginCallback as a method reference to handleBackPress and reused after
     * that.
     */
    private LoginActivity.BackPressHandler loginCallback;
    private TextView termAgreeView;

    public static ContainerFragment newInstance() {
        ContainerFragment fragment = new ContainerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A retained instance keeps loginCallback and loginCallbackRef across configuration
        // changes, while onViewCreated rebuilds the child page from the stored arguments.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        // A missing "with_fragment" yields an empty name, which switchFragment maps to the index
        // page.
        String fragmentName = getArguments() != null && getArguments().containsKey("with_fragment")
                ? getArguments().getString("with_fragment")
                : "";
        Bundle arguments = getArguments() != null && getArguments().containsKey("arguments")
                ? getArguments().getBundle("arguments")
                : null;
        LoginActivity activity = (LoginActivity) getActivity();
        // The activity holds the handler only through this WeakReference; the strong reference is
        // the cached loginCallback field, which is why getLoginCallback must not build a new
        // lambda each time.
        activity.backPressHandlers.add(new WeakReference<>(getLoginCallback()));
        switchFragment(fragmentName, arguments, this);
        ActionBar supportActionBar = ((LoginActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            getActivity().setTitle("登录示例");
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void bindViews(View view) {
        termAgreeView = (TextView) view.findViewById(R.id.passport_container_term_argee);
        termAgreeView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setTermVisible(boolean visible) {
        termAgreeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void switchFragment(String fragmentName, Bundle args, Fragment currentFragment) {
        // Does nothing unless currentFragment is a ContainerFragment attached to an activity and
        // neither removing, hidden nor detached. Callers such as IndexFragment pass
        // getParentFragment(), which may be null.
        if (currentFragment == null
                || !(currentFragment instanceof ContainerFragment)
                || currentFragment.isRemoving()
                || currentFragment.isHidden()
                || currentFragment.isDetached()
                || currentFragment.getActivity() == null) {
            return;
        }
        // Assumes the container's arguments Bundle exists, as newInstance sets one. The name
        // stored here is what handleBackPress and a rebuilt view later read.
        currentFragment.getArguments().putString("with_fragment", fragmentName);
        if (args != null) {
            currentFragment.getArguments().putBundle("arguments", args);
            // poiid is also copied to the container's top level, so it survives later switches
            // that pass no Bundle and is handed back to the index page below.
            if (args.containsKey("poiid")) {
                currentFragment.getArguments().putString("poiid", args.getString("poiid"));
            }
        }
        Fragment newFragment;
        // Unknown names fall back to the index page, just like an empty name. Depending on config,
        // IndexFragment.newInstance may return a MobileIndexFragment.
        if (TextUtils.isEmpty(fragmentName)) {
            newFragment = IndexFragment.newInstance();
        } else if (TextUtils.equals(fragmentName, "InputMobileFragment")) {
            newFragment = new InputMobileFragment();
        } else if (TextUtils.equals(fragmentName, "DynamicAccountLoginFragment")) {
            newFragment = new DynamicAccountLoginFragment();
        } else if (TextUtils.equals(fragmentName, "AccountLoginFragment")) {
            newFragment = new AccountLoginFragment();
        } else {
            newFragment = IndexFragment.newInstance();
        }
        // An empty Bundle is supplied when args is null, so the new page, and the poiid copy
        // below, always have arguments to write to.
        newFragment.setArguments(args == null ? new Bundle() : args);
        //仅在IndexFragment和InputMobileFragment时显示注册菜单
        if (ConfigUtils.isSignupEnabled() && (newFragment instanceof IndexFragment || newFragment instanceof InputMobileFragment)) {
            currentFragment.setHasOptionsMenu(true);
        } else {
            currentFragment.setHasOptionsMenu(false);
        }
        //在IndexFragment时显示ACTION BAR X
        ActionBar supportActionBar = ((LoginActivity) currentFragment.getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            if (newFragment instanceof IndexFragment) {
                supportActionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_close);
                ((ContainerFragment) currentFragment).setTermVisible(true);
                // Keeps only a weak link to the index page's handler; handleBackPress delegates to
                // it when the container has no page name.
                LoginActivity.BackPressHandler currentFragmentCallback = ((IndexFragment) newFragment).getLoginCallback();
                ((ContainerFragment) currentFragment).loginCallbackRef = new WeakReference<>(currentFragmentCallback);
                // When no arguments were recorded, a Bundle with ssoHide true is stored. A view
                // rebuilt in onViewCreated then passes it on, and the new index page keeps its SSO
                // popup hidden.
                if (!currentFragment.getArguments().containsKey("arguments")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ssoHide", true);
                    currentFragment.getArguments().putBundle("arguments", bundle);
                }
                if(currentFragment.getArguments().containsKey("poiid")){
                    newFragment.getArguments().putString("poiid",currentFragment.getArguments().getString("poiid"));
                }
            } else {
                supportActionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
                ((ContainerFragment) currentFragment).setTermVisible(false);
            }
        }
        ((ContainerFragment) currentFragment).hideKeyboard();
        // commitAllowingStateLoss avoids the exception that a plain commit throws once the
        // activity state has been saved.
        currentFragment.getChildFragmentManager().beginTransaction().replace(R.id.passport_container_container, newFragment).commitAllowingStateLoss();
    }


    public LoginActivity.BackPressHandler getLoginCallback() {
        if (loginCallback == null) {
            loginCallback = this::handleBackPress;
        }
        return loginCallback;
    }

    /**
     * Returns true when the back press is consumed. Example: the page is AccountLoginFragment,
     * entered with has_phoneNume true. isPhoneInputRequired gives false, so the index page is
     * shown with ssoHide true and the method returns true.
     */
    final boolean handleBackPress() {
        boolean handled = true;
        FragmentManager fragmentManager = getFragmentManager();
        // Any back stack entry, such as the signup page added in onOptionsItemSelected, makes this
        // return false and leaves the back press unconsumed; a null fragment manager does the
        // same.
        if (getFragmentManager() != null && fragmentManager.getBackStackEntryCount() <= 0) {
            if (getArguments() == null
                    || !getArguments().containsKey("with_fragment")
                    || TextUtils.isEmpty(getArguments().getString("with_fragment"))) {
                // loginCallbackRef is set only when switchFragment has shown an IndexFragment with
                // an action bar present, so it may still be null here.
                LoginActivity.BackPressHandler callback = this.loginCallbackRef == null ? null : this.loginCallbackRef.get();
                // On the index page the result is the IndexFragment handler's, which is true only
                // while it hides a showing SSO popup.
                handled = callback != null && callback.handleBackPress();
            } else {
                if (this.isPhoneInputRequired(getArguments())) {
                    switchFragment("InputMobileFragment", null, this);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ssoHide", true);
                    // ssoHide true keeps the SSO popup from reappearing on the index page reached
                    // by going back.
                    switchFragment("", bundle, this);
                }
            }
        } else {
            handled = false;
        }
        return handled;
    }

    //是否需要切换到InputMobileFragment,登陆时候打开手机号输入页面
    private boolean isPhoneInputRequired(Bundle containerArguments) {
        // Example: with mobile login enabled and with_fragment "DynamicAccountLoginFragment",
        // missing "arguments" or a missing has_phoneNume gives true, and has_phoneNume true gives
        // false. Every other page name gives false, as does mobile login being disabled.
        boolean required = false;
        if (containerArguments != null && ConfigUtils.isMobileLoginEnabled()) {
            String fragmentName = containerArguments.getString("with_fragment");
            if (TextUtils.equals("DynamicAccountLoginFragment", fragmentName)
                    || TextUtils.equals("AccountLoginFragment", fragmentName)) {
                if (containerArguments.containsKey("arguments")) {
                    Bundle inputArgs = containerArguments.getBundle("arguments");
                    if (inputArgs.containsKey("has_phoneNume")) {
                        required = !inputArgs.getBoolean("has_phoneNume");
                    } else {
                        required = true;
                    }
                } else {
                    required = true;
                }
            }
        }
        return required;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.passport_menu_login, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.action_signup) {
            SignupFragment signupFragment = new SignupFragment();
            // Replaces the whole activity container, not just the child page, and adds a back
            // stack entry. While signup is shown, that entry makes handleBackPress return false.
            getFragmentManager().beginTransaction().replace(R.id.activity_container, signupFragment).addToBackStack("signup").commitAllowingStateLoss();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void hideKeyboard() {
        // Looks up the service through the application context; getActivity() and getView() must
        // both be non-null here.
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    private void startOAuthLogin(OAuthResult oauthResult) {
        // The dialog shown here is dismissed by each of the LoginCallback callbacks.
        ProgressDialogFragment.show(getFragmentManager(), R.string.passport_login_loading);
        // AccountLoginCallback and ErrorCallback are chained after LoginCallback through with
        // before execute starts the request.
        RequestBuilder.create(new LoginCallback(oauthResult))
                .with(new AccountLoginCallback(this))
                .with(new ErrorCallback(this))
                .execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one IndexFragment uses when it starts an OAuth intent through this
        // container. Any other code, or a result other than OK, goes to parseFallbackResult, and a
        // null parse result starts nothing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            OAuthResult result = RestConfig.getInstance().getOAuthCenter().parseResult(data);
            if (result != null) {
                startOAuthLogin(result);
            }
        } else {
            OAuthResult result = RestConfig.getInstance().getOAuthCenter().parseFallbackResult(data);
            if (result != null) {
                startOAuthLogin(result);
            }
        }
    }

    /**
     * An inner class, so its callbacks use the container's activity and fragment manager when the
     * request reports back.
     */
    class LoginCallback implements RequestBuilder.RequestCallback<User> {
        private OAuthResult result;

        public LoginCallback(OAuthResult result) {
            this.result = result;
        }

        @Override
        public Observable<User> createLoginObservable() {
            AccountApi accountApi = ApiService.getInstance().create(AccountApi.class);
            // The verify flag from the OAuth center is read once, when the observable is built,
            // and sent as confirm along with the OAuth type, token, openid and device ids.
            boolean confirm = RestConfig.getInstance().getOAuthCenter().isNeedVerify();
            Observable<User> loginObservable = ObservableUtils.observeWithDeviceIds(
                    (uuid, fingerprint) -> connectAccount(accountApi, confirm, uuid, fingerprint));
            // Errors pass through the resume handlers in order: user lock first, then
            // verification, then bind phone. Each later handler sees only the errors the earlier
            // ones emit again.
            return loginObservable
                    .onErrorResumeNext(this::showUserLockDialog)
                    .onErrorResumeNext(this::showYodaConfirm)
                    .onErrorResumeNext(this::showBindPhoneDialog);
        }

        final Observable<User> connectAccount(AccountApi accountApi, boolean confirm, String uuid, String fingerprint) {
            return accountApi.connect(result.type, result.token, result.openid, confirm, uuid, fingerprint);
        }

        final Observable<User> showUserLockDialog(Throwable throwable) {
            return new UserLockErrorResumeHandler(getActivity(), "").handleError(throwable);
        }

        final Observable<User> showYodaConfirm(Throwable throwable) {
            return new YodaConfirmErrorResumeHandler(getActivity()).handleError(throwable);
        }

        final Observable<User> showBindPhoneDialog(Throwable throwable) {
            return new BindPhoneErrorResumeHandler<User>(getActivity()).handleError(throwable);
        }

        @Override
        public void onLoginStart() {
            ProgressDialogFragment.dismiss(getFragmentManager());
        }

        @Override
        public void onLoginSuccess(User user) {
            ProgressDialogFragment.dismiss(getFragmentManager());
            AccountMergeUtils.login(user, getActivity(), 300);
        }

        @Override
        public void onLoginError(Throwable throwable) {
            ProgressDialogFragment.dismiss(getFragmentManager());
        }
    }
}
