package com.sankuai.meituan.pai.imagebrowser;

import java.util.Arrays;
import java.util.List;

/**
 * Settings of the image browser: how many pictures one pick may return, and which file suffixes
 * (as FileUtils.getFileExtension gives them, dot and case kept) count as pictures.
 */
public class ImageShowConfig {

    /**
     * Set from the "max_size" extra each time ImageShowListActivity opens.
     */
    public static int maxSize = 1;

    private static final List<String> IMAGE_FORMATS =
            Arrays.asList(".jpg", ".jpeg", ".png", ".JPG", ".JPEG", ".PNG");

    public static List<String> getImageFormats() {
        return IMAGE_FORMATS;
    }
}
