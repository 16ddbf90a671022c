/*
 * Maps a ProgressEvent to a 0-100 percentage: 10 once the request is sent, 20 once the response
 * arrives, then 20 to 100 while the body is read.
 */
package com.sankuai.common.net.impl;

import com.sankuai.common.net.interceptor.ProgressInterceptor.ProgressEvent;

/**
 * 将真实进度转换为假进度，0-100
 */
public class FakeProgressConvertor {
    public int progressConvertor(ProgressEvent event) {
        int progress = 0;
        switch (event.getType()) {
        case ProgressEvent.TYPE_REQUESTED:
            progress = 10;
            break;
        case ProgressEvent.TYPE_RESPONSED:
            progress = 20;
            break;
        case ProgressEvent.TYPE_PROGRESS:
            double rate;
            // Reads beyond the total are capped at rate 1; e.g. 512 of 1024 bytes gives 0.5 and
            // progress 20 + 40 = 60, and 0 of 0 gives NaN, which the int cast turns into 0.
            if (event.getReaded() > event.getTotal()) {
                rate = 1;
            } else {
                rate = (double) event.getReaded() / event.getTotal();
            }
            progress = (int) (20.0 + rate * 80);
            break;
        default:
            progress = 0;
        }
        return progress;
    }
}
