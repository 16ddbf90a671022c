/*
 * Parcelable, JSON-mapped photo record that converts between SavePhotoInfo (type, path, hash) and
 * CommitPhotoInfo (type, photo URL). Each from* factory copies the fields its source supplies and
 * resets the rest to empty strings. Each to* method builds a new target from the current fields.
 * writeToParcel fixes the field order that CREATOR has to read back.
 */
package com.sankuai.meituan.pai.model.datarequest.commit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class PhotoInfo implements Parcelable {

    public static final int PHOTO_TYPE_NEW_BUILDING = 1;
    public static final int PHOTO_TYPE_NEW_FACADE = 2;
    public static final int PHOTO_TYPE_NEW_TELEPHONE = 3;
    public static final int PHOTO_TYPE_NEW_ADDRESS = 4;

    /**
     * These reuse the values 1 to 4 of the NEW constants, so a type number only has meaning once
     * you know whether the photo belongs to a new-POI flow or a check flow.
     */
    public static final int PHOTO_TYPE_CHECK_BUILDING = 1;
    public static final int PHOTO_TYPE_CHECK_FACADE = 2;
    public static final int PHOTO_TYPE_CHECK_TELEPHONE = 3;
    public static final int PHOTO_TYPE_CHECK_NOT_FOUND = 4;

    //图片类型
    private int type = -1;
    //图片路径
    private String path = "";
    //HASH
    private String hash = "";
    //图片链接
    private String url = "";

    /**
     * Returns null for null input. url is set to empty, so toCommitPhotoInfo on the result sends
     * path as photo_url.
     */
    public static PhotoInfo fromSavePhotoInfo(SavePhotoInfo savePhotoInfo) {
        if (savePhotoInfo == null) {
            return null;
        }

        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setType(savePhotoInfo.getType());
        photoInfo.setPath(savePhotoInfo.getPath());
        photoInfo.setHash(savePhotoInfo.getHash());
        photoInfo.setUrl("");
        return photoInfo;
    }

    /**
     * Returns null for null input. path and hash are emptied, so toCommitPhotoInfo falls back to
     * the url.
     */
    public static PhotoInfo fromCommitPhotoInfo(CommitPhotoInfo commitPhotoInfo) {
        if (commitPhotoInfo == null) {
            return null;
        }

        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setType(commitPhotoInfo.getType());
        photoInfo.setUrl(commitPhotoInfo.getPhoto_url());
        photoInfo.setPath("");
        photoInfo.setHash("");
        return photoInfo;
    }

    /**
     * url is not copied, so a photo known only by its URL loses it in this conversion.
     */
    public SavePhotoInfo toSavePhotoInfo() {
        SavePhotoInfo savePhotoInfo = new SavePhotoInfo();
        savePhotoInfo.setType(this.type);
        savePhotoInfo.setPath(this.path);
        savePhotoInfo.setHash(this.hash);
        return savePhotoInfo;
    }

    /**
     * photo_url is filled from path, or from url when path is empty, as in a PhotoInfo built by
     * fromCommitPhotoInfo.
     */
    public CommitPhotoInfo toCommitPhotoInfo() {
        CommitPhotoInfo commitPhotoInfo = new CommitPhotoInfo();
        commitPhotoInfo.setType(this.type);
        commitPhotoInfo.setPhoto_url(this.path == null || this.path.isEmpty() ? this.url : this.path);
        return commitPhotoInfo;
    }


    public static final Parcelable.Creator<PhotoInfo> CREATOR = new PhotoInfoCreator();

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // 内容描述
    public int describeContents() {
        return 0;
    }

    // 序列化
    public void writeToParcel(Parcel dest, int flags) {
        // The order type, path, hash, url is the contract the reading side follows; changing it
        // corrupts parceled instances.
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeString(hash);
        dest.writeString(url);
    }
}
