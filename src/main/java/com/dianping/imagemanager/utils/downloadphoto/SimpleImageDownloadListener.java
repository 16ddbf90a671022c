/*
 * Implements every ImageDownloadListener callback as a no-op, so a subclass can override only the
 * callbacks it needs, for example onSuccess alone.
 */
package com.dianping.imagemanager.utils.downloadphoto;

public class SimpleImageDownloadListener implements ImageDownloadListener {
    @Override
    public void onStart(BaseImageRequest request) {

    }

    @Override
    public void onProgress(BaseImageRequest request, int progress, int max) {

    }

    @Override
    public void onSuccess(BaseImageRequest request, DownloadContent content) {

    }

    @Override
    public void onFailure(BaseImageRequest request) {

    }

    @Override
    public void onFinish(BaseImageRequest request, DownloadContent content) {

    }
}
