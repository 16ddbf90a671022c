/*
 * Hosts a single scanning fragment, chosen from the card type and scan type in the scan config
 * held by the CardScannerManager singleton. If no config is set, the activity reports error 1001
 * through the manager and finishes. Key presses go to the fragment first when it implements
 * KeyDownHandler, and activity results with request code 1000 go straight to the fragment; the
 * activity's default handling covers everything else.
 */
package com.meituan.android.edfu.cardscanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.meituan.android.edfu.cardscanner.constants.ErrorCodes;
import com.meituan.android.edfu.cardscanner.utils.Logger2;

public class CardScannerActivity extends AppCompatActivity {

    private static final String TAG = CardScannerActivity.class.getSimpleName();

    /**
     * Tag the fragment is added under, so that after the activity is recreated the existing
     * instance can be looked up instead of a second one being added.
     */
    private static final String FRAGMENT_TAG = "fragment_basecard";

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_scan);

        // Without a config there is nothing to scan, so the error is reported and the method
        // returns before the config getters below are called.
        if(CardScannerManager.getInstance().getScanConfig() == null) {
            CardScannerManager.getInstance().notifyError(1001,
                    ErrorCodes.getMessage(1001));
            finish();
            return;
        }

        int scanType = CardScannerManager.getInstance().getScanConfig().getScanType();
        int cardType = CardScannerManager.getInstance().getScanConfig().getCardType();

        // On recreation the fragment manager has already restored the fragment, so only the
        // reference is recovered and no new transaction is made.
        if(savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            return;
        }

        if(fragment == null) {
            fragment = com.meituan.android.edfu.cardscanner.fragment.ScanFragmentFactory.newInstance(cardType, scanType);
            // If the factory returns null for this card and scan type pair, nothing is added and
            // the container stays empty.
            if(fragment != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, fragment, FRAGMENT_TAG)
                        .commit();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.log(TAG, "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyUp = false;
        if(fragment instanceof KeyDownHandler) {
            keyUp = ((KeyDownHandler) fragment).onKeyDown(keyCode, event);
        }
        // A true result means the fragment consumed the key, so the activity's default key
        // handling is skipped.
        if(keyUp) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 1000 is forwarded to the fragment, and the activity's own handling is
        // bypassed for it.
        if(requestCode == 1000) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
