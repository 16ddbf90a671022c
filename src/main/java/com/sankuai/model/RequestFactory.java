/*
 * Interface that hands request code its shared dependencies: an ApiProvider, an Apache HttpClient,
 * a GsonProvider, a greenDAO session, SharedPreferences, a DataNotifier and an AccountProvider2.
 * Implementations choose each instance.
 */
package com.sankuai.model;

import android.content.SharedPreferences;

import com.sankuai.meituan.pai.model.account.AccountProvider2;
import com.sankuai.meituan.pai.util.GsonProvider;
import com.sankuai.model.notify.DataNotifier;

import de.greenrobot.dao.AbstractDaoSession;

import org.apache.http.client.HttpClient;

/**
 * 提供构建和执行请求所需依赖的工厂接口。
 *
 */
public interface RequestFactory {

    ApiProvider getApiProvider();

    HttpClient getHttpClient();

    GsonProvider getGsonProvider();

    AbstractDaoSession getDaoSession();

    SharedPreferences getSharedPreferences();

    DataNotifier getDataNotifier();

    AccountProvider2 getAccountProvider();

}
