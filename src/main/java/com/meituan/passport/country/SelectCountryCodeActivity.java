package com.meituan.passport.country;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meituan.passport.BasePassportActivity;
import com.meituan.passport.R;

/**
 * Hosts {@link SelectCountryCodeFragment}; the caller's "mark" extra names the preference keys that
 * the chosen country is saved under.
 */
public final class SelectCountryCodeActivity extends BasePassportActivity {

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.passport_activity_select_country);
        if (savedInstanceState == null) {
            Fragment fragment = new SelectCountryCodeFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_container, fragment)
                    .commitAllowingStateLoss();
        }
    }
}
