/*
 * Selectors for PicassoCache lookups: a group name, one script name, or several names.
 */
package com.dianping.picassocache

class PicassoCacheParameters {

    var groupName: String? = null

    var jsName: String? = null

    var names: Array<String>? = null

}
