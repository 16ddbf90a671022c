/*
 * Holds the inputs for PicassoCache.buildCacheKey, where groupName takes priority over the others.
 */
package picassocache.dianping.com.picassocache

class PicassoCacheParamters {
    var groupName: String? = null
    var name: String? = null
    var names: Array<String>? = null

}
