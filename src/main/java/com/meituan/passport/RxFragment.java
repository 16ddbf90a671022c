/*
 * Extends the RxLifecycle support fragment with a transformer that hands items to the main thread
 * only while the fragment is started. Each item is combined with the latest lifecycle event into a
 * Pair. If that event lies outside START to STOP, the item waits for the next START; it is then
 * unwrapped and bound to the lifecycle.
 */
package com.meituan.passport;

import android.util.Pair;

import rx.Observable;

@SuppressWarnings("WeakerAccess")
public class RxFragment extends com.trello.rxlifecycle.components.support.RxFragment {

    public <T> Observable.Transformer<T, T> lifecycleTransformer() {
        return observable -> applyRetryPolicy(observable);
    }

    private Observable applyRetryPolicy(Observable observable) {
        // Shared so that withLatestFrom and the delay selector both read one lifecycle stream.
        Observable stop = lifecycle().share();
        return observable
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .withLatestFrom(stop, SubscribeFilter.create())
                .delay(pair -> resubscribeIfStopped(stop, (Pair) pair))
                .map(pair -> getPairFirst((Pair) pair))
                .compose(bindToLifecycle());
    }

    // emits START at once while between START and STOP, else waits for the next START event
    private static Observable resubscribeIfStopped(Observable start, Pair pair) {
        // By FragmentEvent order, START, RESUME and PAUSE count as running; take(1) ends the wait
        // at the first START.
        return ((com.trello.rxlifecycle.FragmentEvent) pair.second).compareTo(com.trello.rxlifecycle.FragmentEvent.START) >= 0
                && ((com.trello.rxlifecycle.FragmentEvent) pair.second).compareTo(com.trello.rxlifecycle.FragmentEvent.STOP) < 0 ?
                Observable.just(com.trello.rxlifecycle.FragmentEvent.START)
                : start.filter(event -> isStartEvent((com.trello.rxlifecycle.FragmentEvent) event)).take(1);
    }

    private static Boolean isStartEvent(com.trello.rxlifecycle.FragmentEvent event) {
        return event == com.trello.rxlifecycle.FragmentEvent.START;
    }

    private static Object getPairFirst(Pair pair) {
        return pair.first;
    }

}
