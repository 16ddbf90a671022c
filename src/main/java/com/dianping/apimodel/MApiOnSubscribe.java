/*
 * Adapts a request factory to an RxJava source: each subscription calls createRequest, takes its
 * MApiRequest and passes it to the subscriber's onNext, with no completion or error signal.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.MApiRequest;

import rx.Observable;
import rx.Subscriber;

public abstract class MApiOnSubscribe implements Observable.OnSubscribe {

    public abstract BaseRequestBin createRequest();

    @Override
    public void call(Object subscriber) {
        deliver((Subscriber<? super MApiRequest>) subscriber);
    }

    public void deliver(Subscriber<? super MApiRequest> subscriber) {
        BaseRequestBin baseRequestBin = createRequest();
        MApiRequest req = baseRequestBin.getRequest();
        subscriber.onNext(req);
    }
}
