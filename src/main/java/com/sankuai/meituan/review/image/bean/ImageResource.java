package com.sankuai.meituan.review.image.bean;

/**
 * A picture of a review: its uploaded picture (null until uploaded) and the tag chosen for it.
 */
public class ImageResource {

    public ImageInfo imageInfo;
    private final int tagCategory;
    private final String tagDesc;

    public ImageResource(ImageInfo imageInfo, int tagCategory, String tagDesc) {
        this.imageInfo = imageInfo;
        this.tagCategory = tagCategory;
        this.tagDesc = tagDesc;
    }

    public int getTagCategory() {
        return tagCategory;
    }

    public String getTagDesc() {
        return tagDesc;
    }

    /**
     * The uploaded picture, by the id the server gave it.
     */
    public static class ImageInfo {
        private final int id;

        public ImageInfo(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
