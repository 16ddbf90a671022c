/*
 * Carries a list of home-page picture items, each with a picture URL, a target URL and an extra
 * data string, plus a show flag. Both the outer object and each item can be parceled: the outer
 * one writes the flag and then the list, and each item writes its three strings. The protected
 * Parcel constructors read the values back in the same order. The CREATORs only delegate to those
 * constructors or allocate arrays.
 */
package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

import java.util.ArrayList;

@JsonBean
public class HomePagePics<T> implements Parcelable {
    private ArrayList<HomePagePicItem> list;
    private boolean show;

    public ArrayList<HomePagePicItem> getList() {
        return list;
    }

    public void setList(ArrayList<HomePagePicItem> list) {
        this.list = list;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public String toString() {
        return "HomePagePics{" +
                "list=" + list +
                ", show=" + show +
                '}';
    }

    @JsonBean
    public static class HomePagePicItem implements Parcelable{
        private String picUrl;
        private String targetUrl;
        private String extraData;

        public String getExtraData() {
            return extraData;
        }

        public void setExtraData(String extraData) {
            this.extraData = extraData;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        @Override
        public String toString() {
            return "HomePagePicItem{" +
                    "extraData='" + extraData + '\'' +
                    ", picUrl='" + picUrl + '\'' +
                    ", targetUrl='" + targetUrl + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.picUrl);
            dest.writeString(this.targetUrl);
            dest.writeString(this.extraData);
        }

        public HomePagePicItem() {
        }

        /**
         * Reads the three strings in the order writeToParcel wrote them; a null string comes back
         * as null.
         */
        protected HomePagePicItem(Parcel in) {
            this.picUrl = in.readString();
            this.targetUrl = in.readString();
            this.extraData = in.readString();
        }

        public static final Creator<HomePagePicItem> CREATOR = new Creator<HomePagePicItem>() {

            @Override
            public HomePagePicItem createFromParcel(Parcel source) {
                return readFromParcel(source);
            }

            @Override
            public HomePagePicItem[] newArray(int size) {
                return newArrayOf(size);
            }

            public HomePagePicItem readFromParcel(Parcel in) {
                return new HomePagePicItem(in);
            }

            public HomePagePicItem[] newArrayOf(int size) {
                return new HomePagePicItem[size];
            }
        };
    }

    public HomePagePics() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as one byte, 1 or 0, and the constructor reads any non-zero byte as
        // true.
        dest.writeByte(this.show ? (byte) 1 : (byte) 0);
        // writeList tags each HomePagePicItem with its class name, and a null list is written as a
        // length of -1.
        dest.writeList(this.list);
    }

    protected HomePagePics(Parcel in) {
        this.show = in.readByte() != 0;
        // readList appends into an existing list, so one is created first. When the written list
        // was null, nothing is appended and the field ends up as an empty list rather than null.
        this.list = new ArrayList<>();
        // The item class loader lets readList find HomePagePicItem.CREATOR from the stored class
        // name.
        in.readList(this.list, HomePagePicItem.class.getClassLoader());
    }

    public static final Creator<HomePagePics> CREATOR = new Creator<HomePagePics>() {

        @Override
        public HomePagePics createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public HomePagePics[] newArray(int size) {
            return newArrayOf(size);
        }

        public HomePagePics readFromParcel(Parcel in) {
            return new HomePagePics(in);
        }

        public HomePagePics[] newArrayOf(int size) {
            return new HomePagePics[size];
        }
    };
}
