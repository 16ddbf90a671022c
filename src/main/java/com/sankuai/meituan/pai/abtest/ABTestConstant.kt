/*
 * Holds the experiment key strings that the app's AB strategies are looked up by, so callers
 * compare against one shared value instead of repeating literals.
 */
package com.sankuai.meituan.pai.abtest

object ABTestConstant {
    /**
     * 使用服务端数据，不兜底
     */
    const val AB_STRATEGY_SERVER = "ab_paidian_server-only"
    const val AB_STRATEGY_EXPOSURE_OPT = "ab_paidian_exposure_opt"
    const val AB_STRATEGY_SELECT_BEST_LOCATION = "ab_paidian_select_best_location"
    const val AB_STRATEGY_LIMIT_SHOOTING_DISTANCE = "ab_paidian_limit_shoot_distance"
    const val AB_STRATEGY_INTEGRATION_LOCATION = "ab_paidian_integration_location"
    const val AB_STRATEGY_BANNER_COUNT_DEBUG = "ab_paidian_experiment_banner"
}
