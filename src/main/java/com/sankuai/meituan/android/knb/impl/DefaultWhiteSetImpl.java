/*
 * Supplies the default URL scheme sets: two web schemes, an empty legacy set and a fixed list of
 * app and system schemes. Each getter builds a new HashSet from its list, so a caller may change
 * the returned set without touching the lists or other callers' copies.
 */
package com.sankuai.meituan.android.knb.impl;

import android.support.annotation.NonNull;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DefaultWhiteSetImpl implements KNBWebManager.IWhiteSet {

    private static final List<String> httpSchemes = Arrays.asList(
            "http", "https"
    );

    /**
     * An instance field, unlike httpSchemes, but never changed after construction; a repeated
     * entry would appear once in the returned set.
     */
    private final List<String> customSchemes = Arrays.asList(
            "tel",   // 拨打电话
            "geo",
            "mailto",  // 邮件
            "imeituan",
            "meituanpayment",
            "weixin",  // 微信
            "mqqapi",  // 手Q
            "alipay", // 支付宝
            "alipays", // 支付宝跳转
            "mttower",
            "wtloginmqq",  // 手Q
            "qqmap",   // QQ地图
            "bizmeituan",
            "baidumap", // 百度地图
            "iosamap", // IOS高德地图
            "comgooglemaps",
            "paesuperbank"
    );

    @NonNull
    @Override
    public Set<String> getHttpSchemes() {
        return new HashSet<>(httpSchemes);
    }

    @Deprecated
    @NonNull
    @Override
    public Set<String> getLegacySchemes() {
        // Always empty, and a new set on every call.
        return new HashSet<>();
    }

    @NonNull
    @Override
    public Set<String> getCustomSchemes() {
        return new HashSet<>(customSchemes);
    }

}
