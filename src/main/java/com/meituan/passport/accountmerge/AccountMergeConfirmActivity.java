/*
 * Hosts the account-merge web page on a single-fragment screen. It attaches
 * AccountMergeConfirmFragment on first creation. Both the system back key and the action-bar up
 * arrow go through the fragment, so back first steps through the WebView's history and only then
 * leaves the screen.
 */
package com.meituan.passport.accountmerge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.meituan.passport.BaseActivity;
import com.meituan.passport.R;

public final class AccountMergeConfirmActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        Fragment fragment =
                getSupportFragmentManager().findFragmentByTag(AccountMergeConfirmFragment.ACCOUNT_MERGE_TAG);
        // Stays false when the fragment is absent or its WebView has no history, so the default
        // back behaviour closes the activity.
        Boolean isBackPressedHandled = false;
        if (fragment != null && fragment instanceof AccountMergeConfirmFragment) {
            isBackPressedHandled = ((AccountMergeConfirmFragment) fragment).handleBackPressed();
        }

        if (!isBackPressedHandled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_activity_login);

        // Only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment. The fragment reads its token and URL from this activity's intent, not
        // from these empty arguments.
        if (savedInstanceState == null) {
            AccountMergeConfirmFragment.show("", "", this);
        }

        getSupportActionBar().setTitle("账号升级");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
