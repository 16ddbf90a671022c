/*
 * Hosts the login pages inside LoginActivity as child fragments and picks which one to show from a
 * page name kept in its own arguments. showPage is the single switch point: it records the page
 * name and the page bundle, sets the action bar icon, the terms text and the options menu for that
 * page, and then replaces the child. handleBackPressed is registered with the activity as a back
 * handler and reads the recorded name to step back to the mobile-input page or the index page.
 * Third-party OAuth results that arrive in onActivityResult are logged in by running LoginCallback
 * through the passport request builder.
 */
package com.sankuai.meituan.pai.login;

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

import com.meituan.passport.ConfigUtils;
import com.meituan.passport.LoginActivity;
import com.meituan.passport.LoginActivity.BackPressHandler;
import com.meituan.passport.SignupFragment;
import com.meituan.passport.accountmerge.AccountMergeUtils;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.config.RestConfig;
import com.meituan.passport.dialogs.ProgressDialogFragment;
import com.meituan.passport.handler.resume.BindPhoneErrorResumeHandler;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmErrorResumeHandler;
import com.meituan.passport.handler.login.AccountLoginCallback;
import com.meituan.passport.handler.login.ErrorCallback;
import com.meituan.passport.mobileLogin.AccountLoginFragment;
import com.meituan.passport.mobileLogin.DynamicAccountLoginFragment;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.User;
import com.meituan.passport.request.RequestBuilder;
import com.meituan.passport.utils.ObservableUtils;
import com.sankuai.meituan.pai.R;

import java.lang.ref.WeakReference;

import rx.Observable;

/**
 * 包含请输入手机/密码/动态密码三个页面
 */
public class LoginContainerFragment extends Fragment {

    /**
     * Terms text, shown only on the index page.
     */
    private TextView termAgreeView;
    /**
     * Strong reference to the back handler; the activity's list holds it only weakly, so this
     * field keeps it alive for as long as the fragment lives.
     */
    private BackPressHandler callback;
    /**
     * Back handler of the current LoginIndexFragment, set by showPage; handleBackPressed hands the
     * press to it while the index page is shown.
     */
    private WeakReference<BackPressHandler> callbackRef;

    public static LoginContainerFragment newInstance() {
        LoginContainerFragment fragment = new LoginContainerFragment();
        // An empty bundle is attached so that showPage can always write the page name into
        // getArguments().
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retained across configuration changes, so callback, callbackRef and the stored page
        // state survive when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        bindViews(view);

        /**
         * 如果arguments没有设置，默认跳转到LoginIndexFragment
         */
        String fragment_name =
                (getArguments() != null && getArguments().containsKey("with_fragment")) ?
                        getArguments().getString("with_fragment") : "";
        //fragment的参数，在新建fragment的时候会使用这个bundle
        Bundle bun = (getArguments() != null && getArguments().containsKey("arguments"))
                ? getArguments().getBundle("arguments") : null;

        ((LoginActivity) getActivity()).backPressHandlers.add(new WeakReference(getCallback()));
        LoginContainerFragment.showPage(fragment_name, bun, this);
        //actionbar
        ActionBar actionBar = ((LoginActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            getActivity().setTitle("登录示例应用");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void bindViews(View view) {
        termAgreeView = (TextView) view.findViewById(R.id.passport_container_term_argee);
        // LinkMovementMethod makes the links in the terms text clickable.
        termAgreeView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setTermVisible(boolean visible) {
        termAgreeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * 显示在主界面
     *
     * @param fragment_name 类名 (同包类名, LoginIndexFragment)
     *                      , 如果为空, 默认跳转到LoginIndexFragment
     * @param bun           fragment的参数
     */
    public static void showPage(String fragment_name, Bundle bun, Fragment parent) {
        //检查：
        if (parent == null || !(parent instanceof LoginContainerFragment) || parent.isRemoving()
                || parent.isHidden() || parent.isDetached() || parent.getActivity() == null) {
            // Does nothing unless the parent is a LoginContainerFragment that is attached,
            // visible, not being removed and has an activity.
            return;
        }

        // The page name and its bundle are stored on the parent so handleBackPressed can later
        // tell which page is shown; poiid is also kept at the top level, where the index-page
        // branch reads it back.
        parent.getArguments().putString("with_fragment", fragment_name);
        if (bun != null) {
            parent.getArguments().putBundle("arguments", bun);
            if (bun.containsKey("poiid")) {
                parent.getArguments().putString("poiid", bun.getString("poiid"));
            }
        }

        Fragment fragment = null;
        // Any name not matched below, an empty one included, falls back to the index page.
        if (TextUtils.isEmpty(fragment_name)) {
            fragment = LoginIndexFragment.newInstance();
        } else if (TextUtils.equals(fragment_name, "LoginInputMobileFragment")) {
            fragment = new LoginInputMobileFragment();
        } else if (TextUtils.equals(fragment_name, "DynamicAccountLoginFragment")) {
            fragment = new DynamicAccountLoginFragment();
        } else if (TextUtils.equals(fragment_name, "AccountLoginFragment")) {
            fragment = new AccountLoginFragment();
        } else {
            fragment = LoginIndexFragment.newInstance();
        }

        // A null bundle becomes an empty one, so the index branch can still add poiid to the
        // child's arguments.
        fragment.setArguments(bun == null ? new Bundle() : bun);


        //actionbar setHasOptionsMenu
        if (ConfigUtils.isSignupEnabled() && (fragment instanceof LoginIndexFragment || fragment instanceof LoginInputMobileFragment)) {
            parent.setHasOptionsMenu(true);
        } else {
            parent.setHasOptionsMenu(false);
        }

        //actionbar item: home icon or close icon
        ActionBar actionBar = ((LoginActivity) parent.getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // The index page gets a close icon and the terms text, and its own back handler
            // becomes the one that handleBackPressed delegates to.
            if (fragment instanceof LoginIndexFragment) {
                actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_close);
                ((LoginContainerFragment) parent).setTermVisible(true);
                LoginActivity.BackPressHandler callbacks = ((LoginIndexFragment) fragment).getActivityCallback();
                ((LoginContainerFragment) parent).callbackRef = new WeakReference<>(callbacks);
                // When no page bundle has been stored yet, one with ssoHide set is stored in its
                // place.
                if (!parent.getArguments().containsKey("arguments")) {
                    Bundle ssoBun = new Bundle();
                    ssoBun.putBoolean("ssoHide", true);
                    parent.getArguments().putBundle("arguments", ssoBun);
                }

                if (parent.getArguments().containsKey("poiid")) {
                    fragment.getArguments().putString("poiid", parent.getArguments().getString("poiid"));
                }
            } else {
                // Every other page shows a back arrow and hides the terms.
                actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
                ((LoginContainerFragment) parent).setTermVisible(false);
            }
        }
        ((LoginContainerFragment) parent).hideKeyboard();
        // commitAllowingStateLoss lets the swap run without an exception even after the activity
        // has saved its state, but then the change may not be restored.
        parent.getChildFragmentManager().beginTransaction().replace(R.id.passport_container_container, fragment).commitAllowingStateLoss();

    }

    public BackPressHandler getCallback() {
        if (callback == null) {
            // Created once and cached, so the reference that the activity holds weakly stays
            // reachable.
            callback = this::handleBackPressed;
        }
        return callback;
    }

    final boolean handleBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();

        // Acts only when the fragment manager's back stack is empty; while an entry such as signup
        // is on it, false is returned and the press is left to other handling.
        if (getFragmentManager() != null && fragmentManager.getBackStackEntryCount() <= 0) {
            // A missing or empty page name means the index page is shown, so the press goes to its
            // handler, and false is returned if that handler is gone.
            if (getArguments() == null || !getArguments().containsKey("with_fragment")
                    || TextUtils.isEmpty(getArguments().getString("with_fragment"))) {
                LoginActivity.BackPressHandler callbacks = callbackRef.get();
                return callbacks != null ? callbacks.handleBackPress() : false;
            }

            //没有手机号的用户,直接退到登录第一页
            if (needsMobileLogin(getArguments())) {
                LoginContainerFragment.showPage("LoginInputMobileFragment", null, this);
            } else {
                // The index page reopens with ssoHide set.
                Bundle bun = new Bundle();
                bun.putBoolean("ssoHide", true);
                LoginContainerFragment.showPage("", bun, this);
            }
            // On any page other than the index the press is consumed, because it always steps back
            // to the mobile-input page or the index page.
            return true;
        }

        return false;
    }

    private boolean needsMobileLogin(Bundle bun) {
        // True only when mobile login is enabled, the current page is one of the two account-login
        // pages, and the stored page bundle does not set has_phoneNume to true; for example,
        // AccountLoginFragment with no stored bundle gives true, so back goes to
        // LoginInputMobileFragment.
        if (bun != null && ConfigUtils.isMobileLoginEnabled()) {
            String fragmentName = bun.getString("with_fragment");
            if (TextUtils.equals("DynamicAccountLoginFragment", fragmentName) ||
                    TextUtils.equals("AccountLoginFragment", fragmentName)) {

                return !(bun.containsKey("arguments") &&
                        bun.getBundle("arguments").containsKey("has_phoneNume") &&
                        bun.getBundle("arguments").getBoolean("has_phoneNume"));
            }
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //被LoginContainerFragment包括的LoginIndexFragment和LoginInputMobileFragment是有免注册按钮的
        inflater.inflate(R.menu.passport_menu_login, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_signup) {
            // Signup replaces the whole activity container rather than this fragment's child area,
            // and it is added to the back stack as "signup", which is why handleBackPressed steps
            // aside while it is shown.
            getFragmentManager().beginTransaction().replace(R.id.activity_container, new SignupFragment()).addToBackStack("signup").commitAllowingStateLoss();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideKeyboard(){
        InputMethodManager imm=(InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            // Uses this fragment's view token, so it needs the view to exist, as it does when
            // showPage runs from onViewCreated.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    private void login(OAuthResult oAuthResult) {
        // LoginCallback dismisses the progress dialog shown here when the login starts, succeeds
        // or fails.
        ProgressDialogFragment.show(getFragmentManager(), R.string.passport_login_loading);
        RequestBuilder.create(new LoginCallback(oAuthResult))
                .with(new AccountLoginCallback(this)).with(new ErrorCallback(this)).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        OAuthResult oAuthResult;
        // Request code 0 with RESULT_OK is parsed as a normal OAuth result and returns even when
        // parsing yields nothing; any other result goes through the fallback parser.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            oAuthResult = RestConfig.getInstance().getOAuthCenter().parseResult(data);
            if (oAuthResult != null) {
                login(oAuthResult);
            }
            return;
        }

        oAuthResult = RestConfig.getInstance().getOAuthCenter().parseFallbackResult(data);
        if (oAuthResult != null) {
            login(oAuthResult);
        }
    }

    /**
     * Gives the passport request builder the account-connect call for one OAuth result and reacts
     * when that call starts, succeeds or fails.
     */
    class LoginCallback implements RequestBuilder.RequestCallback<User> {

        private OAuthResult oAuthResult;

        public LoginCallback(OAuthResult oAuthResult) {
            this.oAuthResult = oAuthResult;
        }

        @Override
        public Observable<User> createLoginObservable() {
            AccountApi accountApi = ApiService.getInstance().create(AccountApi.class);
            boolean needVerify = RestConfig.getInstance().getOAuthCenter().isNeedVerify();
            // The connect call gets its verify token and code from observeWithDeviceIds, and
            // errors pass through the user-lock, Yoda and bind-phone handlers in that order, each
            // onErrorResumeNext receiving whatever error the previous handler's stream raised.
            return ObservableUtils.observeWithDeviceIds((verifyToken, verifyCode) -> connectAccount(accountApi, needVerify, verifyToken, verifyCode))
                    .onErrorResumeNext(this::showUserLockDialog)
                    .onErrorResumeNext(this::showYodaConfirm)
                    .onErrorResumeNext(this::showBindPhone);
        }

        final Observable<User> connectAccount(AccountApi accountApi, boolean needVerify, String verifyToken, String verifyCode) {
            // Sends the OAuth type, token and openid along with the verify flag that was read when
            // the observable was built.
            return accountApi.connect(this.oAuthResult.type, this.oAuthResult.token, this.oAuthResult.openid, needVerify, verifyToken, verifyCode);
        }

        final Observable<User> showUserLockDialog(Throwable throwable) {
            return new UserLockErrorResumeHandler(LoginContainerFragment.this.getActivity(), "").handleError(throwable);
        }

        final Observable<User> showYodaConfirm(Throwable throwable) {
            return new YodaConfirmErrorResumeHandler(LoginContainerFragment.this.getActivity()).handleError(throwable);
        }

        final Observable<User> showBindPhone(Throwable throwable) {
            return new BindPhoneErrorResumeHandler<User>(LoginContainerFragment.this.getActivity()).handleError(throwable);
        }

        @Override
        public void onLoginStart() {
            // Dismisses the dialog shown by login as soon as the request begins.
            ProgressDialogFragment.dismiss(LoginContainerFragment.this.getFragmentManager());
        }

        @Override
        public void onLoginSuccess(User user) {
            ProgressDialogFragment.dismiss(LoginContainerFragment.this.getFragmentManager());
            //调用account-merge
            AccountMergeUtils.login(user, getActivity(), 300);
        }

        @Override
        public void onLoginError(Throwable throwable) {
            // An error only dismisses the dialog here; this callback does nothing else with it.
            ProgressDialogFragment.dismiss(LoginContainerFragment.this.getFragmentManager());
        }

    }
}
