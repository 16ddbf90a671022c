package com.sankuai.model.notify;

import android.net.Uri;

/**
 * Tells observers of a request's data that it changed, under content Uris below its base Uri.
 */
public interface DataNotifier {

    Uri getBaseUri();
}
