/*
 * Offers a process-wide singleton whose methods forward single requests, content loads, batch
 * preloads and listener registration to the GenericImageLoader singleton. It keeps no state of its
 * own and adds no logic.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.image.loader.GenericImageLoader;

import java.util.ArrayList;

public class DPImageDownloader {

	private static final String TAG = "DPImageDownloader";

	private DPImageDownloader() {

	}

	/**
	 * The holder class is loaded on the first call, so the instance is created lazily, and class
	 * initialization makes that creation happen once even across threads.
	 */
	public static DPImageDownloader getInstance() {
		return DPImageDownloaderInnerClass.INSTANCE;
	}

	private static class DPImageDownloaderInnerClass {
		static final DPImageDownloader INSTANCE = new DPImageDownloader();
	}

	public BaseImageRequest requestImage(String url, int flags,
			ImageDownloadListener listener) {
		return GenericImageLoader.getInstance().download(url, flags, listener);
	}

	public DownloadContent loadContent(BaseImageRequest request) {
		return GenericImageLoader.getInstance().loadContent(request);
	}

	public DownloadContent loadContentByUrl(String url) {
		return GenericImageLoader.getInstance().loadContentByUrl(url);
	}

	/**
	 * Same as the four-argument form with thumbnailMode and stopOnFailure both false.
	 */
	public PreloadTask preload(ArrayList<String> urls,
			MultiImageDownloadListener listener) {
		return GenericImageLoader.getInstance().preload(urls, listener, false,
				false);
	}

	public PreloadTask preload(ArrayList<String> urls,
			MultiImageDownloadListener listener, boolean thumbnailMode,
			boolean stopOnFailure) {
		return GenericImageLoader.getInstance().preload(urls, listener,
				thumbnailMode, stopOnFailure);
	}

	/**
	 * Registers the listener on the request through the loader and returns the loader's result
	 * unchanged; cancel below undoes this with removeListener.
	 */
	public boolean download(BaseImageRequest request,
			ImageDownloadListener listener) {
		return GenericImageLoader.getInstance().addListener(request, listener);
	}

	public boolean cancel(BaseImageRequest request,
			ImageDownloadListener listener) {
		return GenericImageLoader.getInstance()
				.removeListener(request, listener);
	}

}
