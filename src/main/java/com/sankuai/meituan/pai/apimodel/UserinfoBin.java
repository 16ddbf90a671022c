/*
 * Requests the current user's own profile through a parameterless GET decoded as UserInfoRes.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.UserInfoRes;

/**
 *  用户信息 移动端用户查看自己个人信息
 */
public final class UserinfoBin extends BaseGetRequestBin {

    private final String apiUrl = "http://mapi.service.example/poi/paipai/user/userinfo.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;

    public UserinfoBin() {
        protocolType = 1;
        decoder = UserInfoRes.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // With no fields to append, round-tripping the constant through Uri.Builder returns a URL
        // equal to apiUrl.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        return builder.toString();
    }
}
