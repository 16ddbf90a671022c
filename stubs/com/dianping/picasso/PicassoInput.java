// Stand-in for the Picasso dynamic-view engine's input (an outside SDK, a JavaScript layout
// engine): a layout's name and script; computing the layout is the engine's, so the computed
// input is this input as it is.
package com.dianping.picasso;

import android.content.Context;

import com.dianping.picasso.rx.PicassoObservable;
import com.dianping.picasso.rx.PicassoSubscriber;

public class PicassoInput {
    public String name;
    public String layoutString;

    public PicassoObservable<PicassoInput> computePicassoInput(Context context) {
        return PicassoObservable.create(new PicassoObservable.OnSubscribe<PicassoInput>() {
            @Override
            public void call(PicassoSubscriber<PicassoInput> subscriber) {
                subscriber.onNext(PicassoInput.this);
                subscriber.onCompleted();
            }
        });
    }
}
