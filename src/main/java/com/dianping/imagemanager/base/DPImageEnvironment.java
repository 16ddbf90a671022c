/*
 * Holds process-wide settings for the image library and tracks whether external storage is
 * mounted. init first sets up the base environment. On its first effective call it keeps the
 * application context, sets up the disk and memory caches, and registers a receiver that refreshes
 * externalStorageMounted on media broadcasts. A static list of download interceptors is kept apart
 * from the singleton and can be changed at any time.
 */
package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.dianping.gryphon.GPCacheWrapper;
import com.dianping.imagemanager.image.cache.DiskCacheHelper;
import com.dianping.imagemanager.image.cache.memory.AnimatedImageDataCache;
import com.dianping.imagemanager.image.cache.memory.ImageMemoryCache;
import com.dianping.imagemanager.image.loader.GenericImageLoader;
import com.dianping.imagemanager.utils.GlobalDownloadContentInterceptor;
import com.dianping.imagemanager.utils.Log;

import java.util.ArrayList;

/**
 * 图片环境初始化类
 *
 */
public class DPImageEnvironment {

	/**
	 * Shared by all callers and not synchronized; duplicates are allowed, and remove drops only
	 * the first matching entry.
	 */
	private static ArrayList<GlobalDownloadContentInterceptor> downloadInterceptors = new ArrayList<GlobalDownloadContentInterceptor>();

	public static void addDownloadInterceptor(GlobalDownloadContentInterceptor interceptor){
        downloadInterceptors.add(interceptor);
    }
	
	/**
	 * Returns the live list, so callers see and can change the registered interceptors directly.
	 */
	public static ArrayList<GlobalDownloadContentInterceptor> getDownloadInterceptors(){
		return downloadInterceptors;
	}
	
	public static void removeDownloadInterceptor(GlobalDownloadContentInterceptor interceptor){
        downloadInterceptors.remove(interceptor);
    }

    private static class DPImageEnvironmentInnerClass {
        /**
         * Built on the first call to getInstance, through the holder class.
         */
        static final DPImageEnvironment instance = new DPImageEnvironment();
    }

    public static DPImageEnvironment getInstance() {
        return DPImageEnvironmentInnerClass.instance;    // safe, no lock needed, according to Java language spec
    }

    public Context context;
    public boolean initialized = false;

    public boolean cacheEnabled = false;
    public boolean diskCacheEnabled = true;
	public int mediaState = 0;
    public boolean mediaMounted = false;
    public boolean loaderFlag = false;
	public boolean externalStorageMounted = false;
	public boolean debugEnabled=false;

    private DPImageEnvironment() {
    }

    /**
     * The base environment is set up on every call, but the rest runs only while no context is
     * stored, so later calls with another context are ignored. The application context is kept
     * rather than the one passed in; if it resolves to null, the caches and receiver are skipped,
     * yet initialized is still set to true.
     */
    public void init(Context context) {
        IMBaseEnvironment.getInstance().init(context);
        if (this.context == null && context != null) {
            if (context instanceof Application) {
                this.context = context;
            } else {
                this.context = context.getApplicationContext();
            }

            if (this.context != null) {
                GPCacheWrapper.init(this.context);
                DiskCacheHelper.init(this.context);
                ImageMemoryCache.getInstance().init(this.context);

                IntentFilter externalFilter = new IntentFilter();
                externalFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                externalFilter.addAction(Intent.ACTION_MEDIA_EJECT);
                externalFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                externalFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
                externalFilter.addAction(Intent.ACTION_MEDIA_SHARED);
                externalFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                externalFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
                externalFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
                externalFilter.addAction(Intent.ACTION_MEDIA_NOFS);
                externalFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
                // Media broadcasts carry a file: URI, and a filter with no data scheme would not
                // match intents that have data.
                externalFilter.addDataScheme("file");
                this.context.registerReceiver(storageReceiver, externalFilter);
            }

            initialized = true;
	        // Read once here; after that, only the receiver updates it.
	        externalStorageMounted = Environment.getExternalStorageState().equals(
			        Environment.MEDIA_MOUNTED);
        }
    }

	/**
	 * Toggles the loader's debug mode; loaderFlag is left unchanged.
	 */
	public void setLoaderEnabled(boolean enabled) {
		GenericImageLoader.getInstance().setDebugMode(enabled);
	}

    /**
     * Memory clearing covers both the bitmap cache and the animated image data cache.
     */
    public void clearCaches(boolean includeMemoryCache, boolean includeDiskCache) {
        if (includeMemoryCache) {
            ImageMemoryCache.getInstance().clear();
            AnimatedImageDataCache.getInstance().clear();
        }

        if (includeDiskCache) {
            DiskCacheHelper.clear();
        }
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

	public void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	private BroadcastReceiver storageReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.debug("receive",action);
			// Recomputes the value from the current storage state, whatever the action was.
			externalStorageMounted = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		}

	};
}
