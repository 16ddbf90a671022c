package com.sankuai.android.share.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sankuai.android.share.interfaces.IShareBase;

import java.io.File;

/**
 * What is shared: a title, a text, the link it points to and an image (a url, or a local file's
 * path).
 */
public class ShareBaseBean implements Parcelable {
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private boolean enabled = true;

    public ShareBaseBean(String title, String content, String url, String imageUrl) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    public ShareBaseBean(String title, String content, String url, boolean enabled) {
        this(title, content, url, (String) null);
        this.enabled = enabled;
    }

    public ShareBaseBean(String content, boolean enabled) {
        this(null, content, null, enabled);
    }

    protected ShareBaseBean(Parcel in) {
        title = in.readString();
        content = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        enabled = in.readInt() != 0;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    /**
     * The title as the given channel shows it; every channel shows the same title.
     */
    public String getTitleByType(IShareBase.ShareType shareType) {
        return getTitle();
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Whether the image is a file on this phone rather than a url.
     */
    public boolean isLocalImage() {
        return !TextUtils.isEmpty(imageUrl) && (imageUrl.startsWith("/") || imageUrl.startsWith("file:"))
                && new File(imageUrl.startsWith("file:") ? imageUrl.substring(5) : imageUrl).exists();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeInt(enabled ? 1 : 0);
    }

    public static final Creator<ShareBaseBean> CREATOR = new Creator<ShareBaseBean>() {
        @Override
        public ShareBaseBean createFromParcel(Parcel in) {
            return new ShareBaseBean(in);
        }

        @Override
        public ShareBaseBean[] newArray(int size) {
            return new ShareBaseBean[size];
        }
    };
}
