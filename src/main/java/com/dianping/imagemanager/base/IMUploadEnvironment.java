/*
 * Singleton that holds what image uploads need: the application context, an API service set by the
 * host, size limits of 2048 by 2048, and a private upload directory.
 */
package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;

import java.io.File;

/**
 * 上传环境
 */
public class IMUploadEnvironment {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ALTERNATE = 1;
    public static final int MAX_BYTES = 4096;

    private static class IMUploadEnvironmentInnerClass {
        static final IMUploadEnvironment instance = new IMUploadEnvironment();
    }

    public static IMUploadEnvironment getInstance() {
        return IMUploadEnvironmentInnerClass.instance;
    }

    public Context context;
    public MApiService mApiService;
    public boolean initialized = false;
    public int maxWidth = 2048;
    public int maxHeight = 2048;
    public File uploadDir;

    private IMUploadEnvironment() {
    }

    /**
     * Guarded by initialized rather than by the stored context, so it runs once, while the base
     * environment is set up on every call. Mode 0 is Context.MODE_PRIVATE, and getDir creates the
     * directory when it does not exist.
     */
    public void init(Context context) {
        IMBaseEnvironment.getInstance().init(context);
        if (!initialized && context != null) {
            if (context instanceof Application) {
                this.context = context;
            } else {
                this.context = context.getApplicationContext();
            }
            uploadDir = context.getDir("upload", 0);
            initialized = true;
        }
    }

    public void setApiService(MApiService service) {
        this.mApiService = service;
    }

    public MApiService getApiService() {
        return this.mApiService;
    }
}
