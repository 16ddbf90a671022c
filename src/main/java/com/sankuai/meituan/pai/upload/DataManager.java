/*
 * Two Uploader instances share one pipeline and differ only in taskSubmit, which picks the final
 * request. Each Uploader handles its queued PhotoCommitRequests one at a time. next polls the head
 * and uploads its photo paths, then on the main thread either submits or reports failure. finish
 * notifies the listeners and calls next again, so the chain runs until the queue is empty and
 * running turns false. Requests added while the chain runs are picked up by it; start matters only
 * when the uploader is idle.
 */
package com.sankuai.meituan.pai.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.sankuai.meituan.pai.apimodel.SubmitpoiBin;
import com.sankuai.meituan.pai.apimodel.SubmittaskBin;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.model.ImageUploadRes;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.model.SubmitTaskRes;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.util.FileUploader;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The app's commit of saved points: its uploader takes each queued request's photos to the image
 * store (util/FileUploader), then submits them for the point (poi/submitpoi), one request after
 * the other, and tells its listeners how each ended. Its queue does the same for the task pages
 * (steps): each request's id is the claimed user task, whose submit (task/submittask) takes the
 * photos as its compscommit.
 */
public class DataManager {

    /**
     * Called once for each request an uploader takes. success is true only when every photo
     * uploaded and the server accepted the submit.
     */
    public interface UploadListener {
        void onFinish(PhotoCommitRequest request, boolean success);
    }

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static DataManager instance;

    /**
     * Sends the submitpoi request, while queue sends submittask with the request's id as the user
     * task id.
     */
    private final Uploader uploader = new Uploader(false);
    private final Uploader queue = new Uploader(true);

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public Uploader getUploader() {
        return uploader;
    }

    public Uploader getQueue() {
        return queue;
    }

    public static class Uploader {

        /**
         * Polled from the head, so requests go out in the order addRequest received them.
         */
        private final LinkedList<PhotoCommitRequest> requests = new LinkedList<PhotoCommitRequest>();
        private final List<UploadListener> listeners = new ArrayList<UploadListener>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * True from the moment next takes a request until next finds the queue empty. start checks
         * it so that two chains never run at once.
         */
        private boolean running;
        private final boolean taskSubmit;

        Uploader(boolean taskSubmit) {
            this.taskSubmit = taskSubmit;
        }

        public void addListener(UploadListener listener) {
            listeners.add(listener);
        }

        public void removeListener(UploadListener listener) {
            listeners.remove(listener);
        }

        public void addRequest(PhotoCommitRequest request) {
            requests.add(request);
        }

        /** Starts the queue unless it runs already. */
        public void start() {
            if (!running) {
                next();
            }
        }

        private void next() {
            final PhotoCommitRequest request = requests.poll();
            // Setting this before the early return marks the uploader idle on an empty poll, so a
            // later start begins again.
            running = request != null;
            if (request == null) {
                return;
            }
            final Context context = PaiApplication.getInstance();
            final ArrayList<String> paths = new ArrayList<String>();
            for (PhotoInfo photo : request.getPhotos()) {
                paths.add(photo.getPath());
            }
            new FileUploader().uploadImages(paths, new FileUploader.UploadImageListener() {
                @Override
                public void onProgress(int total, int uploaded) {
                }

                @Override
                public void onUpLoaderFinish(final int count, final int successCount, final HashMap<String, ImageUploadRes> results) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any upload failure drops the whole request. For example, 3 photos
                            // with 2 uploaded gives 3 != 2, so finish reports false and nothing is
                            // submitted.
                            if (successCount == count) {
                                submit(context, request, results);
                            } else {
                                finish(request, false);
                            }
                        }
                    });
                }
            }, LoginUtil.getInstance(context).getToken(), FileUploader.TYPE_NORMAL);
        }

        private void submit(Context context, final PhotoCommitRequest request, HashMap<String, ImageUploadRes> results) {
            List<HashMap<String, Object>> photoList = new ArrayList<HashMap<String, Object>>();
            for (PhotoInfo photo : request.getPhotos()) {
                ImageUploadRes res = results.get(photo.getPath());
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("type", photo.getType());
                map.put("hash", photo.getHash());
                // A photo whose result is missing or has no data keeps the url it already had.
                map.put("url", res != null && res.data != null ? res.data.url : photo.getUrl());
                photoList.add(map);
            }
            SubmitpoiBin bin = new SubmitpoiBin();
            bin.rawid = (int) request.getPoiId();
            bin.photolist = new Gson().toJson(photoList);
            bin.cacheType = CacheType.DISABLED;
            SubmittaskBin taskBin = new SubmittaskBin();
            // Both bodies are built every time, with the task one reusing the same photo list JSON
            // as compscommit. taskSubmit picks which one is sent.
            taskBin.usertaskids = String.valueOf(request.getPoiId());
            taskBin.compscommit = bin.photolist;
            MApiUtils.getInstance(context).mApiService.exec(taskSubmit ? taskBin.getRequest() : bin.getRequest(), new ModelRequestHandler<PaipaiRes>() {
                @Override
                public void onRequestFinish(MApiRequest<PaipaiRes> apiRequest, PaipaiRes res) {
                    // the task submit also needs its data true, as the task page's and UpTaskUitls' do
                    finish(request, res != null && res.code == 0 && (!(res instanceof SubmitTaskRes) || ((SubmitTaskRes) res).data));
                }

                @Override
                public void onRequestFailed(MApiRequest<PaipaiRes> apiRequest, SimpleMsg msg) {
                    finish(request, false);
                }
            });
        }

        /**
         * Listeners are iterated over a copy, so one can remove itself in onFinish without
         * disturbing the loop. next then moves on whether or not this request succeeded.
         */
        private void finish(PhotoCommitRequest request, boolean success) {
            for (UploadListener listener : new ArrayList<UploadListener>(listeners)) {
                listener.onFinish(request, success);
            }
            next();
        }
    }
}
