/*
 * Hosts the rebind-phone flow in one container, where each step replaces the previous fragment.
 * The security check leads to the new-mobile input, then the new-mobile check, then the success
 * screen. The first fragment is added in onResume, and only on a fresh start with an empty
 * container. After recreation the restored fragment is kept as it is. The activity finishes at
 * once when no user is logged in. It also stores "hasMobile", the key the fragments read with a
 * default of true.
 */
package com.meituan.passport.addifun.security.rebindphone;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;

import com.meituan.passport.BaseActivity;
import com.meituan.passport.BaseFragment;
import com.meituan.passport.UserCenter;
import com.meituan.passport.addifun.R;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.utils.StatisticsUtils;
import com.meituan.passport.utils.Utils;

import java.util.List;

public class RebindPhoneActivity extends BaseActivity {
    /**
     * Becomes false when the activity is recreated from saved state, so onResume does not add a
     * second security check.
     */
    private boolean isFreshStart = true;
    public void showSuccessFragment(Mobile phoneNumber) {
        Fragment fragment = new CheckSuccessFragment();
        Bundle arg = new Bundle();
        arg.putString("mobile", phoneNumber.number);
        arg.putString("countryCode", phoneNumber.countryCode);
        fragment.setArguments(arg);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_container, fragment, fragment.getClass().getName())
                .commit();
    }
    public void showNewMobileCheck(MobileParams newMobile, String cs) {
        BaseFragment fragment = new CheckNewMobileFragment();
        fragment.putArgument("phone_number", newMobile);
        // The verification code from the new-mobile request is passed on under the key
        // "requestCode2", alongside the params object.
        fragment.putArgument("requestCode2", cs);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_container, fragment, fragment.getClass().getName())
                .commit();
    }
    public void showInputNewMobile(String requestCode, String data, String ticket) {
        Fragment fragment = new InputNewMobileFragment();
        Bundle arg = new Bundle();
        arg.putString("requestCode", requestCode);
        arg.putString("responseCode", data);
        arg.putString("ticket", ticket);
        fragment.setArguments(arg);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_container, fragment, fragment.getClass().getName())
                .commit();
    }
    @Override
    public void onBackPressed() {
        // Only the first fragment in the manager's list is inspected, and an event is logged only
        // for the security-check and new-mobile-input steps. Back handling then proceeds as usual.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            if (fragments.get(0) instanceof CheckSecurityFragment) {
                StatisticsUtils.logEvent(fragments.get(0), "b_v6mofvjd", "c_submkp3u");
            } else if (fragments.get(0) instanceof InputNewMobileFragment){
                StatisticsUtils.logEvent(fragments.get(0), "b_mbz8dkhm", "c_6hxo0re9");
            }
        }
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFreshStart = savedInstanceState == null;
        setContentView(R.layout.passport_activity_rebind_phone);
        // setContentView has already run by this point, and finish only takes effect afterwards.
        if (!com.meituan.passport.UserCenter.getInstance((Context) this).isLogin()) {
            finish();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The action-bar home arrow is routed through onBackPressed, so it logs the same
            // events and goes back the same way.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    @Override
    protected void onPause() {
        super.onPause();
        Utils.hideSoftInput(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both conditions are needed. After recreation, or on a later resume, a fragment is
        // already present and must not be replaced by a new check.
        if (isFreshStart && getSupportFragmentManager().findFragmentById(R.id.activity_container) == null) {
            com.meituan.passport.pojo.User user = UserCenter.getInstance((Context) this).getUser();
            if (user != null) {
                // True only when the logged-in user's mobile is non-empty; without a user, no
                // fragment is added at all.
                putArgument("hasMobile", !TextUtils.isEmpty(user.mobile));
                Fragment checkSecurity = new CheckSecurityFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_container, checkSecurity, checkSecurity.getClass().getName())
                        .commit();
            }
        }
    }
}
