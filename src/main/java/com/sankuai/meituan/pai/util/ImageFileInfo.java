package com.sankuai.meituan.pai.util;

/**
 * A photo ready to upload: its compressed file, that file's hash and, once uploaded, its url.
 */
public class ImageFileInfo {
    private String path;
    private String hash;
    private String url;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
