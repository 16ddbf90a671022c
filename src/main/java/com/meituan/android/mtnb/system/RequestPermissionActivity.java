/*
 * Asks for permission to read and write contacts as soon as it is created, hands the grant check
 * on the results to a listener decoded from the launching intent, and then finishes itself. The
 * listener is optional; without it the result is dropped.
 */
package com.meituan.android.mtnb.system;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.meituan.android.mtnb.MtnbJsonCodec;

public class RequestPermissionActivity extends Activity {
    private PermissionResultListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Only a decoded object that implements PermissionResultListener is kept. Anything
            // else leaves listener null, and notifyResult then does nothing.
            Object json = MtnbJsonCodec.decode(getIntent().getStringExtra("request_contacts_permission"));
            if (json instanceof PermissionResultListener) {
                listener = (PermissionResultListener) json;
            }
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches the one passed in onCreate; any other code neither notifies nor
        // finishes.
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    notifyResult(true);
                } else {
                    notifyResult(false);
                }
                finish();
                break;
        }
    }

    private void notifyResult(boolean isGrant) {
        if (listener != null) {
            listener.onResult(isGrant);
        }
    }
}
