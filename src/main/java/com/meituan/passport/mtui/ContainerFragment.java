/*
 * Hosts the login pages as a single child fragment inside passport_container_container and
 * switches between them by tag. startFragment records the tag and arguments in this fragment's own
 * bundles, builds the child through the PassportUIConfig fragment factory, and adjusts the options
 * menu, action bar icon and terms view. onBackPressed reads that tag back and falls back from a
 * login page to the phone entry page or the index page. OAuth results arrive in onActivityResult
 * with request code 0, because IndexFragment starts the OAuth activity on its parent. A successful
 * login then goes through oauthService and loginCallback to the account merge check.
 */
package com.meituan.passport.mtui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.passport.BaseFragment;
import com.meituan.passport.ControlerInstance;
import com.meituan.passport.FragmentStarter;
import com.meituan.passport.LoginActivity;
import com.meituan.passport.PassportLinkMovementMethod;
import com.meituan.passport.PassportUIConfig;
import com.meituan.passport.SignupFragment;
import com.meituan.passport.accountmerge.AccountMergeUtils;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.utils.PassportSnackbarBuilder;
import com.meituan.passport.utils.StatisticsUtils;
import com.meituan.passport.utils.Utils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ContainerFragment extends BaseFragment implements FragmentStarter {
    /**
     * Visible only while the index page is the child; startFragment toggles it, so it must be
     * found in onViewCreated before the first startFragment.
     */
    private TextView termAgreeView;
    /**
     * Created lazily on the first OAuth result and reused afterwards.
     */
    private INetWorkService<OneParam<OAuthResult>, User> oauthService;
    public SuccessCallBacks<User> loginCallback = new SuccessCallBacks<User>() {
        @Override
        public void onSuccess(User user) {
            mergeAccount(user);
        }
    };

    /**
     * Cleared after the first onViewCreated, and in onCreate when state is restored. With
     * setRetainInstance(true) the view can be rebuilt many times, but the child page is started
     * only once.
     */
    private boolean initialLoad = true;

    private void initTermView(View view) {
        termAgreeView = (TextView) view.findViewById(R.id.passport_container_term_argee);
        termAgreeView.setMovementMethod(PassportLinkMovementMethod.getInstance());
    }

    /**
     * Results reach loginCallback, which was registered when the service was created.
     */
    private void loginWithOAuth(OAuthResult auth) {
        if (oauthService == null) {
            initOAuthService();
        }
        oauthService.setParams(new OneParam<>(Param.of(auth)));
        oauthService.execute();
    }

    /**
     * Skipped when detached because the merge check needs the hosting activity; 300 is passed
     * through unchanged.
     */
    private void mergeAccount(User user) {
        if (isAdded()) {
            AccountMergeUtils.checkAccountMerge(user, getActivity(), 300);
        }
    }

    private void setTermAgreeVisible(boolean visible) {
        termAgreeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Example: with params present, useButtonIndex() true and the tag "MobileLoginFragment", the
     * result is true. A null bundle or a disabled button index always gives false.
     */
    private boolean isLoginFragment(Bundle params) {
        //快速登录或手机号登录页面，返回时回到手机号输入页
        return (params != null && PassportUIConfig.useButtonIndex()) ?
                (TextUtils.equals("DynamicAccountLoginFragment", (String) getParam("with_fragment")) ||
                TextUtils.equals("MobileLoginFragment", (String) getParam("with_fragment"))) : false;
    }

    public static ContainerFragment newInstance() {
        ContainerFragment fragment = new ContainerFragment();
        return fragment;
    }

    /**
     * Binds the service to this fragment and registers loginCallback before any execute call.
     */
    private void initOAuthService() {
        oauthService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_OAUTH_LOGIN);
        oauthService.bindFragment(this);
        oauthService.setSuccessCallBacks(loginCallback);
    }

    @Override
    public void startFragment(String tag, @Nullable Bundle args) {
        if (isAdded()) {
            // onBackPressed and isLoginFragment later read this tag back through getParam.
            getParamBundle().putString("with_fragment", tag);
            if (args != null) {
                // Assumes the fragment already has an arguments bundle. The nested args are stored
                // so that onViewCreated can replay them, and "poiid" is copied up for the index
                // page.
                getArguments().putBundle("arguments", args);
                if (args.containsKey("poiid")){
                    getArguments().putString("poiid", args.getString("poiid"));
                }
            }
            Bundle arg = args == null ? new Bundle() : args;
            Fragment fragment;
            // A null, empty or unknown tag falls through to the index page; the back handler
            // relies on this when it passes "".
            if (TextUtils.equals(tag, "MobileAbTestFragment")) {
                fragment = PassportUIConfig.getFragmentFactory().createMobileAbTestFragment(arg);
            } else if ("DynamicAccountLoginFragment".equals(tag)) {
                fragment = PassportUIConfig.getFragmentFactory().createDynamicAccountLoginFragment(arg);
            } else if ("MobileLoginFragment".equals(tag)) {
                fragment = PassportUIConfig.getFragmentFactory().createMobileLoginFragment(arg);
            } else if ("AccountLoginFragment".equals(tag)) {
                fragment = PassportUIConfig.getFragmentFactory().createAccountLoginFragment(arg);
            } else {
                fragment = PassportUIConfig.getFragmentFactory().createIndexFragment(arg);
            }
            // The signup menu is shown only when signup is enabled and the child is the index page
            // or the phone entry page.
            if (PassportUIConfig.isSignupEnabled() && (fragment instanceof IndexFragment || fragment instanceof MobileAbTestFragment)) {
                setHasOptionsMenu(true);
            } else {
                setHasOptionsMenu(false);
            }
            // The hosting activity must be a LoginActivity, or this cast fails.
            ActionBar bar = ((LoginActivity) getActivity()).getSupportActionBar();
            if (bar != null) {
                if (fragment instanceof IndexFragment) {
                    bar.b(R.drawable.passport_actionbar_close);
                    setTermAgreeVisible(true);
                    // Stores a bundle with ssoHide true so a later read of "arguments" hides the
                    // single sign-on prompt.
                    if (!getArguments().containsKey("arguments")){
                        //传递一个空bundle
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("ssoHide", true);
                        getArguments().putBundle("arguments", bundle);
                    }
                    // Requires the factory-built index fragment to carry its own arguments bundle.
                    if(getArguments().containsKey("poiid")) {
                        fragment.getArguments().putString("poiid",
                                getArguments().getString("poiid"));
                    }
                } else {
                    bar.b(R.drawable.passport_actionbar_back);
                    setTermAgreeVisible(false);
                }
            }
            Utils.hideSoftInput(this);
            // Replaces whatever child was in the container, without a back stack entry, so only
            // one login page exists at a time.
            getChildFragmentManager().a().b(R.id.passport_container_container, fragment).d();
        }
    }


    @Override
    public boolean onBackPressed() {
        boolean eventConsumed = false;
        FragmentManager fragmentManager = getFragmentManager();

        // Acts only when the parent back stack is empty. After signup pushes an entry, this
        // returns false.
        if (getFragmentManager() != null && fragmentManager.getBackStackEntryCount() <= 0) {
            String fragmentTag = (String) getParam("with_fragment");
            if (!TextUtils.isEmpty(fragmentTag)) {
                if (TextUtils.equals("DynamicAccountLoginFragment", fragmentTag)) {
                    StatisticsUtils.logClick(this, "b_6sf1063y", "c_sxzxv1xd");
                } else if (TextUtils.equals("MobileAbTestFragment", fragmentTag)) {
                    StatisticsUtils.logClick(this, "b_it2h3mw6", "c_eejmjlxf");
                }
                // Example: the tag is "DynamicAccountLoginFragment" with the button index on, so
                // back shows MobileAbTestFragment. Otherwise it shows the index page with ssoHide
                // true.
                if (isLoginFragment(getArguments())) {
                    startFragment("MobileAbTestFragment", null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ssoHide", true);
                    startFragment("", bundle);
                }
                eventConsumed = true;
            } else {
                eventConsumed = super.onBackPressed();
            }
        }
        return eventConsumed;
    }

    @Override
    public boolean isReady() {
        return isAdded();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        OAuthResult auth;

        // Code 0 is the request code IndexFragment uses. Cancellation shows the parsed error only
        // when it is non-empty.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            auth = PassportPlugins.getInstance().getOAuthPlugin().parseResult(data);
            if (auth != null) {
                loginWithOAuth(auth);
            }
        } else if (requestCode == 0 && resultCode == Activity.RESULT_CANCELED) {
            String error = PassportPlugins.getInstance().getOAuthPlugin().parseError(data);
            if (!TextUtils.isEmpty(error)) {
                PassportSnackbarBuilder.make(getView(), error).show();
            }
        } else {
            // Any other request code, or code 0 with another result code, goes to
            // parseOtherResult.
            auth = PassportPlugins.getInstance().getOAuthPlugin().parseOtherResult(data);
            if (auth != null) {
                loginWithOAuth(auth);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            initialLoad = false;
        }
        setHasOptionsMenu(true);
        // Keeps the instance, and with it oauthService and initialLoad, across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.passport_menu_login, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_container, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_signup) {
            // Pushed onto the parent back stack as "signup", which makes onBackPressed return
            // false until it is popped.
            getFragmentManager().a().b(R.id.activity_container, new SignupFragment()).a("signup").d();
            StatisticsUtils.logClick(this, "b_swbkebv2", "c_0ov25mx3");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTermView(view);
        if (initialLoad) {
            initialLoad = false;
            // Replays the tag and nested arguments saved by an earlier startFragment or supplied
            // by the caller; a missing tag shows the index page.
            Bundle fragmentArgs = getArguments() != null && getArguments().containsKey("arguments")
                    ? getArguments().getBundle("arguments") : null;
            startFragment((String) getParam("with_fragment"), fragmentArgs);
        }
        ActionBar bar = ((LoginActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            getActivity().setTitle(PassportUIConfig.getLoginTitle());
            bar.a(true);
        }

    }
}
