package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.LocalImageRequest;

/**
 * Binds the generic session to local file requests.
 */
class LocalSession extends BaseSession<LocalImageRequest> {
}
