package com.sankuai.meituan.pai.util;

import java.io.File;

/**
 * A photo saved on the device, by its path.
 */
public class PhotoFile extends File {

    public PhotoFile(String path) {
        super(path);
    }
}
