package com.meituan.android.edfu.cardscanner.fragment;

import android.support.v4.app.Fragment;

/**
 * The scan page of a card and scan type.
 */
public final class ScanFragmentFactory {
    private ScanFragmentFactory() {
    }

    public static Fragment newInstance(int cardType, int scanType) {
        return CardScanFragment.newInstance(cardType, scanType);
    }
}
