/*
 * Supplies the badge engine with device and user identifiers read from login data, config,
 * preferences, push and union id helpers on each call. The one id is fetched through a callback
 * and cached in the instance after the first answer arrives. Several fields return null.
 */
package com.sankuai.meituan.pai.base;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.Push;
import com.meituan.android.base.BaseConfig;
import com.meituan.android.common.badge.BadgeProducer;
import com.meituan.android.common.badge.CustomizedProvider;
import com.meituan.android.common.kitefly.utils.RobustApkHashUtils;
import com.meituan.android.common.unionid.UnionIdHelper;
import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.android.common.unionid.oneid.cache.IOneIdCallback;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;

import java.util.List;

public class PaiBadgeProducer implements BadgeProducer {

    /**
     * Written by the one id callback; empty until that callback has delivered a value.
     */
    private String cachedOneId;
    private Context context;


    public PaiBadgeProducer() {
        // Needs PaiApplication to exist, since getInstance throws otherwise.
        this.context = PaiApplication.getInstance().getApplicationContext();

    }

    @Override
    public String accountPhone() {
        return LoginUtil.getInstance(context).getMobile();
    }

    @Override
    public String appHash() {
        return RobustApkHashUtils.readRobustApkHash(context);
    }

    @Override
    public String channel() {
        return BaseConfig.appChannel;
    }

    @Override
    public String cityId() {
        int city = SharedPreferencesUtils.getCity(context);
        // A positive city becomes its decimal string, for example 10 gives "10"; zero or a
        // negative value gives an empty string.
        return city > 0 ? city + "" : "";

    }

    @Override
    public List<CustomizedProvider> customizedInfo() {
        return null;
    }

    @Override
    public String dpId() {
        return null;
    }

    @Override
    public String dxId() {
        return null;
    }

    @Override
    public String oneId() {
        // Until a value is cached, every call runs init and a new request again. The current cache
        // is returned right away, so a caller gets the id only if the callback has already run,
        // possibly during getOneId itself.
        if (!TextUtils.isEmpty(cachedOneId)) {
            return cachedOneId;
        } else {
            OneIdHandler oneIdHandler = OneIdHandler.getInstance(context);
            oneIdHandler.init();
            oneIdHandler.getOneId(new IOneIdCallback() {
                @Override
                public void call(String oneid) {
                    cachedOneId = oneid;
                }
            });
            return cachedOneId;
        }
    }

    @Override
    public String posSN() {
        return null;
    }

    @Override
    public String pushToken() {
        return Push.getPushToken(context);
    }

    @Override
    public String unionId() {
        return UnionIdHelper.getUnionIdFromLocal(context);
    }

    @Override
    public String userId() {
        // The user id is turned into text with String.valueOf.
        return String.valueOf(LoginUtil.getInstance(context).getUserId());
    }

    @Override
    public String uuId() {
        return BaseConfigCommon.getInstance(context).getUuid();
    }

}
