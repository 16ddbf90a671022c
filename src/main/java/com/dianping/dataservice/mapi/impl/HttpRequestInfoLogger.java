package com.dianping.dataservice.mapi.impl;

import com.dianping.util.Log;

/**
 * Logs an API body that could not be decoded. check says whether something other than an API
 * body came back (a non-empty answer that is not whole cipher blocks, e.g. a proxy's page), which
 * a retry may get past.
 */
class HttpRequestInfoLogger {

    static boolean check(byte[] body) {
        boolean foreign = body != null && body.length > 0 && body.length % 16 != 0;
        if (foreign) {
            Log.e("mapi", "not an api body: " + new String(body, 0, Math.min(body.length, 64)));
        }
        return foreign;
    }
}
