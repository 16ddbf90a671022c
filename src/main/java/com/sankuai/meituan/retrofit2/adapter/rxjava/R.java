package com.sankuai.meituan.retrofit2.adapter.rxjava;

public final class R {

    public static final class string {
        public static final int app_name = 2131296297;
    }
}
