/*
 * Callbacks for a batch preload, each with an empty body so subclasses override only what they
 * need. PreloadTask calls them on the main thread, using onAllSuccess when every URL loads and
 * onComplete when some failed and every URL was tried.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import java.util.ArrayList;

public abstract class MultiImageDownloadListener {
	public void onSuccess(String url, DownloadContent content) {
	}

	public void onFailed(String url) {
	}

	public void onAllSuccess(ArrayList<DownloadContent> contents) {
	}

	public void onComplete(ArrayList<String> successUrls,
			ArrayList<DownloadContent> contents, ArrayList<String> failedUrls) {
	}
}
