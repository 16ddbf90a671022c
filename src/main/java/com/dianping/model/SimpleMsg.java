package com.dianping.model;

import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;

/**
 * The message a server sends with a failed API request (title, content and codes). The archive
 * form is CommonSimpleMsg's, so DECODER reads it through that class.
 */
public abstract class SimpleMsg implements android.os.Parcelable, Decoding {

    public static final DecodingFactory<SimpleMsg> DECODER = new DecodingFactory<SimpleMsg>() {
        @Override
        public SimpleMsg[] createArray(int size) {
            return new SimpleMsg[size];
        }

        @Override
        public SimpleMsg createInstance(int type) {
            return CommonSimpleMsg.FACTORY.createInstance(type);
        }
    };

    public boolean present;
    public int statusCode;
    public int errorCode;
    public String errorMsg;
    public int returnId;
    public String data;
    public int flag;
    public int icon;
    public String content;
    public String title;

    public abstract DPObject toDPObject();

    public String getContent() {
        return content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return title + " : " + content;
    }
}
