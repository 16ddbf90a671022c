package com.dianping.titans.js.jshandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;

import org.json.JSONObject;

/**
 * Sets one of the title bar's four buttons from the page's "text", "icon" and "disable". An icon
 * given as a data URL (data:image/...;base64,...) is shown as the button's image. With
 * callbackMode "0" the page is answered at once and its clicks go to mDefaultClickListener (none
 * by default); else each click is answered with status "action".
 */
public abstract class SetTitleButtonJsHandler extends BaseJsHandler {

    protected String mText;
    protected String mIcon;
    protected boolean mDisable;
    protected Bitmap mBitmap;
    protected View.OnClickListener mDefaultClickListener;

    @Override
    public void exec() {
        JSONObject params = jsBean().params != null ? jsBean().params : new JSONObject();
        mText = params.optString("text");
        mIcon = params.optString("icon");
        mDisable = params.optBoolean("disable", false);
        mBitmap = decodeDataUrl(mIcon);
        setTitleButton();
        if ("0".equals(jsBean().callbackMode)) {
            jsCallback();
        }
    }

    public abstract void setTitleButton();

    private static Bitmap decodeDataUrl(String icon) {
        int comma = icon != null ? icon.indexOf(',') : -1;
        if (comma < 0 || !icon.startsWith("data:image/")) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(icon.substring(comma + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
