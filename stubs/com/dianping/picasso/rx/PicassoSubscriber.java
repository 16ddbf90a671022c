// Stand-in for the Picasso dynamic-view engine's subscriber (an outside SDK).
package com.dianping.picasso.rx;

public interface PicassoSubscriber<T> {
    void onNext(T value);

    void onError(Throwable e);

    void onCompleted();
}
