package com.dianping.dataservice.http.impl;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's plain HTTP service, on a pool of its own.
 */
public class NVDefaultHttpService extends DefaultHttpService {

    public NVDefaultHttpService(Context context) {
        super(context, new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
    }
}
