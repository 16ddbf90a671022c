/*
 * Copies a fixed set of EXIF tags from a source picture to its copy, then writes them into the
 * copy's file. Tags the source lacks are left as they are on the copy. Any read or write failure
 * ends the copy without an error.
 */
package com.meituan.pai.mt_custom_image_picker;

import android.support.media.ExifInterface;

import java.io.IOException;

/** Keeps a picture's shot details (orientation, time, place, camera) on its resized copy. */
class ExifDataCopier {

    /**
     * Orientation is among them so the copy is turned the same way when shown.
     */
    private static final String[] TAGS = {
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL, ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP
    };

    void copyExif(String fromPath, String toPath) {
        try {
            ExifInterface from = new ExifInterface(fromPath);
            ExifInterface to = new ExifInterface(toPath);
            for (String tag : TAGS) {
                String value = from.getAttribute(tag);
                if (value != null) {
                    to.setAttribute(tag, value);
                }
            }
            // Nothing reaches the copy's file until this call.
            to.saveAttributes();
        } catch (IOException e) {
            // The copy keeps its pixels; only the details are lost.
        }
    }
}
