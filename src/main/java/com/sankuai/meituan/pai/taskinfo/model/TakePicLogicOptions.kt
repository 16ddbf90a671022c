/*
 * Data model of one option, with a nullable label, value and picture flag that default to non-null
 * values.
 */
package com.sankuai.meituan.pai.taskinfo.model

import com.dianping.model.BasicModel

class TakePicLogicOptions : BasicModel() {
    var label: String? = ""
    var value: Int? = 0
    var shouldTakePic: Boolean? = false
}
