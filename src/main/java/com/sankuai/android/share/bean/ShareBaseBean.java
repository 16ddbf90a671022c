package com.sankuai.android.share.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sankuai.android.share.interfaces.IShareBase;

import com.sankuai.android.share.publicapi.MiniProgramDataCreator;
import com.sankuai.android.share.publicapi.ShareOptionalParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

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
    // the later share kernel's fields: statistics, channel statistics, the share's place and id,
    // optional parameters and the mini program card; they stay in this process (not parcelled)
    private HashMap<String, String> extraParams;
    private String mgeAct;
    private boolean newYuanRen;
    private final Map<Integer, ShareMgeParams.Params[]> channelParams = new HashMap<>();
    private final Map<Integer, String> channelBids = new HashMap<>();
    private int bottomPosition;
    private String transactionShareId;
    private ShareOptionalParams optionalParams;
    private MiniProgramDataCreator.MiniProgramType miniProgramType;
    private MiniProgramDataCreator.MiniProgramTemplateType miniProgramTemplateType;
    private boolean miniProgramVersionSupported;
    private String miniProgramObjectId;
    private String miniProgramObjectType;
    private MiniProgramBaseBean miniProgramBean;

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

    /** Puts a statistics field into the given map, which the bean keeps with the action's name. */
    public void setExtraParams(HashMap<String, String> map, String key, String value, String mgeAct,
                               boolean isNewYuanRen) {
        map.put(key, value);
        this.extraParams = map;
        this.mgeAct = mgeAct;
        this.newYuanRen = isNewYuanRen;
    }

    /** The statistics fields of one channel, before and after login, with its event id. */
    public void setChannelParams(int channel, ShareMgeParams.Params beforeLogin, ShareMgeParams.Params afterLogin,
                                 String mgeBid) {
        channelParams.put(channel, new ShareMgeParams.Params[]{beforeLogin, afterLogin});
        channelBids.put(channel, mgeBid);
    }

    /** The fields that every channel shares, with the share's place on the page and its id. */
    public void setShareInfo(String title, String content, String imageUrl, int bottomPosition,
                             String transactionShareId) {
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.bottomPosition = bottomPosition;
        this.transactionShareId = transactionShareId;
    }

    public void setShareTitle(String title) {
        this.title = title;
    }

    public void setOptionalParams(ShareOptionalParams optionalParams) {
        this.optionalParams = optionalParams;
    }

    /** Makes the share a mini program card of the given version and template, for the object. */
    public void setMiniProgramParams(MiniProgramDataCreator.MiniProgramType type,
                                     MiniProgramDataCreator.MiniProgramTemplateType templateType,
                                     boolean isVersionSupported, String objectId, String objectType) {
        this.miniProgramType = type;
        this.miniProgramTemplateType = templateType;
        this.miniProgramVersionSupported = isVersionSupported;
        this.miniProgramObjectId = objectId;
        this.miniProgramObjectType = objectType;
        if (miniProgramBean == null) {
            miniProgramBean = new MiniProgramBaseBean();
        }
    }

    /** The mini program card's fields, once the share is made one; else null. */
    public MiniProgramBaseBean getMiniProgramBean() {
        return miniProgramBean;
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
