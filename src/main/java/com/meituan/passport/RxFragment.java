package com.meituan.passport;

import android.util.Pair;

import rx.Observable;

/**
 * Base fragment whose transformer holds stream items until the fragment is started.
 */
@SuppressWarnings("WeakerAccess")
public class RxFragment extends com.trello.rxlifecycle.components.support.RxFragment {

    public <T> Observable.Transformer<T, T> lifecycleTransformer() {
        return observable -> applyRetryPolicy(observable);
    }

    private Observable applyRetryPolicy(Observable observable) {
        Observable stop = e().i();
        return observable
                .a(rx.a.b.a_2.a())
                .a(stop, SubscribeFilter.a())
                .b(pair -> resubscribeIfStopped(stop, (Pair) pair))
                .f(pair -> getPairFirst((Pair) pair))
                .a(f());
    }

    // emits START at once while between START and STOP, else waits for the next START event
    private static Observable resubscribeIfStopped(Observable start, Pair pair) {
        // Relies on the declaration order of the event type. Values from START up to but not
        // including STOP count as started; any other value waits for the next START.
        return ((com.trello.rxlifecycle.b_2) pair.second).compareTo(com.trello.rxlifecycle.b_2.START) >= 0
                && ((com.trello.rxlifecycle.b_2) pair.second).compareTo(com.trello.rxlifecycle.b_2.STOP) < 0 ?
                Observable.a(com.trello.rxlifecycle.b_2.START)
                : start.d(event -> isStartEvent((com.trello.rxlifecycle.b_2) event)).b(1);
    }

    private static Boolean isStartEvent(com.trello.rxlifecycle.b_2 event) {
        return event == com.trello.rxlifecycle.b_2.START;
    }

    private static Object getPairFirst(Pair pair) {
        // first is the stream item; second is the lifecycle event read in resubscribeIfStopped.
        return pair.first;
    }

}
