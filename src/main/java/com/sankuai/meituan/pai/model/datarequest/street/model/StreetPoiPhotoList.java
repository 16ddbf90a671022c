package com.sankuai.meituan.pai.model.datarequest.street.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a point to save, each its kind (1 building, 2 facade, 3 telephone, 4 address) and
 * its file's path; the pages hand it on to the save as JSON.
 */
public class StreetPoiPhotoList {

    private List<Photo> list = new ArrayList<Photo>();

    public static StreetPoiPhotoList newInstance() {
        return new StreetPoiPhotoList();
    }

    /** The list that toJsonStr wrote; null for no or unreadable JSON. */
    public static StreetPoiPhotoList fromJsonStr(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, StreetPoiPhotoList.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String toJsonStr() {
        return new Gson().toJson(this);
    }

    /** Adds the photo when it has a path (an empty slot is skipped). */
    public void addNotEmpty(Photo photo) {
        if (photo != null && !TextUtils.isEmpty(photo.getPath())) {
            list.add(photo);
        }
    }

    public List<Photo> getList() {
        return list;
    }

    public static class Photo {
        private int type;
        private String path;

        public Photo(int type, String path) {
            this.type = type;
            this.path = path;
        }

        public int getType() {
            return type;
        }

        public String getPath() {
            return path;
        }
    }
}
