/*
 * Hosts one PicassoBoxFragment for a URI-launched page, and finishes at once when the launching
 * intent has no data URI. After recreation the fragment is found again by its tag. Activity
 * results are passed down to the fragment. Each resume reports the page, and its picassoid when
 * present, to Statistics.
 */
package com.dianping.picassobox

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil

open class PicassoBoxActivity : AppCompatActivity() {

    open var fragment: PicassoBoxFragment? = null

    /**
     * Opaque URIs such as mailto: have no query part, so they give null instead of reaching
     * getQueryParameter.
     */
    private fun getQueryParam(key: String): String? {
        val uri = intent?.data
        return if (uri != null && uri.isHierarchical) uri.getQueryParameter(key) else null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.PicassoBoxTheme)

        if (intent?.data == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_picasso_box)

        val tag = "picasso_box_fragment"
        // After a configuration change, the fragment manager already holds the old fragment under
        // this tag, so it is reused rather than duplicated.
        fragment = supportFragmentManager.findFragmentByTag(tag) as PicassoBoxFragment?
        if (fragment == null) {
            fragment = PicassoBoxFragment()
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.root_view, fragment!!, tag)
        transaction.commit()
    }

    override fun onResume() {
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "picassobox")
        val p = getQueryParam("picassoid")
        p?.let {
            val customMap = mapOf<String, Any>("url" to it)
            Statistics.setValLab(AppUtil.generatePageInfoKey(this), mapOf<String, Map<String, Any>>("custom" to customMap))
        }
        super.onResume()
    }
}
