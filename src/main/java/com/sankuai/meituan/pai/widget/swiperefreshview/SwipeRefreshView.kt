/*
 * Wraps a SwipeRefreshLayout and its RecyclerView, inflated from one layout together with error,
 * authentication, empty and custom-content panels. The view keeps one of these five panels showing
 * at a time. initView looks up every child once during construction and records the five panels in
 * containers. It also sends the error and authentication buttons to listeners that callers may set
 * or replace at any time. Each show method calls showOnly, which makes the chosen panel visible
 * and hides the other four.
 */
package com.sankuai.meituan.pai.widget.swiperefreshview

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sankuai.meituan.pai.R
import com.sankuai.meituan.pai.extension.gone
import com.sankuai.meituan.pai.extension.visible

/**
 * 基于SwipeRefreshLayout的对不同结果处理的包装
 */

class SwipeRefreshView : FrameLayout {

    /**
     * Holds every panel that showOnly switches between. A panel left out of this list would never
     * be hidden.
     */
    private val containers = ArrayList<View>()

    lateinit var swipeRefreshLayout: SwipeRefreshLayout
        private set
    lateinit var recyclerView: RecyclerView
        private set
    private lateinit var customViewContainer: FrameLayout

    private lateinit var authenticationContainer: RelativeLayout
    private lateinit var authenticationIcon: ImageView
    private lateinit var authenticationHint: TextView
    private lateinit var authenticationButton: TextView
    private lateinit var errorContainer: RelativeLayout
    private lateinit var errorIcon: ImageView
    private lateinit var errorHint: TextView
    private lateinit var errorButton: TextView
    private lateinit var emptyContainer: RelativeLayout
    private lateinit var emptyIcon: ImageView
    private lateinit var emptyHint: TextView

    /**
     * Nullable so that a button tap before any listener is set does nothing. The button handlers
     * read these fields at tap time, so replacing a listener needs no rebinding.
     */
    private var retryClickListener: View.OnClickListener? = null
    private var loginClickListener: View.OnClickListener? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Only the three-argument constructor calls this, and the other two constructors chain to it,
     * so every construction path inflates the layout once. If the layout lacks an id, findViewById
     * returns null and the cast throws.
     */
    private fun initView(context: Context) {
        View.inflate(context, R.layout.swipe_refresh_view, this)
        swipeRefreshLayout = findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout
        recyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView
        customViewContainer = findViewById<View>(R.id.custom_exception_container) as FrameLayout
        errorContainer = findViewById<View>(R.id.error_view) as RelativeLayout
        errorIcon = findViewById<View>(R.id.error_icon) as ImageView
        errorHint = findViewById<View>(R.id.error_hint) as TextView
        errorButton = findViewById<View>(R.id.error_retry_button) as TextView
        errorButton.setOnClickListener {
            retryClickListener?.onClick(it)
        }
        authenticationContainer = findViewById<View>(R.id.authentication_view) as RelativeLayout
        authenticationIcon = findViewById<View>(R.id.authentication_icon) as ImageView
        authenticationHint = findViewById<View>(R.id.authentication_hint) as TextView
        authenticationButton = findViewById<View>(R.id.authentication_button) as TextView
        authenticationButton.setOnClickListener {
            loginClickListener?.onClick(it)
        }
        emptyContainer = findViewById<View>(R.id.empty_view) as RelativeLayout
        emptyIcon = findViewById<View>(R.id.empty_icon) as ImageView
        emptyHint = findViewById<View>(R.id.empty_hint) as TextView

        // Filled only after all lookups, since showOnly depends on these exact view instances.
        containers.add(swipeRefreshLayout)
        containers.add(customViewContainer)
        containers.add(errorContainer)
        containers.add(authenticationContainer)
        containers.add(emptyContainer)

        swipeRefreshLayout.setColorSchemeResources(R.color.color_FF437845, R.color.color_FFE44F98, R.color.color_FF2FAC21)
    }

    fun showSwipeRefresh() {
        showOnly(swipeRefreshLayout)
    }

    fun showCustomView() {
        showOnly(customViewContainer)
    }

    fun showAuthentication() {
        showOnly(authenticationContainer)
    }

    fun showError() {
        showOnly(errorContainer)
    }

    fun showEmpty() {
        showOnly(emptyContainer)
    }

    /**
     * showEmpty alone would leave a running refresh spinner active. This method also clears
     * isRefreshing.
     */
    fun showEmptyAndStopRefresh() {
        showOnly(emptyContainer)
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Only stores the listener. The error button's click handler set in initView forwards each tap
     * to it.
     */
    fun setRetryOnClickListener(listener: OnClickListener) {
        retryClickListener = listener
    }

    fun setLoginOnClickListener(listener: OnClickListener) {
        loginClickListener = listener
    }

    fun setOnRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener) {
        swipeRefreshLayout.setOnRefreshListener(listener)
    }

    /**
     * Clearing first keeps at most one custom view in the container. This does not change
     * visibility, so showCustomView must be called to display it.
     */
    fun setCustomView(customView: View) {
        customViewContainer.removeAllViews()
        customViewContainer.addView(customView)
    }

    /**
     * Example: showError loops over the five panels and calls visible on errorContainer and gone
     * on the other four.
     */
    private fun showOnly(view: View) {
        containers.forEach {
            if (it == view)
                it.visible()
            else
                it.gone()
        }
    }
}
