/*
 * Handles the logout call: once a context is confirmed, it clears cached local data, logs out
 * through LoginUtil, finishes all activities and relaunches the app from its launch intent before
 * reporting success. The steps run in that order, so the relaunched screen starts after the local
 * data and login state are gone.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.content.Intent
import android.content.pm.PackageManager
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.login.LoginUtil
import com.sankuai.meituan.pai.util.ActivityUtil
import com.sankuai.meituan.pai.util.CacheCleaner

class ApiLogout: ApiFunction<Empty, Empty>(){
    companion object {
        const val API_NAME = "logout"
    }
    override fun onInvoke(apiName: String, empty: Empty?, callback: IApiCallback) {
        if(API_NAME != apiName){
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }


        // Every later step needs the context, so a missing one fails the call and stops here.
        if (context == null){
            callback.onFail(codeJson(-1,"参数异常"))
            return
        }
        //清楚本地数据
        CacheCleaner.clear(context)


        LoginUtil.getInstance(context).logout()


        // 关闭所有界面
        ActivityUtil.finishAll(context)
        val packageManager: PackageManager = context.getPackageManager()
        val intent: Intent? =
            packageManager.getLaunchIntentForPackage(context.getPackageName())
        // getLaunchIntentForPackage returns null when the package has no launch activity; then
        // nothing restarts, yet success is still reported.
        if(intent != null){
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        if (intent != null) {
            context.startActivity(intent)
        }
        callback.onSuccess(codeJson(0, "call success"))



    }
}
