/*
 * Shows progress as "N%" text on a TextView: each event is turned into a 0-100 value by
 * FakeProgressConvertor and the text update is posted to the view.
 */
package com.sankuai.common.net.impl;

import android.widget.TextView;

import com.sankuai.common.net.interceptor.ProgressInterceptor.ProgressEvent;
import com.sankuai.common.net.interceptor.ProgressInterceptor.ProgressListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class TextViewProgressListener implements ProgressListener {
    /**
     * Held weakly so the listener does not keep the view alive; once the view is collected,
     * updates are dropped.
     */
    private Reference<TextView> viewRef;

    public TextViewProgressListener(TextView view) {
        viewRef = new WeakReference<TextView>(view);
    }

    @Override
    public void updateProgress(ProgressEvent event) {
        final TextView view = viewRef.get();
        final int progress = new FakeProgressConvertor().progressConvertor(event);
        if (view != null) {
            // post runs setText on the view's UI thread, so updateProgress can be called from any
            // thread.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setText(progress + "%");
                }
            });

        }
    }
}
