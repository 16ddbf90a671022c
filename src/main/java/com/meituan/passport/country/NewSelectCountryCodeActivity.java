/*
 * Shows the country-code picker screen by setting the container layout and placing a
 * NewSelectCountryCodeFragment in activity_container, which then handles the list and returns the
 * result.
 */
package com.meituan.passport.country;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meituan.passport.BasePassportActivity;
import com.meituan.passport.R;

public final class NewSelectCountryCodeActivity extends BasePassportActivity {

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.passport_activity_select_country);
        Fragment fragment = NewSelectCountryCodeFragment.createFragment(NewSelectCountryCodeFragment.class);
        // replace clears any fragment already in activity_container, so the container ends up
        // holding only the new one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_container, fragment)
                .commit();
	}
}
