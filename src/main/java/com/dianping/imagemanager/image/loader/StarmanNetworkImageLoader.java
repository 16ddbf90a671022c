/*
 * Loads network images in sessions. A worker task first looks for a local copy in the disk cache,
 * or optionally in a GPCache file. If entries are left and the session is not cancelled, it builds
 * a Starman DownloadTask. That task's listener reports progress and, when the download finishes,
 * queues a decode task. Session state moves from CACHE_CHECKING to HTTP_REQUIRING to DECODING, and
 * each step acts only if the session is still in the state the previous step set. Entries are
 * notified with 3 for success, 4 for failure and 2 for progress, and entries are removed once
 * their result is settled.
 */
package com.dianping.imagemanager.image.loader;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.gryphon.GPCache;
import com.dianping.gryphon.GPCacheBucket;
import com.dianping.gryphon.GPCacheWrapper;
import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.image.cache.DiskCacheHelper;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.DefaultHttpService;
import com.dianping.starman.DownloadCenter;
import com.dianping.starman.DownloadTask;
import com.dianping.starman.StarmanConfig;
import com.dianping.starman.listener.DownloadListener;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loader for network images, downloading through Starman.
 */
class StarmanNetworkImageLoader extends ImageLoader {
	private static final String TAG = "StarmanNetworkImageLoader";
	private static final String TYPE_NAME = "NetworkImage";
	private DefaultHttpService httpService;
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);

	private StarmanNetworkImageLoader() {
		super(4, 4);
		// The HTTP service gets its own six-thread pool, and Starman is given the app context and
		// four picture threads before any task is built.
		httpService = new DefaultHttpService(DPImageEnvironment.getInstance().context,new ThreadPoolExecutor(6, 6, Integer.MAX_VALUE, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>()));
		DownloadCenter.setAppContext(DPImageEnvironment.getInstance().context);
		StarmanConfig.setPictureThreadCount(4);
        // tempDir is static but set only here, so createDownloadTask needs the singleton to exist
        // first; every download is written under the cache folder starmanTemp.
        tempDir = new File(DPImageEnvironment.getInstance().context.getCacheDir(),"starmanTemp/");
        if(!tempDir.exists()){
            tempDir.mkdirs();
        }
	}

	/**
	 * Holder idiom: the JVM creates the instance once, on the first getInstance call, and class
	 * initialization makes that thread-safe.
	 */
	private static class StarmanNetworkImageLoaderInnerClass {
		static final StarmanNetworkImageLoader instance = new StarmanNetworkImageLoader();
	}

	public static StarmanNetworkImageLoader getInstance() {
		return StarmanNetworkImageLoaderInnerClass.instance;
	}

	public NetworkSession newSession() {
		return new NetworkSession();
	}

	@Override
	public BaseSession createSession() {
		return newSession();
	}


    static File tempDir  ;
    /**
     * Builds a single-threaded, non-resumable picture-stream task that reuses connections and does
     * not force-overwrite; three retries are set only when enableRetry is true.
     */
    static DownloadTask createDownloadTask(String url , boolean enableRetry){
        DownloadTask.Builder builder = new DownloadTask.Builder(url,  tempDir.getPath());
        builder.setResumeEnabled(false).setType(DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM).setTimeout(100).setSingleThread(true).setCancelAll(false).setReuseConnection(true).setForceOverwrite(false);
        if(enableRetry){
            builder.setMaxRetry(3);
        }

        return builder.build();
    }

    @Override
	protected DownloadContent loadRequest(BaseImageRequest request) {
		return loadNetworkContent((NetworkImageRequest) request);
	}

	// Perform sychronized loading
	protected DownloadContent loadNetworkContent(NetworkImageRequest request) {
		// Synchronous loads skip Starman and are handed to the NetworkImageLoader singleton.
		return NetworkImageLoader.getInstance().loadNetworkContent(request);
	}

    @Override
    protected void cancelSession(BaseSession session) {
        cancelSession((NetworkSession)session);
    }

    /**
     * A session still checking its cache has no downloadTask yet, so nothing is cancelled; after a
     * backup switch this field holds the newest task.
     */
    protected void cancelSession(NetworkSession session) {
        if (session.downloadTask != null) {
            session.downloadTask.cancel();
        }
    }

    protected void startSession(NetworkSession session) {
		// The state is set before queuing so RequireImageTask can see whether the session moved on
		// while it waited.
		session.setState(SessionState.CACHE_CHECKING);
		this.submitTask(new RequireImageTask(session));
	}

    @Override
    protected void startSession(BaseSession session) {
        startSession((NetworkSession)session);
    }

    private class RequireImageTask extends BaseTask<NetworkImageRequest, NetworkSession> {

		public RequireImageTask(NetworkSession session) {
			super(session);
		}

		@Override
		public void run() {
			super.run();
			// passedTime minus startTime from BaseTask is the queue wait reported for progressive
			// sessions.
			long passedTime = SystemClock.elapsedRealtime();
            if (session.isProgressive()) {
                MonitorUtils.monitor("imagemonitor.predownload.pending", 200, 0, 0,
                        (int) (passedTime - startTime));
            }
			DownloadContent localContent = null;

			// Without isTimeoutEnabled no local lookup happens and localContent stays null, so the
			// miss branch below runs.
			if (session.isTimeoutEnabled()) {
                File diskCacheFile;
                String path = null;
                // The disk cache comes first; the GPCache JS_RESOURCE file for the current URL is
                // tried only on a disk miss and only with useGpCache.
                if((diskCacheFile = DiskCacheHelper.getCacheFile(session.getCacheBucket(), session.getCacheKey()))==null){
                    if(session.useGpCache){
                        GPCache gpCacheWrapper = GPCacheWrapper.getCache(GPCacheBucket.JS_RESOURCE);
                        path = gpCacheWrapper.getFilePath(session.getCurrentUrl());
                    }

                }else{
                    path = diskCacheFile.getPath();
                }

                // If both lookups missed, path is null and nothing is decoded.
                if(!TextUtils.isEmpty(path)){
                    localContent = decodeFile(path, session.getPriority(), session.getCurrentUrl(), session.getMaxWidth(), session.getMaxHeight(), session.hasTransform());
                }

				String cacheType = "";
				long currentTime = SystemClock.elapsedRealtime();
                // The metric is "diskCacheHit." plus the lowercased bucket name, or
                // "diskCacheHit.default"; hits send 200 and the file size, misses send -1.
                if(null != session.getCacheBucket()){
                    cacheType = "diskCacheHit."+session.getCacheBucket().toString().toLowerCase();
                }else {
                    cacheType = "diskCacheHit.default";
                }
				if (localContent != null && localContent.isSuccess()) {
					// Cache content is tagged 1 here; downloaded content gets 2 in
					// PostRequireImageTask.
					localContent.setRotation(1);
					MonitorUtils.monitorSampled(cacheType,
							200,
							0,
							(int) localContent.getFileSize(),
							(int) (currentTime-passedTime),
							5,
							10000);
				} else {
					MonitorUtils.monitorSampled(cacheType,
							-1,
							0,
							0,
							(int) (currentTime-passedTime),
							5,
							10000);
				}
			}

			if (session.getState() == SessionState.CACHE_CHECKING) {
				// The lock keeps entries stable while walking them; each entry gets its own
				// processContent result from the shared decoded content.
				synchronized (session) {
					if (localContent != null && localContent.isSuccess()) {
						Iterator<SessionEntry<NetworkImageRequest>> iterator = session.entryIterator();
						SessionEntry<NetworkImageRequest> curEntry;
						while (iterator.hasNext()) {
							curEntry = iterator.next();
							curEntry.content = processContent(curEntry.request, localContent);
							if(null != curEntry.content && curEntry.content.isSuccess()){
								notifyEntry(3, curEntry);
							}
							// Every entry is removed on a hit, so none is left for a download.
							session.removeEntry(iterator);
						}
					} else {
						//disk cache query failed, check in the other Entry, and entry require disk cache should be canceled
						//1. remove Entry requiring disk cache
						Iterator<SessionEntry<NetworkImageRequest>> iterator = session.entryIterator();
						SessionEntry<NetworkImageRequest> curEntry;
						while (iterator.hasNext()) {
							curEntry = iterator.next();
							// On a miss, entries whose request is not disk-disabled fail with
							// 10003; only disk-disabled ones stay for the network.
							if (!curEntry.request.isDiskDisabled()) {
								//non-disable
								reportError(10003, session.getUrl());
                                curEntry.content = new DownloadContent(10003);
                                notifyEntry(4,curEntry);
								session.removeEntry(iterator);
							}
						}
					}

                    // If the session left CACHE_CHECKING while entries were handled, no download
                    // is started.
                    if(session.getState() != SessionState.CACHE_CHECKING){
                        return ;
                    }
				}

                if(!session.isCancelled()){
                    if (session.isProgressive()) {
                        MonitorUtils.monitor("imagemonitor.predownload.execute", 200, 0, 0,
                                (int) (SystemClock.elapsedRealtime() - passedTime));
                    }
                    // The state must be HTTP_REQUIRING before the listener is attached, because
                    // every listener callback ignores the session otherwise.
                    session.setState(SessionState.HTTP_REQUIRING);
                    // The task is kept on the session so cancelSession can reach it.
                    session.downloadTask = createDownloadTask(session.getCurrentUrl() , session.isRetryEnabled());
                    session.downloadTask.attachListener(new StarmanDownloadListener(session));
                }

			}
		}
	}

	/**
	 * Runs after a finished download: it can pass the file to the disk cache, then it decodes the
	 * file and settles the entries while the session is DECODING.
	 */
	private class PostRequireImageTask extends BaseTask<NetworkImageRequest, NetworkSession> {
		public PostRequireImageTask(NetworkSession session) {
			super(session);
		}

		@Override
		public void run() {
			super.run();
			DownloadContent content;
			long passedTime = SystemClock.elapsedRealtime();
            if(session.isProgressive()){
                MonitorUtils.monitor("imagemonitor.decode.pending", 200, 0, 0,
                        (int) (passedTime - startTime));
            }

            // localPath is the Starman file path stored by onFinish.
            String path = session.localPath ;
            long decodeExeTime = SystemClock.elapsedRealtime();
            if (session.isTimeoutEnabled()) {
                // The path returned by saveToCache is the one decoded and later set on the
                // content.
                path = DiskCacheHelper.saveToCache(path, session.getCacheBucket(), session.getCacheKey());
            }
            content = decodeFile(path, session.getPriority(), session.getCurrentUrl(), session.getMaxWidth(),
                    session.getMaxHeight(),
                    session.hasTransform());
            if(session.isProgressive()){
                MonitorUtils.monitor("imagemonitor.decode.execute", 200, content != null ? (int)content.getFileSize() : 0, 0,
                        (int) (SystemClock.elapsedRealtime() - decodeExeTime));
            }

			// Decoding runs in any state, but results are delivered only if the session is still
			// DECODING.
			if (session.getState() == SessionState.DECODING) {
                // After onFinish, downloadTime holds elapsed milliseconds; non-positive values are
                // not copied.
                if (content != null && session.downloadTime > 0) {
                    content.setDuration(session.downloadTime);
                }

                synchronized (session) {
                    if (content != null && content.isSuccess()) {
                        content.setRotation(2);
                        content.setPath(path);
                        Iterator<SessionEntry<NetworkImageRequest>> iterator = session.entryIterator();
                        SessionEntry<NetworkImageRequest> curEntry;
                        while (iterator.hasNext()) {
                            curEntry = iterator.next();
                            curEntry.content = processContent(curEntry.request, content);
                            if (null != curEntry.content && curEntry.content.isSuccess()) {
                                notifyEntry(3, curEntry);
                            } else {
                                // A null processed content reports 10001; otherwise the entry's
                                // own status code is reported.
                                int errorCode = curEntry.content != null ? curEntry.content.getStatusCode() : 10001;
                                reportError(errorCode, session.getCurrentUrl());
                                notifyEntry(4, curEntry);
                            }
                            session.removeEntry(iterator);
                        }
                    } else {
                        // On decode failure every entry gets the same content object, which may be
                        // null.
                        int errorCode = content != null ? content.getStatusCode() : 10001;
                        reportError(errorCode, session.getCurrentUrl());
                        Iterator<SessionEntry<NetworkImageRequest>> iterator = session.entryIterator();
                        SessionEntry<NetworkImageRequest> curEntry;
                        while (iterator.hasNext()) {
                            curEntry = iterator.next();
                            curEntry.content = content;
                            notifyEntry(4, curEntry);
                            session.removeEntry(iterator);
                        }
                    }
                }
			}
		}
	}

    /**
     * There is one listener per session, reattached to each backup task, and each callback acts
     * only while the session is HTTP_REQUIRING.
     */
    private class StarmanDownloadListener implements DownloadListener{
        private NetworkSession session ;
        public StarmanDownloadListener(NetworkSession session){
            this.session=session ;
        }

        @Override
        public void onStart(DownloadTask task) {
            if(session!=null && session.getState()==SessionState.HTTP_REQUIRING){
                // The negated start time is stored, and the end time is added later. For example,
                // a start at 5000 and an end at 5800 gives -5000 + 5800 = 800 ms.
                session.downloadTime = -SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void onProgress(DownloadTask task, long idone, long itotal) {
            if(session!=null && session.getState()==SessionState.HTTP_REQUIRING){
                // Byte counts are cast to int, and one bundle goes to every entry with code 2.
                Bundle progressData = new Bundle();
                progressData.putInt("count", (int) idone);
                progressData.putInt("total", (int) itotal);
                Iterator<SessionEntry<NetworkImageRequest>> iterator = session.entryIterator();
                SessionEntry<NetworkImageRequest> curEntry;
                while (iterator.hasNext()) {
                    curEntry = iterator.next();
                    sendMessageWithData(2, progressData, curEntry);
                }
            }
        }

        @Override
        public void onFinish(DownloadTask task) {
            if(session!=null && session.getState()==SessionState.HTTP_REQUIRING){

                // The guard stops the duration from being added twice, or added when onStart never
                // ran.
                if(session.downloadTime<0){
                    session.downloadTime += SystemClock.elapsedRealtime();
                }

                int contentLength = 0 ;
                // A missing file leaves contentLength at 0 instead of stopping completion.
                try {
                    contentLength =(int) new File(task.getFilePath()).length();
                }catch (Exception e){
                }

                String _pic_Key = "_pic_" +task.getUrl();
                int statusCode = task.getResponseCode();
                // Priority 3 downloads skip the per-URL and "pic.down.starman" metrics, but
                // per-tag metrics are still sent.
                if (session.getPriority() != 3) {
                    reportMonitor(_pic_Key, statusCode, 0, contentLength, (int) +session.downloadTime);
                    reportMonitor("pic.down.starman", statusCode, 0, contentLength, (int) +session.downloadTime);
                }

                Iterator<SessionEntry<NetworkImageRequest>> iterator = session.entryIterator();
                SessionEntry<NetworkImageRequest> curEntry;
                while (iterator.hasNext()) {
                    curEntry = iterator.next();
                    if (!TextUtils.isEmpty(curEntry.request.getTag())) {
                        String statKey = "pic.down." + curEntry.request.getTag();
                        reportMonitor(statKey,statusCode, 0, contentLength, (int) +session.downloadTime);
                    }
                }

                if (session.backupUsed) {
                    CodeLogUtils.log(NetworkImageLoader.class, "require backupUrl successfully, backup=" + task.getUrl());
                    // Success through a backup is reported against the original URL from getUrl.
                    MonitorUtils.monitorWithUrl("urlcompletionerror",statusCode, 0, contentLength, (int) +session.downloadTime, session.getUrl());
                }

                session.localPath=task.getFilePath();
                // DECODING is set before queuing so PostRequireImageTask will deliver its results.
                session.setState(SessionState.DECODING);
                submitTask(new PostRequireImageTask(session));
            }
        }

        @Override
        public void onCancel(DownloadTask task) {
        }

        @Override
        public void onFailure(DownloadTask task) {
            if(session!=null && session.getState()==SessionState.HTTP_REQUIRING){
                // Each failure uses up one backup URL; a non-empty one restarts the download with
                // the same listener, so entries fail only after all backups are exhausted.
                String backupUrl = session.pollBackupUrl();
                if (!TextUtils.isEmpty(backupUrl)) {
                    CodeLogUtils.log(NetworkImageLoader.class, "require failed, url = " + task.getUrl() + ", try to require next url = " + backupUrl);
                    session.setCurrentUrl(backupUrl) ;
                    session.backupUsed = true;
                    session.downloadTask= createDownloadTask(backupUrl , session.isRetryEnabled());
                    session.downloadTask.attachListener(StarmanDownloadListener.this);
                }else {
                    if(session.downloadTime<0){
                        session.downloadTime += SystemClock.elapsedRealtime();
                    }

                    int dColor = task.getResponseCode() ;

                    String _pic_Key = "_pic_" +task.getUrl();
                    if (session.getPriority() != 3) {
                        reportMonitor(_pic_Key, dColor, 0, 0, (int) +session.downloadTime);
                        reportMonitor("pic.down.starman", dColor, 0, 0, (int) +session.downloadTime);
                    }

                    // The response code is moved 40000 away from zero: 404 becomes 40404, -1
                    // becomes -40001, and 0 becomes 40000.
                    int errorCode = dColor >=0 ? dColor + 40000 :dColor - 40000;
                    reportError(errorCode, task.getUrl());
                    DownloadContent localContent = new DownloadContent(errorCode);
                    localContent.setDuration(session.downloadTime);

                    synchronized (session) {
                        Iterator<SessionEntry<NetworkImageRequest>> iterator = session.entryIterator();
                        SessionEntry<NetworkImageRequest> curEntry;
                        while (iterator.hasNext()) {
                            curEntry = iterator.next();
                            if (!TextUtils.isEmpty(curEntry.request.getTag())) {
                                reportMonitor("pic.down." + curEntry.request.getTag(), dColor, 0, 0, (int) +session.downloadTime);
                            }

                            // Every entry shares one failed content object carrying the duration,
                            // and is then notified with 4 and removed.
                            curEntry.content=localContent;
                            notifyEntry(4, curEntry);


                            session.removeEntry(iterator);
                        }
                    }

                }
            }
        }

    }
}
