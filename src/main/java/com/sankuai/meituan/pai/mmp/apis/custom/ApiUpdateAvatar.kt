/*
 * Handles the updateAvatar call. It resolves a photo name under the app's base directory and
 * rejects paths that resolve outside it. It then compresses the image into a new file, decodes
 * that file into a bitmap and passes the bitmap to the passport avatar upload. The uploaded URL
 * arrives through SuccessCallback, by either the activity or the fragment route, and is returned
 * as avatarUrl.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.meituan.passport.addifun.information.UserAvatarUtils
import com.meituan.passport.successcallback.SuccessCallback
import com.sankuai.meituan.pai.util.ImageFileInfo
import com.sankuai.meituan.pai.util.ImageUtils
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/** 设置头像 **/
class ApiUpdateAvatar : ApiFunction<ApiUpdateAvatar.Param, Empty>() {
    companion object {
        const val apiName = "updateAvatar"

        private const val MAX_WIDTH = 1200
        private const val COMPRESS_LEVEL = 2

        /**
         * Path, hash and url start empty, so callers detect a failed compression by an empty path.
         * The hash is set only when compression produced a path, and url is never filled here.
         */
        fun prepareAvatarFile(context: Context, photoName: String?): ImageFileInfo {
            val info = ImageFileInfo()
            info.setPath("")
            info.setHash("")
            info.setUrl("")
            val originFilePath = ImageUtils.compressImage(context, photoName, MAX_WIDTH, COMPRESS_LEVEL, false)
            if (TextUtils.isEmpty(originFilePath)) {
                return info
            }
            info.setPath(originFilePath)
            val md5FileName = ImageUtils.generateHash(originFilePath, 2)
            if (TextUtils.isEmpty(md5FileName)) {
                return info
            }
            info.setHash(md5FileName)
            return info
        }
    }

    class Param  : IApiParam {
        var photoName: String? = null
    }

    override fun onInvoke(name: String, param: Param, cb: IApiCallback) {
        if (apiName != name) {
            cb.onFail(ApiFunction.codeJson(-1, "not supported api:" + name))
        }
        // 根据图片文件名获取图片文件路径, 上传头像给后台Server
        if (activity == null || param.photoName == null) {
            cb.onFail(ApiFunction.codeJson(-1, "参数异常"))
            return
        }
        val photoName = param.photoName
        // The name is appended with no separator in between, so a base string without a trailing
        // separator makes every path fall outside it and fail the check below.
        val baseDir = getAppConfig().d(activity)
        val photoPath = baseDir + photoName
        if (!isInsideDir(baseDir, photoPath)) {
            cb.onFail(ApiFunction.codeJson(-1, "参数异常"))
            return
        }
        val filePath = prepareAvatarFile(activity, photoPath).getPath()
        if (TextUtils.isEmpty(filePath)) {
            cb.onFail(ApiFunction.codeJson(-1, "参数异常"))
            return
        }
        var bitmap: Bitmap?
        try {
            // use closes the stream after decoding; a decode that returns null and one that throws
            // both lead to the failure branch below.
            bitmap = FileInputStream(filePath).use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            bitmap = null
        }
        if (bitmap != null) {
            val param = JSONObject()

            val listener = object :
                SuccessCallback<String>(activity as FragmentActivity) {
                override fun onActivitySuccess(url: String?, fragmentActivity: FragmentActivity?) {
                    if (!TextUtils.isEmpty(url)) {
                        param.put("avatarUrl", url)
                        cb.onSuccess(param)
                    }
                }

                override fun onFragmentSuccess(s: String?, fragment: Fragment?) {
                    if (!TextUtils.isEmpty(s)) {
                        param.put("avatarUrl", s)
                        cb.onSuccess(param)
                    }
                }
            }
            UserAvatarUtils.uploadAvatar(
                listener, activity as FragmentActivity,
                bitmap
            )
        } else {
            cb.onFail(ApiFunction.codeJson(-1, "参数异常"))
        }
    }

    /**
     * Both paths are made canonical, which resolves .. and symbolic links, and the target must
     * start with the base plus a separator. For example, the name ../y fails, and an empty name,
     * which gives the base itself, also fails. An IOException counts as outside.
     */
    private fun isInsideDir(baseDir: String?, path: String): Boolean {
        return try {
            val base = File(baseDir ?: "").canonicalFile.path.trimEnd(File.separatorChar)
            val target = File(path).canonicalFile.path
            target.startsWith(base + File.separator)
        } catch (e: IOException) {
            false
        }
    }
}
