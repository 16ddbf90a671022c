package com.sankuai.meituan.pai.webknb;

public class PaiKNBConstants {
    /**
     * 用于传递 url 的 Intent extra 键
     */
    public static final String URL_KEY = "url";
}
