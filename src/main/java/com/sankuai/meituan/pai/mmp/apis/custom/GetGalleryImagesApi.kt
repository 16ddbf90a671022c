/*
 * Lists images for the getGalleryImages call from a gallery directory, using the path given or
 * PhotoUtil's default when that path is null or blank. Only regular files whose absolute path also
 * appears in SelectedImages are returned, ordered by FileUtils.sortByLastModified. Each image
 * becomes an object with its path and an extraInfo object holding EXIF location fields. Any
 * exception outside the per-image JSON step is caught and reported as a generic failure.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.text.TextUtils
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.imagebrowser.FileUtils
import com.sankuai.meituan.pai.imagebrowser.SelectedImages
import com.sankuai.meituan.pai.util.ExifReader
import com.sankuai.meituan.pai.util.PhotoUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileFilter

class GetGalleryImagesApi : ApiFunction<GetGalleryImagesApi.Param, Empty>() {
    companion object {
        const val apiName = "getGalleryImages"
    }

    class Param  : IApiParam {
        var galleryPath: String? = null
    }

    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (GetGalleryImagesApi.apiName != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
            return
        }
        try {
            val galleryPath = if (params.galleryPath.isNullOrBlank()) {
                PhotoUtil.getPhotoBuildGalleryDir()
            } else {
                params.galleryPath
            }
            if (!TextUtils.isEmpty(galleryPath)) {
                // listFiles returns null when the path is not a readable directory, and that case
                // and a directory with no matches both lead to an empty images array below.
                val imageFiles = File(galleryPath).listFiles(FileFilter { pathname ->
                    pathname.isFile && SelectedImages.getSelectedImages().contains(pathname.absolutePath)
                })
                val sortedImageFiles =
                    if (imageFiles?.isNotEmpty() == true) imageFiles.also { FileUtils.sortByLastModified(it) } else null
                val resultJo = JSONObject()
                if (sortedImageFiles == null || sortedImageFiles.isEmpty()) {
                    resultJo.put("images", JSONArray())
                } else {
                    val images = JSONArray()
                    sortedImageFiles.forEach {
                        val imageJo = JSONObject()
                        imageJo.put("path", it.absolutePath)
                        val extraInfoJa = JSONObject()
                        // Only JSONException is caught here. An exception thrown by ExifReader
                        // itself escapes to the outer catch and fails the whole call, rather than
                        // just leaving this image's extraInfo empty.
                        try {
                            val latLng = ExifReader.readLocation(it.absolutePath)
                            extraInfoJa.put("lat", latLng.latitude)
                            extraInfoJa.put("lng", latLng.longitude)
                            extraInfoJa.put("locationAccuracy", latLng.accuracy)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        imageJo.put("extraInfo", extraInfoJa)
                        images.put(imageJo)
                    }
                    resultJo.put("images", images)
                }
                // The success payload is {"images": [...]}, and the array may be empty.
                callback.onSuccess(resultJo)
            } else {
                callback.onFail(codeJson(-1, "can't find gallery."))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Every exception caught here, from listing, filtering, sorting or EXIF reading, is
            // reported with code -1.
            callback.onFail(codeJson(-1, "get gallery images failed."))
        }
    }
}
