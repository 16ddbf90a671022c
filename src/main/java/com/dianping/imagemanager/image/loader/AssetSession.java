/*
 * Session type for asset requests; it adds nothing to BaseSession.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.AssetImageRequest;

class AssetSession extends BaseSession<AssetImageRequest> {
}
