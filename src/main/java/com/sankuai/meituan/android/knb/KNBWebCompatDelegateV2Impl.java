package com.sankuai.meituan.android.knb;

import android.content.Context;

/**
 * The delegate of compat modes 1 and 2.
 */
class KNBWebCompatDelegateV2Impl extends KNBWebCompatDelegateImpl {

    KNBWebCompatDelegateV2Impl(Context context, IKnbActivityHandler handler) {
        super(context, handler);
    }
}
