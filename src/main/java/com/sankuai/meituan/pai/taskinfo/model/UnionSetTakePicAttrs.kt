/*
 * Mutable data model extending BasicModel that holds settings for taking pictures. It covers count
 * limits, distance and position flags, titles, placeholders, demo image fields and a list of
 * TakePicLogicOptions.
 */
package com.sankuai.meituan.pai.taskinfo.model

import com.dianping.model.BasicModel

class UnionSetTakePicAttrs : BasicModel() {
    var bizType = 0
    var cameraType = 0
    var changePosition = false
    var checkDistance = false
    var correctable = false
    var distance = 0
    /**
     * Defaults to null rather than an empty list, so readers must handle null.
     */
    var logicOptions: List<TakePicLogicOptions>? = null
    var maxCount = 0
    var minCount = 0
    var required = false
    var useLocalPic = false
    var title: String? = ""
    var takePicLabel: String? = ""
    var takePicPlaceholder: String? = ""
    var demoUrl: String? = ""
    var demoTitle: String? = ""
    var demoUrlLabel: String? = ""
    var takePicBgUrl: String? = ""
    var txtLabel: String? = ""
    var txtPlaceholder: String? = ""
    var logicLabel: String? = ""
    /**
     * Defaults to 1, while every other Int field here starts at 0.
     */
    var demoType = 1
}
