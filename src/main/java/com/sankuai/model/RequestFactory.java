package com.sankuai.model;

import a.a.a.c_2;

import android.content.SharedPreferences;

import com.sankuai.model.notify.DataNotifier;

import org.apache.http.client.HttpClient;

/**
 * 提供构建和执行请求所需依赖的工厂接口。
 *
 */
public interface RequestFactory {

    /**
     * Each getter supplies one dependency; the interface does not say whether repeated calls share
     * an instance.
     */
    ApiProvider getApiProvider();

    HttpClient getHttpClient();

    GsonProvider getGsonProvider();

    c_2 getDaoSession();

    SharedPreferences getSharedPreferences();

    DataNotifier getDataNotifier();

    AccountProvider getAccountProvider();

}
