/*
 * Declares a class with no members.
 */
package picassocache.dianping.com.picassocache

class PicassoJsContent
