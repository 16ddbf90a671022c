package com.sankuai.meituan.pai.base

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.meituan.passport.UserCenter
import com.sankuai.meituan.pai.taskinfo.TaskInfoActivity
import com.sankuai.meituan.pai.webknb.PaiKNBActivity

/**
 * Opens the app's pages from anywhere: a page by its URL (web pages in the app's web screen, app
 * links such as paidian://... through their intent filters), the task page of a point, the login.
 */
class Navigator {

    fun openUrl(context: Context?, url: String?) {
        Companion.openUrl(context, url)
    }

    /** The task page of the point, as the home lists open it ("poi_id", a long). */
    fun openTaskDetail(context: Context, poiId: Long) {
        val intent = Intent(context, TaskInfoActivity::class.java)
        intent.putExtra(TaskInfoActivity.POI_ID, poiId)
        start(context, intent)
    }

    fun openTaskDetail(context: Context, poiId: String) {
        openTaskDetail(context, poiId.toLong())
    }

    companion object {
        @JvmField
        val instance = Navigator()

        /** An empty URL or a missing context opens nothing. */
        fun openUrl(context: Context?, url: String?) {
            if (context == null || TextUtils.isEmpty(url)) {
                return
            }
            val uri = Uri.parse(url)
            val intent = if ("http" == uri.scheme || "https" == uri.scheme) {
                Intent(context, PaiKNBActivity::class.java).putExtra("url", url)
            } else {
                Intent(Intent.ACTION_VIEW, uri)
            }
            try {
                start(context, intent)
            } catch (e: ActivityNotFoundException) {
                // No installed activity handles this link; nothing is opened.
            }
        }

        /** A page that a Flutter page asks for by its router URL. */
        fun open(activity: Activity, url: String?) {
            openUrl(activity, url)
        }

        fun gotoLogin(context: Context) {
            UserCenter.getInstance(context).startLoginActivity(context)
        }

        fun startLogin(context: Context) {
            gotoLogin(context)
        }

        private fun start(context: Context, intent: Intent) {
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
