/*
 * Handles the gotoMapNavigation call by showing a bottom sheet where the user picks one of three
 * map apps to route to a destination. onInvoke copies the destination coordinates and name from
 * Param into fields, and showDialog builds and shows the sheet through createDialog. The button
 * listeners read those fields only when tapped, so they use whatever the latest invoke stored.
 * Each open method builds a deep-link Intent for its app and launches it if some activity resolves
 * it; otherwise it shows a toast and tries that app's store page. The callback reports success
 * without waiting for any choice.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.R
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.location.RealTimeLocation
import com.sankuai.meituan.pai.permissionhelper.Utils as ActivityUtils
import timber.log.Timber

class ApiGoToMapNavigation : ApiFunction<ApiGoToMapNavigation.Param, Empty>() {

    companion object {
        const val API_NAME = "gotoMapNavigation"
    }

    /**
     * destLocation is read by the keys lat and lng, and a missing map or key counts as 0.0.
     */
    class Param : IApiParam {
        var startLocation: Map<String, Double>? = null
        var destLocation: Map<String, Double>? = null
        var destName: String? = null
    }

    /**
     * Holds the most recently built sheet; each showDialog replaces it, so dismissDialog only
     * reaches the latest one.
     */
    private var dialog: Dialog? = null
    /**
     * Destination state is shared between onInvoke and the click listeners, which read it at tap
     * time rather than when the sheet is built.
     */
    private var destLat = 0.0
    private var destLng = 0.0
    private var destName: String? = null

    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }

        // Every later step builds views and starts intents from the top activity, so without one
        // the call fails here and returns.
        if (ActivityUtils.getTopActivity() == null) {
            callback.onFail(codeJson(-1, "activity is null!"))
            return
        }
        val destLocationMap = params.destLocation
        val endside = destLocationMap?.get("lat") ?: 0.0
        val endSite = destLocationMap?.get("lng") ?: 0.0

        // Only a point at exactly 0.0,0.0, or no destination at all, skips the sheet; for example
        // lat 39.9 with lng missing still opens it with lng 0.0.
        if (endside != 0.0 || endSite != 0.0) {
            destLat = endside
            destLng = endSite
            destName = params.destName
            showDialog()
        }
        // Success is reported whether or not the sheet was shown, and before the user taps
        // anything.
        callback.onSuccess(codeJson(0, "call success"))

    }

    private fun showDialog() {
        dialog = createDialog()
        dialog!!.show()
    }

    /**
     * Does nothing when no sheet has been built or it is already hidden.
     */
    private fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
    }

    /**
     * Inflates the sheet against the top activity, wires each button to its launcher, and places
     * the window at the bottom at full screen width.
     */
    private fun createDialog(): Dialog {
        val dialog = Dialog(ActivityUtils.getTopActivity(), R.style.BottomDialog)
        val view: View =LayoutInflater.from(ActivityUtils.getTopActivity()).inflate(R.layout.map_navagation_sheet, null,false);
        // The !! makes a missing view id throw while the sheet is built, not later on a tap.
        val main_rt = view.findViewById<RelativeLayout>(R.id.daohang_main_rt)!!
        val baidu_btn = view.findViewById<Button>(R.id.baidu_btn)!!
        val gaode_btn = view.findViewById<Button>(R.id.gaode_btn)!!
        val tencent_btn = view.findViewById<Button>(R.id.tencent_btn)!!
        val cancel_btn = view.findViewById<Button>(R.id.cancel_btn)!!
        //百度地图
        baidu_btn.setOnClickListener(View.OnClickListener { v: View? ->
            openBaiduMap(destLat, destLng)
        })
        //高德地图
        gaode_btn.setOnClickListener(View.OnClickListener { v: View? ->
            openAmap(destLat, destLng)
        })
        //腾讯地图
        tencent_btn.setOnClickListener(View.OnClickListener { v: View? ->
            val mLocation: Location = RealTimeLocation.getInstance(ActivityUtils.getTopActivity()?:PaiApplication.getInstance()).getLocation()
            // Only this route gets an explicit start point, the RealTimeLocation fix read just
            // above; the other two apps receive the destination alone.
            openTencentMap(mLocation.latitude, mLocation.longitude, destLat, destLng)
        })
        //取消
        cancel_btn.setOnClickListener(View.OnClickListener { view1: View? ->
            dismissDialog()
        })
        // Tapping the sheet's root layout closes it the same way the cancel button does.
        main_rt.setOnClickListener(View.OnClickListener { view1: View? ->
            dismissDialog()
        })
        dialog.setContentView(view)
        // The window tweaks apply only when the dialog has a window; otherwise the default
        // placement stays.
        val window = dialog.window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.DialogAnimation)
            val layoutParams: WindowManager.LayoutParams = window.attributes
            layoutParams.x = 0
            layoutParams.y = 0
            layoutParams.width = ActivityUtils.getTopActivity().resources.displayMetrics.widthPixels
            // measure(0, 0) passes unspecified specs, so measuredHeight is the layout's natural
            // height, which becomes the window height.
            view.measure(0, 0)
            layoutParams.height = view.measuredHeight
            layoutParams.alpha = 9.0f
            window.attributes = layoutParams
        }
        return dialog
    }


    /*
     * 启动高德地图
     * */
    fun openAmap(lat: Double, lng: Double) {
        val intent = Intent()
        intent.setAction(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The name is URL-encoded and a null name becomes empty; the coordinates go in as Double
        // text, for example 31.2 and 121.5 give dlat=31.2&dlon=121.5.
        intent.data = Uri.parse("amapuri://route/plan?sourceApplication=paidian&dlat=$lat&dlon=$lng&dev=0&t=0&dname=" + Uri.encode(destName ?: ""))
        // resolveActivity returns null when nothing installed handles the URI, so a missing app is
        // detected before startActivity runs.
        if (intent.resolveActivity(ActivityUtils.getTopActivity().packageManager) != null) {
            //可以接收
            ActivityUtils.getTopActivity().startActivity(intent)
        } else {
            // Fallback is a long toast, then the store page for the app's package, opened only if
            // something handles market URIs; otherwise only the toast appears.
            Toast.makeText(ActivityUtils.getTopActivity(), "您尚未安装高德地图", Toast.LENGTH_LONG).show()
            val uri = Uri.parse("market://details?id=com.autonavi.minimap")
            val it = Intent(Intent.ACTION_VIEW, uri)
            if (it.resolveActivity(ActivityUtils.getTopActivity().packageManager) != null) {
                ActivityUtils.getTopActivity().startActivity(it)
            }
        }
    }

    /*
     * 启动百度地图
     * */
    fun openBaiduMap(lat: Double, lng: Double) {
        // 调起百度地图驾车导航
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The URI declares the coordinates as gcj02 and passes them through unchanged, with the
        // destination name encoded before them.
        intent.data = Uri.parse("baidumap://map/direction?destination=name:" + Uri.encode(destName ?: "") + "|latlng:" + lat + "," + lng + "&mode=driving&src=andr.baidu.openAPIdemo&coord_type=gcj02") // 作为终点
        if (intent.resolveActivity(ActivityUtils.getTopActivity().packageManager) != null) {
            // Here an exception from starting the app is caught and logged instead of propagating.
            try {
                ActivityUtils.getTopActivity().startActivity(intent)
            } catch (e: Exception) {
                Timber.e(e.message)
            }
        } else {
            Toast.makeText(ActivityUtils.getTopActivity(), "您尚未安装百度地图", Toast.LENGTH_LONG).show()
            /*
             * 以下用于引导用户下载安装百度地图
             * */
            val uri = Uri.parse("market://details?id=com.baidu.BaiduMap")
            val it = Intent(Intent.ACTION_VIEW, uri)
            if (it.resolveActivity(ActivityUtils.getTopActivity().packageManager) != null) {
                ActivityUtils.getTopActivity().startActivity(it)
            }
        }
    }

    /**
     * The start point is passed in by the caller; createDialog supplies the current device
     * location.
     */
    fun openTencentMap(startLat: Double, startLng: Double, endLat: Double, endLng: Double) {
        // 调起腾讯地图驾车导航，起点为当前位置
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The start label is fixed text, only the destination name is encoded, and both points
        // appear as lat,lng pairs.
        intent.data = Uri.parse("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=" + startLat + "," + startLng + "&tocoord=" + endLat + "," + endLng + "&to=" + Uri.encode(destName ?: ""))
        if (intent.resolveActivity(ActivityUtils.getTopActivity().packageManager) != null) {
            // 判断是否存在已安装app
            ActivityUtils.getTopActivity().startActivity(intent)
        } else {
            Toast.makeText(ActivityUtils.getTopActivity(), "您尚未安装腾讯地图", Toast.LENGTH_LONG).show()
            val uri = Uri.parse("market://details?id=com.tencent.map")
            val it = Intent(Intent.ACTION_VIEW, uri)
            if (it.resolveActivity(ActivityUtils.getTopActivity().packageManager) != null) {
                ActivityUtils.getTopActivity().startActivity(it)
            }
        }
    }
}
