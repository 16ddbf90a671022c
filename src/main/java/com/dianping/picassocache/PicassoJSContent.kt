/*
 * Holds one script's hash, its text or text pieces, a name and an extra string.
 */
package com.dianping.picassocache

class PicassoJSContent {
    lateinit var hashcode: String
    var contentList: Array<String?>? = null
    var content: String? = null
    var name: String? = null
    var extra: String? = null
}
