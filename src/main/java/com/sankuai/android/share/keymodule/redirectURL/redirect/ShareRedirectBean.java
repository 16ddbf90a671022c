/*
 * Holds a redirect response: a status code, a message and a data part with the share URL.
 */
package com.sankuai.android.share.keymodule.redirectURL.redirect;

import android.support.annotation.Keep;

@Keep
public class ShareRedirectBean {

    public int code;
    public String msg;
    public Data data;

    @Keep
    public class Data {
        public String shareUrl;
    }

}
