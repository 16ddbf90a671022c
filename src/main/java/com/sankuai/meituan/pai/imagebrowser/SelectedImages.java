package com.sankuai.meituan.pai.imagebrowser;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures (their paths) of the last pick that ImageShowListActivity handed back; the
 * mini-program's getGalleryImages lists them.
 */
public class SelectedImages {

    private static final List<String> SELECTED_IMAGES = new ArrayList<>();

    public static List<String> getSelectedImages() {
        return SELECTED_IMAGES;
    }
}
