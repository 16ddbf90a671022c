/*
 * Supplies the push library with this app's settings and links the device's push token to a user.
 * initPush sets the push environment, with the debug flag passed to the library.
 * registerMedusaToken calls initPush before reading the token, then hands the device id, user id
 * and token to a Medusa instance. The overridden getters answer the library's questions about beta
 * mode, identity, channel and notification look.
 */
package com.sankuai.meituan.pai.push;

import android.content.Context;
import android.util.Log;

import com.dianping.base.push.pushservice.Medusa;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.PushEnvironment;
import com.sankuai.common.utils.UniqueDeviceId;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.login.LoginUtil;

public class PaiPushEnvironment extends PushEnvironment {
    private Context context;

    public PaiPushEnvironment(Context context) {
        this.context = context;
    }

   public static void initPush(Context context){
       Push.setEnvironment(context.getApplicationContext(), BaseConfigCommon.isDebug());
   }

    /**
     * When isNoUser is true the user id stays "-1"; otherwise the logged-in user's id is turned
     * into a string.
     */
    public static void registerMedusaToken(Context context, boolean isNoUser){
        Medusa medusa = new Medusa(context.getApplicationContext());
        String deviceId = UniqueDeviceId.getDeviceId(context.getApplicationContext());
        String userId = "-1";
        if(!isNoUser){
            userId =  "" + LoginUtil.getInstance(context.getApplicationContext()).getUserId();
        }
        // The environment is set before getPushToken is called below.
        initPush(context.getApplicationContext());
        medusa.setDeviceId(deviceId);
        medusa.setUserId(userId);
        medusa.setPushToken(Push.getPushToken(context.getApplicationContext()));
        Log.d("medusa", "登陆Token映射"+deviceId + "  "+ userId +"  "+Push.getPushToken(context.getApplicationContext()));
    }
    @Override
    public boolean isBeta() {
        return BaseConfigCommon.isDebug();
    }

    @Override
    public String getAppId() {
        // The app id is the unique device id, read through the application instance rather than
        // the stored context.
        return UniqueDeviceId.getDeviceId(PaiApplication.getInstance());
    }

    @Override
    public String getAppKey() {
        // The key that PaiApplication hands to Push.initWithMonitor.
        return Push.appKey;
    }

    @Override
    public String getAppSecret() {
        return context.getResources().getString(R.string.app_name);
    }

    @Override
    public String getChannel() {
        return "paidian://main";
    }

    @Override
    public int getNotifyChannel() {
        return R.mipmap.logo;
    }

    @Override
    public int getSmallIcon() {
        return R.mipmap.logo;
    }

    @Override
    public int getNotifyIcon() {
        return R.mipmap.logo;
    }

    @Override
    public int getNotifyColor() {
        return R.color.light_red;
    }
}
