// Stand-in for the Picasso dynamic-view engine's observable (an outside SDK): each subscription
// runs the OnSubscribe it was made with.
package com.dianping.picasso.rx;

public class PicassoObservable<T> {

    public interface OnSubscribe<T> {
        void call(PicassoSubscriber<T> subscriber);
    }

    private final OnSubscribe<T> onSubscribe;

    private PicassoObservable(OnSubscribe<T> onSubscribe) {
        this.onSubscribe = onSubscribe;
    }

    public static <T> PicassoObservable<T> create(OnSubscribe<T> onSubscribe) {
        return new PicassoObservable<>(onSubscribe);
    }

    public void subscribe(PicassoSubscriber<T> subscriber) {
        onSubscribe.call(subscriber);
    }
}
