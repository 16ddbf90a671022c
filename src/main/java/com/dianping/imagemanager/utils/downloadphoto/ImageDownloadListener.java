/*
 * Callback interface for a single image request, reporting start, progress as a value out of max,
 * success with its content, failure, and a final finish call that also receives the content.
 */
package com.dianping.imagemanager.utils.downloadphoto;

public interface ImageDownloadListener {

	public void onStart(BaseImageRequest request);

	public void onProgress(BaseImageRequest request, int progress, int max);

	public void onSuccess(BaseImageRequest request, DownloadContent content);

	public void onFailure(BaseImageRequest request);

	public void onFinish(BaseImageRequest request, DownloadContent content);

}
