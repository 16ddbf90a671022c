/*
 * Serializable filter option: a display label and an untyped value, with extra, group and type
 * defaulting to empty strings.
 */
package tw.com.zaltalin.android.custom.widget.filter.base

import java.io.Serializable

open class FilterItem(var displayName: String,
                      var value: Any?,
                      var extra: Any? = "",
                      var group: String = "",
                      var type: String = ""): Serializable
