/*
 * Renders a Picasso JS page inside a fragment. It reads picassoid and notitlebar from the activity
 * URI, falling back to fragment arguments, fetches the script through PicassoJSCacheManager and
 * attaches a PicassoVCHost to rootLayout. A full-size contentLayout overlay above the host shows
 * the loading view, the error view with retry, and navBar; rendering hides it. Lifecycle calls are
 * forwarded to vcHost, and pendingResume holds a resume that arrived before the host existed.
 */
package com.dianping.picassobox

import android.graphics.Point
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dianping.picasso.cache.PicassoJSCacheManager
import com.dianping.picasso.cache.PicassoJSModel
import com.dianping.picassocontroller.vc.PCSHostPlugin
import com.dianping.picassocontroller.vc.PicassoVCHost
import com.dianping.picassocontroller.widget.BaseNavBar
import org.json.JSONException
import org.json.JSONObject

/**
 * 容器参数：
 *  picassoid      （必需）JS URL
 *  notitlebar     （可选）是否隐藏标题栏
 */
open class PicassoBoxFragment : Fragment() {

    protected var vcHost: PicassoVCHost? = null
    protected var rootLayout: FrameLayout? = null
    protected var contentLayout: FrameLayout? = null
    protected var navBar: BaseNavBar? = null
    /**
     * Id of the fetch in progress, or null; kept so onDestroy can cancel it.
     */
    private var fetchId: String? = null

    /**
     * Kept so a re-render can unregister the previous listener and onDestroy can release the last
     * one.
     */
    private var keyboardListener: PCSHostPlugin.KeyboardListener? = null

    val logTag = PicassoBoxFragment::class.java.simpleName

    private fun getQueryParam(key: String): String? {
        return activity?.intent?.data?.let {
            if (it.isHierarchical) it.getQueryParameter(key) else null
        }
    }

    private fun getArgument(key: String): String? {
        return arguments?.getString(key)
    }

    private fun isNavBarHidden(): Boolean {
        // Only a case-insensitive "true" hides the bar; a missing value or other text such as "1"
        // gives false.
        return getParam("notitlebar")?.toBoolean()?.let { it } ?: false
    }

    private fun loadJs() {
        showLoading()

        val id = getParam("picassoid")
        id?.let {
            fetchId = PicassoJSCacheManager.instance().fetchJs(arrayOf(id), object : PicassoJSCacheManager.FetchJSCallback {
                override fun onFailed(fetchId: String, err: String) {
                    Log.d(logTag, "Picasso Client get JS $id error:$err")
                    this@PicassoBoxFragment.fetchId = null

                    showFetchError(id)
                }

                override fun onFinished(fetchId: String, picassoJSModel: PicassoJSModel) {
                    // A successful fetch can still lack the script: a missing or empty entry for
                    // this id is handled like a failure and offers a retry.
                    if (TextUtils.isEmpty(picassoJSModel.js[id])) {
                        Log.d(logTag,"Picasso Client get JS:$id null")
                        showFetchError(id)
                    } else {
                        picassoJSModel.js[id]?.let {
                            // The host is sized from rootLayout's measured size at the moment this
                            // callback runs.
                            val size = Point(rootLayout!!.measuredWidth, rootLayout!!.measuredHeight)
                            renderPicasso(size, it, getIntentJson())
                        }
                    }
                    this@PicassoBoxFragment.fetchId = null
                }
            })
        }
    }

    protected open fun getParam(key: String): String? {
        val queryParam = getQueryParam(key)
        // The URI query wins unless it is null or empty; for example, ?picassoid= together with an
        // argument picassoid=a.js yields a.js.
        return if (TextUtils.isEmpty(queryParam)) getArgument(key) else queryParam
    }

    protected open fun getIntentJson(): JSONObject? {
        // Starts from the IntentData extra parsed as JSON, or from an empty object when the extra
        // is absent or is not valid JSON.
        val iJson = activity?.intent?.getStringExtra("IntentData")?.let {
            try { JSONObject(it) } catch (e: JSONException) { null }
        } ?: JSONObject()
        val uri = activity?.intent?.data?.let {
            if (it.isHierarchical) it else null
        }
        uri?.let {
            // Query parameters are copied as strings and overwrite keys of the same name:
            // IntentData {"a":1} with ?a=2 ends as a="2". For a repeated key, only its first value
            // is kept.
            for (key in it.getQueryParameterNames().iterator()) {
                iJson.put(key, it.getQueryParameter(key))
            }
        }
        return iJson
    }

    protected open fun renderPicasso(size: Point, jsContent: String, json: JSONObject?) {
        // The overlay is hidden, not removed, so a later showLoading or showErrorView can reuse
        // it.
        hideContent()

        vcHost = PicassoVCHost(context, jsContent, size, json)
        vcHost?.picassoId = getParam("picassoid")
        vcHost?.attachTo(rootLayout)

        if (isNavBarHidden()) {
            // With notitlebar, the host's own nav bar is hidden, and any top margin on the Picasso
            // view is set to 0 and laid out again.
            vcHost?.getNavBar()?.setHidden(true)

            val margin = vcHost?.getPicassoView()?.layoutParams
            if (margin is ViewGroup.MarginLayoutParams) {
                margin.topMargin = 0
            }
            vcHost?.getPicassoView()?.requestLayout()
        }

        vcHost?.onLoad()

        // Consumes the missed resume recorded by onResume, so the host receives it only once.
        if (!pendingResume) {
            vcHost?.onResume()
            pendingResume = true
        }
        // Even while hidden, the overlay is raised above the attached host, so a later loading or
        // error view draws on top of it.
        contentLayout?.bringToFront()

        // Drops any earlier listener first, so at most one stays registered per fragment.
        keyboardListener?.let {
            PCSHostPlugin.unregisterKeyboardListener(it)
        }
        keyboardListener = PCSHostPlugin.registerKeyboardListener(activity, vcHost)
    }

    open fun showErrorView(listener: View.OnClickListener) {
        // clearContent makes the overlay visible and empties it, which also detaches navBar.
        // navBar is therefore added back after the error view and draws above it.
        clearContent()

        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER

        contentLayout?.addView(VCMaskModule.errorView(context, listener), layoutParams)

        navBar?.let {
            contentLayout?.addView(it)
        }
    }

    protected open fun showFetchError(picassoId: String) {
        Log.e(logTag, "fetch JS id:$picassoId error")
        // Retry reruns loadJs, which replaces the error view with the loading view and starts a
        // new fetch.
        showErrorView(View.OnClickListener { loadJs() })
    }

    private fun clearContent() {
        contentLayout?.visibility = View.VISIBLE
        contentLayout?.removeAllViews()
    }

    open fun showLoading() {
        clearContent()

        contentLayout?.addView(VCMaskModule.loadingView(context))

        navBar?.let {
            contentLayout?.addView(it)
        }
    }

    open fun hideContent() {
        contentLayout?.visibility = View.GONE
    }

    private fun setupViews() {
        // contentLayout fills rootLayout with an opaque background and covers the host while
        // loading or showing an error.
        contentLayout = FrameLayout(context!!)
        contentLayout?.setBackgroundColor(0xFFF0F0F0.toInt())

        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        rootLayout?.addView(contentLayout, layoutParams)

        if (!isNavBarHidden()) {
            navBar = BaseNavBar(context)
            navBar?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            contentLayout?.addView(navBar)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        vcHost?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootLayout must exist before loadJs runs, because the fetch callback reads its measured
        // size.
        rootLayout = FrameLayout(context!!)

        setupViews()
        loadJs()

        return rootLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        vcHost?.onDestroy()
        fetchId?.let {
            PicassoJSCacheManager.instance().cancelFetchedRequest(it)
        }
        keyboardListener?.let { listener ->
            PCSHostPlugin.unregisterKeyboardListener(listener)
            keyboardListener = null
        }
    }

    override fun onPause() {
        super.onPause()
        vcHost?.onPause()
    }

    /**
     * 当前从JS未加载完成到Resume后JS开始运行
     */
    private var pendingResume: Boolean = true
    override fun onResume() {
        super.onResume()

        // No host yet means the JS is still loading; clearing pendingResume lets renderPicasso
        // send this resume once the host exists.
        if (vcHost == null) {
            pendingResume = false
        } else {
            vcHost?.onResume()
        }
    }
}
