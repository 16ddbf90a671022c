/*
 * Returns two pieces of environment state in one success result: the shadow environment string
 * from ShadowEnvManager, and the ABTestV2 strategy value for ab_paidian_server-only.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.abtest.ABTestV2Factory
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.base.shadow.ShadowEnvManager
import org.json.JSONObject

class ApiGetShadowEnvStringAndServerAB : ApiFunction<Empty, Empty>() {
    override fun onInvoke(apiName: String, empty: Empty?, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }
        val result = JSONObject()
        val shadowEnvString = ShadowEnvManager.getShadowEnvString()
        result.put("shadowEnvString", shadowEnvString)
        val abEntity = ABTestV2Factory.get(PaiApplication.getInstance())
        // The strategy is looked up with underscores, but it is stored under a hyphenated key, so
        // callers must read ab-paidian-server-only. A null value from either source is dropped
        // from the result by put rather than stored as JSON null.
        val abValue = abEntity.getStrategy("ab_paidian_server-only")
        result.put("ab-paidian-server-only", abValue)
        callback.onSuccess(result)
        return
    }

    companion object {
        const val API_NAME = "getShadowEnvStringAndServerAB"
    }
}
