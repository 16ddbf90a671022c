package com.dianping.imagemanager.utils.downloadphoto.httpservice;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * The HTTP service of the image loaders: the application context and the executor its requests
 * run on.
 */
public class DefaultHttpService {

    private final Context context;
    private final Executor executor;

    public DefaultHttpService(Context context, Executor executor) {
        this.context = context;
        this.executor = executor;
    }
}
