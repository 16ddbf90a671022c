/*
 * Hosts one of two address list fragments and hands a chosen address back to the caller. A
 * positive "id" extra opens selection mode for that id; otherwise the edit mode list is shown. A
 * pick arrives through onAddressSelect and finishes at once, while leaving selection mode by back
 * or the home arrow also returns the fragment's current selection.
 */
package com.meituan.passport.addifun.information.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.meituan.passport.BaseActivity;
import com.meituan.passport.addifun.R;
import com.meituan.passport.addifun.information.address.listener.OnAddressSelectListener;
import com.meituan.passport.pojo.Address;

public class AddressListActivity extends BaseActivity implements OnAddressSelectListener {
    /**
     * Set on first creation, and looked up from the fragment manager after recreation.
     */
    Fragment fragment = null;

    /**
     * Stays -1 without an "id" extra; only a value above zero selects selection mode.
     */
    private long addressId = -1;

    @Override
    public void onAddressSelect(Address address) {
        Intent intent = new Intent();
        intent.putExtra("address", address);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before the superclass handles back, so the caller still gets the
        // current selection without an explicit pick.
        if (fragment != null && (fragment instanceof SelectModeAddressListFragment)) {
            Intent intent = new Intent();
            SelectModeAddressListFragment frg = (SelectModeAddressListFragment) fragment;
            intent.putExtra("address", frg.getSelectedAddress());
            setResult(RESULT_OK, intent);
        }

        if (!this.isFinishing()) {
            super.onBackPressed();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_activity_base);
        if (getIntent() != null) {
            addressId = getIntent().getLongExtra("id", -1);
        }
        // On recreation the fragment manager restores the fragment, so it is looked up instead of
        // replaced again.
        if (savedInstanceState == null) {
            ActionBar actionBar = getSupportActionBar();
            if (addressId > 0 && actionBar != null) {
                actionBar.setTitle(getString(R.string.passport_select_address));
                fragment = SelectModeAddressListFragment.newInstance(addressId);
            } else if (actionBar != null) {
                actionBar.setTitle(getString(R.string.passport_mine_address));
                fragment = new EditModeAddressListFragment();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment);
            transaction.commit();
        } else {
            fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow acts like back, so selection mode returns its result here too.
                onBackPressed();
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }
}
