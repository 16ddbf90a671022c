/*
 * Holds a response with a status code, a message and a data part carrying the groupPw string.
 */
package com.sankuai.android.share.keymodule.shareChannel.password.bean;

import android.support.annotation.Keep;

@Keep
public class PasswordBean {

    public int code;
    public String msg;
    public Data data;

    @Keep
    public class Data {
        public String groupPw;
    }

}
