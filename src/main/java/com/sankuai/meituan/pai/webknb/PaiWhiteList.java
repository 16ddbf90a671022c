/*
 * Supplies the KNB web manager's scheme allowlists: http and https as web schemes, an empty legacy
 * set, and a fixed list of app schemes such as tel, geo and mailto. Each getter builds a new
 * HashSet from its list on every call, so a caller can change the returned set without touching
 * these lists.
 */
package com.sankuai.meituan.pai.webknb;

import android.support.annotation.NonNull;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 拍点 knb white list
 */
public class PaiWhiteList implements KNBWebManager.IWhiteSet {

    private static final List<String> httpSchemes = Arrays.asList("http", "https");

    /*  获取默认白名单
     */
    @NonNull
    @Override
    public Set<String> getHttpSchemes() {
        return new HashSet<>(httpSchemes);
    }


    /*
        废弃属性
     */
    @Deprecated
    @NonNull
    @Override
    public Set<String> getLegacySchemes() {
        return new HashSet<>();
    }

    // App schemes 白名单
    private final List<String> appSchemes = Arrays.asList("tel", "geo", "mailto", "imeituan", "meituanpayment", "weixin", "mqqapi",
            "alipay", "alipays", "mttower", "wtloginmqq", "qqmap", "bizmeituan", "baidumap", "iosamap", "comgooglemaps", "paesuperbank","paidian","paiapp");
    /*
        App的Scheme,比如tel、geo、mailto等
     */
    @NonNull
    @Override
    public Set<String> getCustomSchemes() {
        return new HashSet<>(appSchemes);
    }
}
