package com.sankuai.meituan.pai.push;

import android.content.Context;
import android.util.Log;

import com.dianping.base.push.pushservice.Medusa;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.PushEnvironment;
import com.sankuai.common.utils.UniqueDeviceId;
import com.sankuai.meituan.pai.MainActivity;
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
       Push.a(context.getApplicationContext(), BaseConfigCommon.isDebug());
   }

    public static void registerMedusaToken(Context context, boolean isNoUser){
        Medusa medusa = new Medusa(context.getApplicationContext());
        String deviceId = UniqueDeviceId.a(context.getApplicationContext());
        String userId = "-1";
        if(!isNoUser){
            userId =  "" + LoginUtil.getInstance(context.getApplicationContext()).getUserId();
        }
        initPush(context.getApplicationContext());
        medusa.b(deviceId);
        medusa.a(userId);
        medusa.c(Push.f(context.getApplicationContext()));
        Log.d("medusa", "登陆Token映射"+deviceId + "  "+ userId +"  "+Push.f(context.getApplicationContext()));
    }
    @Override
    public boolean a() {
        return BaseConfigCommon.isDebug();
    }

    @Override
    public String b() {
        return UniqueDeviceId.a(PaiApplication.getInstance());
    }

    @Override
    public String c() {
        return MainActivity.getAppKey(context);
    }

    @Override
    public String d() {
        return context.getResources().getString(R.string.app_name);
    }

    @Override
    public String e() {
        return "paidian://main";
    }

    @Override
    public int f() {
        return R.mipmap.logo;
    }

    @Override
    public int g() {
        return R.mipmap.logo;
    }

    @Override
    public int h() {
        return R.mipmap.logo;
    }

    @Override
    public int i() {
        return R.color.light_red;
    }
}
