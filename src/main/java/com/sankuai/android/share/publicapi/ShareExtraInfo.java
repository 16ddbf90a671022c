/*
 * Share-specific subtype of the library's extra-info class. Its module and description values and
 * all of its parceling come from the superclass; it adds no fields, so CREATOR and the Parcel
 * constructor rebuild instances through super(in).
 */
package com.sankuai.android.share.publicapi;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.meituan.android.nom.lyingkit.LyingkitExtraInfo;
import com.meituan.android.nom.lyingkit.base.MapConvertible;

import java.util.HashMap;

public final class ShareExtraInfo extends LyingkitExtraInfo implements MapConvertible {
    public static final Parcelable.Creator<ShareExtraInfo> CREATOR = new Parcelable.Creator<ShareExtraInfo>() {
        @Override
        public ShareExtraInfo createFromParcel(Parcel source) {
            return new ShareExtraInfo(source);
        }

        @Override
        public ShareExtraInfo[] newArray(int size) {
            return new ShareExtraInfo[size];
        }
    };

    /**
     * Both arguments are annotated NonNull and passed unchanged to the superclass.
     */
    public ShareExtraInfo(@NonNull String module, @NonNull String description) {
        super(module, description);
    }

    protected ShareExtraInfo(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nothing beyond the superclass, so the layout stays the one super(in) reads back.
        super.writeToParcel(dest, flags);
    }

    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        return null;
    }
}
