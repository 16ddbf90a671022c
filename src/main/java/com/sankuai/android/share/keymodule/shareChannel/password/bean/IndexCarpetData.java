/*
 * Holds a response with a status code, a message and a data part describing a card: type, image,
 * titles, toast, user avatar, nickname, link, short link and button text.
 */
package com.sankuai.android.share.keymodule.shareChannel.password.bean;

import android.support.annotation.Keep;

@Keep
public class IndexCarpetData {

    public int code;
    public String msg;
    public Data data;

    @Keep
    public static class Data {
        public int type;
        public String image;
        public String title;
        public String subTitle;
        public String toast;
        public String userAvatar;
        public String nickName;
        public String url;
        public String shortLink;
        public String btn;
    }
}
