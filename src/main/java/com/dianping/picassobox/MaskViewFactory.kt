/*
 * Declares the contract for supplying custom loading and error views.
 */
package com.dianping.picassobox

import android.content.Context
import android.view.View

interface MaskViewFactory {
    fun createLoadingView(context: Context): View
    fun createErrorView(context: Context): View
}
