/*
 * Hosts the login flow by placing a new LoginContainerFragment into activity_container, tagged
 * with its class name. After recreation it returns early, because the fragment manager restores
 * the existing fragment.
 */
package com.sankuai.meituan.pai.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meituan.passport.LoginActivity;
import com.sankuai.meituan.pai.R;

public class MyLoginActivity extends LoginActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = createLoginFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_container, fragment, fragment.getClass().getName())
                .commit();
    }
    private Fragment createLoginFragment() {
        return LoginContainerFragment.newInstance();
    }
}
