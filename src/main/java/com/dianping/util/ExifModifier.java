/*
 * Collects EXIF tag values in memory and writes them to one image file when save is called. The
 * setters put string values into attributes, keyed by ExifInterface tag name, and return this for
 * chaining; the file is not touched before save. save first copies each non-empty tag it finds in
 * sourcePath, if set, then applies the collected values on top and writes once.
 */
package com.dianping.util;

import android.media.ExifInterface;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Exif信息设置类，用于方便地设置Exif信息。在使用完成set系列方法后，使用save()方法提交更改。
 */
public class ExifModifier {
    private HashMap<String, String> attributes = new HashMap<String, String>();
    private final String filePath;
    private String sourcePath;

    /**
     * 传入一个照片的路径构造一个ExifModifier对象，接下来使用set方法设置Exif信息
     *
     * @param filePath 照片路径
     */
    public ExifModifier(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 设置照片的宽度
     *
     * @param imageWidth 宽度
     * @return this
     */
    public ExifModifier setImageWidth(int imageWidth) {
        attributes.put(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(imageWidth));
        return this;
    }

    /**
     * 如果有，将从另一张照片拷贝Exif信息。在拷贝完成sourcePath中的所有Exif后，此次所有的更改仍然有效
     *
     * @param sourcePath 原始照片路径
     * @return this
     */
    public ExifModifier setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
        return this;
    }

    public ExifModifier setAttribute(String key, String value) {
        // A null value is skipped, so it neither stores nor clears a tag.
        if (value != null) {
            attributes.put(key, value);
        }
        return this;
    }

    /**
     * 保存上述的Exif更改
     */
    public void save() {
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            // If the target file cannot be opened, save returns without writing anything.
            return;
        }

        try {
            if (sourcePath != null) {
                ExifInterface oldExif = new ExifInterface(sourcePath);
                // The public fields of ExifInterface whose names begin with TAG_ hold tag-name
                // strings, so reflection lists the tag names the platform class knows without a
                // hand-kept list.
                Field[] files = oldExif.getClass().getFields();
                for (Field file : files) {
                    if (file.getName().startsWith("TAG_")) {
                        String exifName = file.get(oldExif).toString();

                        String value = oldExif.getAttribute(exifName);
                        if (value != null && value.length() > 0) {
                            exif.setAttribute(exifName, value);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while copying is printed and skipped, so the collected attributes are
            // still written.
            ex.printStackTrace();
        }

        // These are applied after the copy, so values set on this object override those taken from
        // sourcePath.
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            exif.setAttribute(entry.getKey(), entry.getValue());
        }

        try {
            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置照片的高度
     *
     * @param imageLength 高度
     * @return this
     */
    public ExifModifier setImageLength(int imageLength) {
        attributes.put(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(imageLength));
        return this;
    }

    /**
     * 设置方向
     *
     * @param orientation 例如 ExifInterface.ORIENTATION_ROTATE_90
     * @return this
     */
    public ExifModifier setOrientation(int orientation) {
        attributes.put(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        return this;
    }
}
