/*
 * Loads a list of image URLs one after another on a shared single-thread executor. It reports each
 * result, then a final summary, to a MultiImageDownloadListener on the main thread. The worker
 * thread appends to the success, failure and content lists and posts messages that carry only an
 * index into them. The main-thread handler looks the entries up and drops every message once the
 * task is cancelled or has no listener. start() queues the task; cancel() both flags it and
 * removes it from the queue.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dianping.imagemanager.utils.ImageManagerUtils;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PreloadTask implements Runnable {
	/**
	 * Holds at most 128 waiting tasks; with DiscardOldestPolicy a new task beyond that drops the
	 * oldest waiting one, which then never runs or reports.
	 */
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(
			128);
	public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1,
			1, 30, TimeUnit.SECONDS, workQueue,
			new ThreadPoolExecutor.DiscardOldestPolicy());

	static {
		// Lets the single worker thread end after 30 idle seconds instead of staying alive.
		EXECUTOR.allowCoreThreadTimeOut(true);
	}

	public static final int MSG_ITEM_SUCCESS = 1;
	public static final int MSG_ITEM_FAILED = 2;
	public static final int MSG_ALL_SUCCESS = 3;
	public static final int MSG_COMPLETE = 4;

	ArrayList<String> urls;
	ArrayList<String> successUrls;
	ArrayList<String> failedUrls;
	private ArrayList<DownloadContent> contents;
	private MultiImageDownloadListener listener;
	private boolean cancelled = false;
	private boolean thumbnailMode = false;
	private boolean stopOnFailure = false;
	private DPImageDownloader downloader = DPImageDownloader.getInstance();

	/**
	 * Bound to the main looper, so listener callbacks run on the main thread whatever thread ran
	 * the loads.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (listener != null && !cancelled) {
				switch (msg.what) {
				case MSG_ITEM_SUCCESS:
					listener.onSuccess(successUrls.get(msg.arg1),
							contents.get(msg.arg1));
					break;
				case MSG_ITEM_FAILED:
					listener.onFailed(failedUrls.get(msg.arg1));
					break;
				case MSG_ALL_SUCCESS:
					listener.onAllSuccess(contents);
					break;
				case MSG_COMPLETE:
					listener.onComplete(successUrls, contents, failedUrls);
					break;
				}
			}
		}
	};

	public PreloadTask(ArrayList<String> urls, MultiImageDownloadListener listener) {
		// Copies the list, so later changes to the caller's list do not affect this task.
		this.urls = new ArrayList<>(urls);
		this.listener = listener;
	}

	public void start() {
		EXECUTOR.execute(this);
	}

	public void setThumbnailMode(boolean thumbnailMode) {
		this.thumbnailMode = thumbnailMode;
	}

	public void cancel() {
		cancelled = true;
		// Removal only affects a task still waiting in the queue; a running task stops at its next
		// URL check, and messages already posted are dropped by the handler.
		EXECUTOR.remove(this);
	}

	public void setStopOnFailure(boolean stopOnFailure) {
		this.stopOnFailure = stopOnFailure;
	}

	@Override
	public void run() {
		// The lists are created per run, so the indices in messages refer to this run's lists.
		successUrls = new ArrayList<>();
		failedUrls = new ArrayList<>();
		contents = new ArrayList<>();

		for (String url : urls) {
			if (cancelled) {
				return;
			}

			// Thumbnail mode on a URL not ending in ".gif" or ".mp4" gives 0; every other case,
			// including thumbnail mode off, gives 4.
			int sampleSize = thumbnailMode && !url.endsWith(".gif") && !url.endsWith(".mp4") ? 0 : 4;
			// Network URLs get a NetworkImageRequest and anything else a LocalImageRequest, both
			// on the default flags.
			BaseImageRequest request = ImageManagerUtils.isNetworkUrl(url) ?
					new NetworkImageRequest.Builder(url)
					.withSampleSize(sampleSize)
					.build() : new LocalImageRequest.Builder(url)
					.withSampleSize(sampleSize)
					.build();
			// Blocks this worker thread until the loader returns; a null result counts as a
			// failure.
			DownloadContent content = downloader.loadContent(request);
			if (content != null && content.isSuccess()) {
				contents.add(content);
				successUrls.add(url);
				Message msg = handler.obtainMessage(MSG_ITEM_SUCCESS);
				// successUrls and contents grow together, so the same index finds both the URL and
				// its content.
				msg.arg1 = successUrls.size() - 1;
				msg.sendToTarget();
			} else {
				failedUrls.add(url);
				Message msg = handler.obtainMessage(MSG_ITEM_FAILED);
				msg.arg1 = failedUrls.size() - 1;
				msg.sendToTarget();
				// Stopping early leaves fewer results than URLs, so neither summary message below
				// is sent.
				if (stopOnFailure) {
					break;
				}
			}
		}

		if (!cancelled) {
			// An empty URL list gives 0 == 0 and reports onAllSuccess with an empty list;
			// onComplete is sent only when some URL failed and every URL was tried.
			if (successUrls.size() == urls.size()) {
				handler.obtainMessage(MSG_ALL_SUCCESS).sendToTarget();
			} else if ((successUrls.size() + failedUrls.size()) == urls.size()) {
				handler.obtainMessage(MSG_COMPLETE).sendToTarget();
			}
		}
	}
}
