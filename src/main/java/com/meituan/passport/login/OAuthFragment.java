/*
 * Shows the third-party and alternative login entries registered for one login page type and
 * routes a tap on an entry. The page type comes from the fragment arguments, and the matching
 * items are fetched from OAuthCenter when the arguments load. The items are then rendered into a
 * container, with one exposure report per item. A tap reports a click, then either navigates
 * within the login flow or, when the click callback agrees, starts an external login activity
 * whose result is passed on to ServiceLoaderUtils.
 */
package com.meituan.passport.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.meituan.passport.BasePassportFragment;
import com.meituan.passport.R;
import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.utils.Arguments;
import com.meituan.passport.utils.LoginFunnelManager;
import com.meituan.passport.utils.OAuthRender;
import com.meituan.passport.utils.PassportSnackbarBuilder;
import com.meituan.passport.utils.ServiceLoaderUtils;
import com.meituan.passport.utils.StatisticsForLogin;
import com.sankuai.meituan.navigation.Navigation;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OAuthFragment extends BasePassportFragment {
    /**
     * The page type stays null when no arguments were given, and is passed as-is to
     * LoginRecord.LoginType.from and to the statistics calls.
     */
    private String fragmentType;
    private List<OAuthItem> items;
    private LinearLayout container;
    private OAuthRender render;
    private OAuthCenter.onClickCallback clickCallback;

    public void setClickCallback(OAuthCenter.onClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    protected void loadArguments(Bundle bundle) {
        Bundle bundleArgs = getArguments();

        if (bundleArgs != null) {
            fragmentType = bundleArgs.getString("arg_fragment_type");
        }

        // A null result is replaced by an empty list, so initViews can render and iterate without
        // a null check.
        items = OAuthCenter.INSTANCE.getOAuthItems(LoginRecord.LoginType.from(fragmentType));
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.passport_fragment_login_other;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        container = (LinearLayout) view.findViewById(R.id.passport_other_container);
        render = new OAuthRender(items, container).setOnItemClickListener(itemClickListener).render();
        // One exposure event is sent for each item, tagged with the page type.
        for (OAuthItem item : items) {
            StatisticsForLogin.getInstance().reportExposure(getActivity(), fragmentType, item.type);
        }
    }

    /**
     * Forwards renderer taps to handleOAuthClick with the item's type and display name.
     */
    OAuthRender.OnItemClickListener itemClickListener = new OAuthRender.OnItemClickListener() {
        @Override
        public void onItemClick(OAuthItem item) {
            handleOAuthClick(item.type, item.name);
        }
    };

    /**
     * 根据登录记录跳转到相应的登录方式
     */
    private void navigateByLoginType() {
        // The country code and mobile from the stored login record are packed into the arguments
        // handed to whichever page is chosen below.
        String countryCode = LoginRecord.getInstance(getActivity()).getCountryCode();
        String mobile = LoginRecord.getInstance(getActivity()).getMobile();
        Bundle bundle = new Arguments.Builder()
                .countryCode(countryCode)
                .mobile(mobile)
                .build();
        LoginRecord.LoginType type = LoginRecord.getInstance(getActivity()).getLoginType();
        // Any login type other than DYNAMIC or ACCOUNT falls back to the dynamic-code page.
        switch (type) {
            case DYNAMIC:
                Navigation.from(container).navigate(LoginNavigateType.DynamicAccount.getTarget(), bundle);
                break;
            case ACCOUNT:
                Navigation.from(container).navigate(LoginNavigateType.AccountPassword.getTarget(), bundle);
                break;
            default:
                Navigation.from(container).navigate(LoginNavigateType.DynamicAccount.getTarget(), bundle);
                break;
        }
    }

    final void handleOAuthClick(String type, String name) {
        StatisticsForLogin.getInstance().reportClick(getActivity(), fragmentType, type);
        // On the china_mobile page itself, the password-free entry leads to the page matching the
        // last login type instead of jumping to china_mobile again.
        if (TextUtils.equals(type, "password_free")) {
            if (TextUtils.equals("china_mobile", fragmentType)) {
                navigateByLoginType();
            } else {
                Navigation.from(container).jumpTo(LoginNavigateType.ChinaMobile.getTarget());
            }
        } else if (TextUtils.equals(type, "same_account")) {
            Navigation.from(container).jumpTo(LoginNavigateType.UnionLogin.getTarget());
        } else if (TextUtils.equals(type, "password_free")) {
            Navigation.from(container).jumpTo(LoginNavigateType.ChinaMobile.getTarget());
        } else if (TextUtils.equals(type, "verification_code/password")) {
            navigateByLoginType();
        } else if (clickCallback != null && clickCallback.onClick()) {
            Intent intent = ServiceLoaderUtils.getOAuthIntent(type);

            if (intent == null) {
                PassportSnackbarBuilder.make(getView(), getResources().getString(R.string.passport_index_wechat_error, name)).show();
            } else {
                // When the host activity's intent has a non-empty mmpMultiTaskLogin extra, it is
                // copied onto the login intent so it travels with the external login.
                if (getActivity() != null && getActivity().getIntent() != null && !TextUtils.isEmpty(getActivity().getIntent().getStringExtra("mmpMultiTaskLogin"))) {
                    intent.putExtra("mmpMultiTaskLogin", getActivity().getIntent().getStringExtra("mmpMultiTaskLogin"));
                }
                // Request code 1 tags this launch, and onActivityResult hands every result to
                // ServiceLoaderUtils together with the page type.
                startActivityForResult(intent, 1);
            }

            // The funnel records a success step even when no intent was found and only the error
            // snackbar was shown.
            LoginFunnelManager.getInstance().record(getActivity(), true, name + "登录");
        } else if (clickCallback != null) {
            LoginFunnelManager.getInstance().record(getActivity(), false, name + "登录");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ServiceLoaderUtils.handleActivityResult(this, fragmentType, requestCode, resultCode, data);
    }
}
