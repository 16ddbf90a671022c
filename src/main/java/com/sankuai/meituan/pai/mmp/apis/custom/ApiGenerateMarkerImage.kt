package com.sankuai.meituan.pai.mmp.apis.custom

import android.app.Activity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory
import com.sankuai.meituan.pai.R
import com.sankuai.meituan.pai.map.MarkerStyles
import com.sankuai.meituan.pai.util.DipAndPxUtils
import com.sankuai.meituan.pai.util.PhotoUtils
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ApiGenerateMarkerImage : ApiFunction<ApiGenerateMarkerImage.Param, Empty>() {
    class Param  : IApiParam {
        /**
         * Loose key/value map from the caller; every value is read through toString, so numbers
         * and booleans may arrive as any type.
         */
        var marker: Map<String, Any?>? = null
    }

    override fun onInvoke(apiName: String, param: Param, callback: IApiCallback) {
        if ("generateMarkerImage" != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }
        val activity: Activity? = getActivity()
        if (activity == null) {
            callback.onFail(ApiFunction.codeJson(-1, "activity is null!"))
            return
        }
        // Missing keys fall back to empty strings, so an absent type matches no branch and ends in
        // the illegal-parameter failure.
        val text: String = param.marker?.get("text")?.toString() ?: ""
        val type: String = param.marker?.get("type")?.toString() ?: ""
        val markerId: String = param.marker?.get("markerId")?.toString() ?: ""
        var bitmap: Bitmap? = null
        // taskCluster and streetPopNormal differ only in layout; both layouts need a TextView as
        // their root, or the cast throws.
        if (type == "taskCluster") {
            val inflater: LayoutInflater = LayoutInflater.from(activity)
            var sweetText: TextView? = null
            sweetText = inflater.inflate(R.layout.view_sweet_piont, null) as TextView
            sweetText.text = text
            bitmap = BitmapDescriptorFactory.fromView(sweetText)?.bitmap
        } else if (type == "streetPopNormal") {
            val inflater: LayoutInflater = LayoutInflater.from(activity)
            var sweetText: TextView? = null
            sweetText = inflater.inflate(R.layout.view_line_title, null) as TextView
            sweetText.text = text
            bitmap = BitmapDescriptorFactory.fromView(sweetText)?.bitmap
        } else if (type == "streetPopSelected") {
            val inflater: LayoutInflater = LayoutInflater.from(activity)
            val layout = inflater.inflate(R.layout.view_title_selected, null) as LinearLayout
            (layout.findViewById<View>(R.id.money_tv) as TextView).text = text
            bitmap = BitmapDescriptorFactory.fromView(layout)?.bitmap
        } else if (type == "iconMapCount") {
            // Only the string true, in any case, gives true; a missing value gives null, which is
            // treated as false below.
            val isBigger: Boolean? = param.marker?.get("isBigger")?.toString()?.toBoolean()
            val tagCode: Int = param.marker?.get("tagCode")?.toString()?.toDouble()?.toInt() ?: 0
            val inflater: LayoutInflater = LayoutInflater.from(activity)
            val mContentText = inflater.inflate(R.layout.view_poi_cover_layout, null) as TextView
            mContentText.setBackgroundResource(MarkerStyles.getBackgroundRes(isBigger ?: false, tagCode))
            mContentText.text = text
            // Top padding is 7dp for the bigger marker and 3dp otherwise, converted to pixels for
            // the current context.
            mContentText.setPadding(
                0, DipAndPxUtils.dip2px(
                    getContext(),
                    if (isBigger ?: false) 7f else 3f
                ), 0, 0
            )
            mContentText.setTextColor(
                getContext().resources.getColor(MarkerStyles.getTextColorRes(tagCode))
            )
            bitmap = BitmapDescriptorFactory.fromView(mContentText)?.bitmap
        } else if (type == "pkgMarker") {
            val inflater: LayoutInflater = LayoutInflater.from(activity)
            val view: FrameLayout =
                inflater.inflate(R.layout.view_pkg_task_point_layout, null) as FrameLayout
            // The !! makes a layout without pkg_task_money or pkg_task_num fail with an exception
            // instead of showing a blank.
            val pkgTaskMoneyTV: TextView = view.findViewById(R.id.pkg_task_money)!!
            //设置材质金额
            pkgTaskMoneyTV.text = param.marker?.get("title")?.toString() ?: ""
            val pkgTaskNumTV: TextView = view.findViewById(R.id.pkg_task_num)!!
            pkgTaskNumTV.text = text
            bitmap = BitmapDescriptorFactory.fromView(view)?.bitmap
        }
        if (bitmap == null) {
            callback.onFail(ApiFunction.codeJson(-1, "参数非法"))
            return
        }
        // With markerId m7 and a clock of 123 ms, the name is tmp_123_m7; an empty markerId leaves
        // a trailing underscore.
        val fileName: String = "tmp_" + System.currentTimeMillis() + "_" + markerId
        val imageFile = File(appConfig.d(getActivity()) + fileName)
        try {
            val out = FileOutputStream(imageFile)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
            PhotoUtils.recycleBitmaps(arrayOf<Bitmap?>(bitmap))
            callback.onFail(ApiFunction.codeJson(-1, "write image failed"))
            return
        }
        // The bitmap is recycled on both the failure path and here, so it must not be used after
        // this point.
        PhotoUtils.recycleBitmaps(arrayOf<Bitmap?>(bitmap))
        val reobj = JSONObject()
        reobj.put("localId", "wdfile://$fileName")
        callback.onSuccess(reobj)
    }

    companion object {
        //接口名
        const val API_NAME = "generateMarkerImage"
    }
}
