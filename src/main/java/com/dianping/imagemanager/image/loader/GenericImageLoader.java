/*
 * Public entry point that validates input, checks that the image environment is initialized, and
 * hands each request to the ImageLoader singleton matching its kind. Asynchronous loads go through
 * addListener, synchronous ones through loadRequest, and multi-image preloads through a started
 * PreloadTask. Every method that checks the environment logs and returns null or false when it is
 * not initialized, so no loader is used before initialization.
 */
package com.dianping.imagemanager.image.loader;

import android.text.TextUtils;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.imagemanager.utils.Log;
import com.dianping.imagemanager.utils.downloadphoto.AssetImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;
import com.dianping.imagemanager.utils.downloadphoto.LocalImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.MultiImageDownloadListener;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.PreloadTask;

import java.util.ArrayList;

public class GenericImageLoader {

    private static final String TAG = "GenericImageLoader";

    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private boolean debugMode = false;

    private GenericImageLoader(){
    }

    private static class GenericImageLoaderInnerClass {
        static final GenericImageLoader instance = new GenericImageLoader();
    }

    public static GenericImageLoader getInstance() {
        return GenericImageLoaderInnerClass.instance;
    }

    /**
     * Dispatch order: network requests go to StarmanNetworkImageLoader when they prefer cache and
     * to NetworkImageLoader otherwise. Asset requests go to AssetImageLoader, and anything else
     * falls through to LocalImageLoader.
     */
    private ImageLoader selectLoader(BaseImageRequest request){
        if (request instanceof NetworkImageRequest) {
            if (((NetworkImageRequest)request).isPreferCache()) {
                return StarmanNetworkImageLoader.getInstance();
            } else {
                return NetworkImageLoader.getInstance();
            }
        } else if (request instanceof AssetImageRequest) {
            return AssetImageLoader.getInstance();
        } else {
            return LocalImageLoader.getInstance();
        }
    }

    /**
     * Builds a network or local request from the URL and registers the listener, so loading
     * proceeds asynchronously; the returned request is the handle for removeListener. The priority
     * argument is stored as the request's sample size. URLs that fail isNetworkUrl become
     * LocalImageRequest, so this path never builds an asset request.
     */
    public BaseImageRequest download(String url, int priority, ImageDownloadListener imageDownloadListener)
    {
        if (TextUtils.isEmpty(url) || imageDownloadListener == null) {
            return null;
        }
        if (!DPImageEnvironment.getInstance().initialized) {
            Log.e(TAG, "Download environment is not inited yet. Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return null;
        }

        BaseImageRequest request = null;
        if (ImageManagerUtils.isNetworkUrl(url)) {
            request = new NetworkImageRequest.Builder(url).withSampleSize(priority).build();
        } else {
            request = new LocalImageRequest.Builder(url).withSampleSize(priority).build();
        }
        ImageLoader loader = selectLoader(request);
        loader.addListener(request, imageDownloadListener);
        return request;
    }

    /**
     * Runs the load on the calling thread and returns the loader's result directly, with no
     * listener involved.
     */
    public DownloadContent loadContent(BaseImageRequest request) {
        if (request == null) {
            return null;
        }
        if (!DPImageEnvironment.getInstance().initialized) {
            Log.e(TAG, "Download environment is not inited yet. Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return null;
        }

        ImageLoader loader = selectLoader(request);
        return loader.loadRequest(request);
    }

    /**
     * Works like loadContent, but builds the request itself with sample size 0.
     */
    public DownloadContent loadContentByUrl(String url) {
        if (url == null || url.length() == 0) {
            return null ;
        }
        if (!DPImageEnvironment.getInstance().initialized) {
            Log.e(TAG, "Download environment is not inited yet. Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return null;
        }

        BaseImageRequest request;
        if (ImageManagerUtils.isNetworkUrl(url)) {
            request = new NetworkImageRequest.Builder(url).withSampleSize(
                    0).build();
        }else{
            request = new LocalImageRequest.Builder(url).withSampleSize(
                    0).build();
        }
        ImageLoader loader = selectLoader(request);
        return loader.loadRequest(request);
    }

    public PreloadTask preload(ArrayList<String> sources, MultiImageDownloadListener imageDownloadListener )
    {
        // Defaults to full-size sources and to continuing past failures.
        return preload(sources, imageDownloadListener, false, false);
    }

    public PreloadTask preload(ArrayList<String> sources, MultiImageDownloadListener imageDownloadListener,
                               boolean useThumbnailSource, boolean stopWhenFailed)
    {
        if (!DPImageEnvironment.getInstance().initialized) {
            Log.e(TAG, "Download environment is not inited yet. Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return null;
        }

        // start is called before the task is returned, so loading may already be under way when
        // the caller receives it.
        PreloadTask task = new PreloadTask(sources, imageDownloadListener);
        task.setThumbnailMode(useThumbnailSource);
        task.setStopOnFailure(stopWhenFailed);
        task.start();
        return task;
    }

    public boolean addListener(BaseImageRequest request, ImageDownloadListener listener) {
        // Unlike removeListener, this rejects a request with an empty URL.
        if (request == null || TextUtils.isEmpty(request.getUrl()) || listener == null) {
            return false;
        }
        if (!DPImageEnvironment.getInstance().initialized) {
            Log.e(TAG, "Download environment is not inited yet. Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return false;
        }

        ImageLoader loader = selectLoader(request);
        loader.addListener(request, listener);
        return true;
    }

    /**
     * Returns true whenever the call reaches the loader, whether or not the listener was
     * registered there.
     */
    public boolean removeListener(BaseImageRequest request, ImageDownloadListener listener) {
        if (request == null || listener == null) {
            return false;
        }
        if (!DPImageEnvironment.getInstance().initialized) {
            Log.e(TAG, "Download environment is not inited yet. Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return false;
        }

        ImageLoader loader = selectLoader(request);
        loader.removeListener(request, listener);
        return true;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
