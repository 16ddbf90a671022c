package com.meituan.passport;

import android.util.Pair;

import rx.functions.Func2;

/**
 * Pairs a stream item with the lifecycle event that was current when it came, for RxFragment to
 * hold the item back until the fragment is started.
 */
final class SubscribeFilter {

    private SubscribeFilter() {
    }

    static <T, E> Func2<T, E, Pair<T, E>> create() {
        return Pair::new;
    }
}
