package com.sankuai.meituan.pai.debug.mocklocation

/**
 * SOURCE retention means only compile-time and lint checks see this. Nothing enforces the range at
 * runtime.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class PoiInfoType{
    companion object {
        const val LOCATION = 0 // 地点名称

        const val NAVI_START = 1 // 导航起点名称

        const val NAVI_END = 2 // 导航终点名称

        const val DEFAULT = -1 // 默认 或 异常值
    }
}
