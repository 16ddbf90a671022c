/*
 * Gives handlers no interception and an empty finish callback, so a subclass only needs
 * onNetworkSuccess and onNetworkFailed.
 */
package com.sankuai.meituan.pai.data

import com.dianping.apache.http.NameValuePair

abstract class PaiNetworkHandler<MODEL> : BaseNetworkHandler<MODEL>() {
    override fun onIntercept(statusCode: Int) = false

    override fun onIntercept(headers: List<NameValuePair>) = false

    override fun onNetworkFinish() {
    }
}
