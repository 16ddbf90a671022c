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

    protected boolean present;
    protected int statusCode;
    protected int errorCode;
    protected String errorMsg;
    protected int returnId;
    protected String data;
    protected int flag;
    protected int icon;
    protected String content;
    protected String title;

    public abstract DPObject toDPObject();

    public String getContent() {
        return content;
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
