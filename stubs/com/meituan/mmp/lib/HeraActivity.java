/*
 * Stand-in for the mini-program engine's (MMP) page activity (HeraActivity), a host that is not in the
 * program: a page asks for the privacy permissions of a scene through the container's permission guard.
 */
package com.meituan.mmp.lib;

import android.support.v4.app.FragmentActivity;

import com.meituan.msi.privacy.permission.MsiPermissionGuard;

public class HeraActivity extends FragmentActivity {

    public void requestPrivacyPermissions(String[] permissions, String token,
                                          MsiPermissionGuard.PermissionCallback callback) {
        new MsiPermissionGuard().requestPermissions(this, permissions, token, callback);
    }
}
