/*
 * Builds each passport login-screen fragment as a fresh instance and hands the caller's bundle to
 * it as its arguments through attachArguments. The tagged account-login variant is the one
 * exception: it copies the bundle and adds an "accountLogin" entry, whose presence
 * AccountLoginFragment reads to start in account-name mode.
 */
package com.meituan.passport.mtui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.meituan.passport.IMtUIControler;
import com.meituan.passport.mtui.mobileLogin.AccountLoginFragment;
import com.meituan.passport.mtui.mobileLogin.DynamicAccountLoginFragment;
import com.meituan.passport.mtui.retrievepassword.RetrievePasswordFragment;

public class MtUIControlerImpl implements IMtUIControler {
    @Override
    public Fragment createIndexFragment(Bundle bundle) {
        return attachArguments(IndexFragment.newInstance(), bundle);
    }

    /**
     * Returns the same fragment it was given, so each factory method can build and return in one
     * expression; a null bundle simply leaves the fragment with null arguments.
     */
    public Fragment attachArguments(@NonNull Fragment mIndexFragment, Bundle bundle) {
        mIndexFragment.setArguments(bundle);
        return mIndexFragment;
    }

    @Override
    public Fragment createMobileAbTestFragment(Bundle bundle) {
        return attachArguments(new MobileAbTestFragment(), bundle);
    }

    @Override
    public Fragment createTaggedAccountLoginFragment(Bundle bundle) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        // The copy keeps the caller's bundle from gaining the "accountLogin" key, and a null
        // bundle still yields a usable arguments bundle.
        Bundle arguments = bundle != null ? new Bundle(bundle) : new Bundle();
        arguments.putString("accountLogin", "true");
        return attachArguments(fragment, arguments);
    }

    @Override
    public Fragment createAccountLoginFragment(Bundle bundle) {
        return attachArguments(new AccountLoginFragment(), bundle);
    }

    @Override
    public Fragment createDynamicAccountLoginFragment(Bundle bundle) {
        return attachArguments(new DynamicAccountLoginFragment(), bundle);
    }

    @Override
    public Fragment createRetrievePasswordFragment(Bundle bundle) {
        return attachArguments(new RetrievePasswordFragment(), bundle);
    }
}
