// Stand-in for the Weibo open SDK's text message.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
