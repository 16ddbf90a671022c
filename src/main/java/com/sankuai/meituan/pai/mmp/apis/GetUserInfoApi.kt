/*
 * Serves the mini-program's user-info request. The provider hands out an AbsGetMTUserInfo whose
 * a() gathers the uuid from BaseConfigCommon and the user id, token, avatar and name from
 * LoginUtil. It packs them into a KLUserInfo inside a GetMTUserInfoResult and passes that to the
 * callback. Any Throwable on the way becomes an error reply.
 */
package com.sankuai.meituan.pai.mmp.apis

import android.content.Intent
import android.support.annotation.Keep
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.lib.api.ApiProvider
import com.meituan.mmp.lib.api.user.AbsUserModule
import com.meituan.mmp.main.IApiCallback
import com.meituan.passport.UserCenter
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.common.BaseConfigCommon
import com.sankuai.meituan.pai.login.LoginUtil

class GetUserInfoApi : ApiProvider {
    @Keep
    class KLUserInfo(uuid: String, unionId: String, poiId: String) : AbsUserModule.GetMTUserInfoResult.MTUserInfo() {

        protected var uuid: String
        protected var unionId: String
        protected var poiId: String

        init {
            this.uuid = uuid
            this.unionId = unionId
            this.poiId = poiId
        }
    }

    /**
     * The entry point ApiProvider calls; a new handler object is built on each call.
     */
    override fun a(): ApiFunction<*, *> {
        return getApiImpl()
    }

    fun getApiImpl(): AbsUserModule.AbsGetMTUserInfo {
        return object : AbsUserModule.AbsGetMTUserInfo() {
            /**
             * Builds the reply from the application context, so it does not depend on the calling
             * page.
             */
            override fun a(apiName: String, params: Empty, callback: IApiCallback) {
                try {
                    val context = PaiApplication.getInstance().applicationContext
                    UserCenter.getInstance(context)
                    val uuid = BaseConfigCommon.getInstance(context).getUuid()
                    val unionId = BaseConfigCommon.getInstance(context).getUuid()

                    val result = AbsUserModule.GetMTUserInfoResult()
                    result.uuid = uuid
                    //uuid unionid poiId
                    val userInfo = KLUserInfo(uuid, unionId, "poiId")



                    val token: String = LoginUtil.getInstance(context).getToken()

                    userInfo.userId = LoginUtil.getInstance(context).getUserId()
                    userInfo.token = token
                    userInfo.avatarUrl = LoginUtil.getInstance(context).getAvatarUrl()
                    userInfo.nickName = LoginUtil.getInstance(context).getUsername()
                    result.userInfo = userInfo
                    // Hands the filled result to the inherited a(result, callback) to be sent
                    // back.
                    a(result, callback)
                } catch (e: Throwable) {
                    // Every failure is reported with code 10000 and the exception's text.
                    AbsUserModule.AbsGetMTUserInfo.a(10000, "getMTUserInfo error:$e", callback)
                }
            }

            override fun onActivityResult(resultCode: Int, data: Intent, callback: IApiCallback) {
                super.onActivityResult(resultCode, data, callback)
            }
        }
    }


}
