package com.sankuai.meituan.pai.util

import android.location.Location
import android.media.ExifInterface
import android.text.TextUtils
import java.io.File

/**
 * Reads where a picture was taken from its EXIF tags.
 */
object ExifReader {

    /**
     * Fills lonLat with the picture's latitude and longitude (slots 0 and 1). Slot 2, the
     * accuracy, keeps what the caller put there: no tag that this program writes holds one. A
     * picture without GPS tags, or one that can't be read, leaves the array as it is.
     */
    @JvmStatic
    fun readExif(path: String, lonLat: DoubleArray) {
        try {
            val latLng = FloatArray(2)
            if (ExifInterface(path).getLatLong(latLng)) {
                lonLat[0] = latLng[0].toDouble()
                lonLat[1] = latLng[1].toDouble()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns lat/lng 0.0 when the file does not exist.
     */
    @JvmStatic
    fun readLocation(path: String): Location {
        val location = Location("")
        if (!isExistingFile(path)) {
            return location
        }
        // Filled by readExif in the order lat, lng, accuracy. Accuracy starts at -1.0.
        val lonLat = doubleArrayOf(0.0, 0.0, -1.0)
        readExif(path, lonLat)
        location.latitude = lonLat[0]
        location.longitude = lonLat[1]
        // Narrows the double to a float via its text, e.g. -1.0 becomes -1.0f.
        location.accuracy = lonLat[2].toString().toFloat()
        return location
    }

    /**
     * Empty paths and directories give false.
     */
    @JvmStatic
    fun isExistingFile(filePath: String): Boolean {
        if (TextUtils.isEmpty(filePath)) {
            return false
        }
        val file = File(filePath)
        return file.isFile
    }
}
