package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;

/**
 * One request waiting in a session with its listener, and the content it gets.
 */
class SessionEntry<Request extends BaseImageRequest> {
    final Request request;
    final ImageDownloadListener listener;
    DownloadContent content;

    SessionEntry(Request request, ImageDownloadListener listener) {
        this.request = request;
        this.listener = listener;
    }
}
