/*
 * Builds a GET request that finds categories matching a keyword. The constructor sets the
 * inherited request options and the response decoder, and buildUrl appends the optional keyword to
 * the fixed endpoint.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.SearchCategoryRes;

/**
 *  搜索品类 提供 关键词 搜索品类
 */
public final class SearchcategoryBin extends BaseGetRequestBin {

    private final String apiUrl = "http://mapi.service.example/poi/paipai/poi/searchcategory.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;

    public SearchcategoryBin() {
        protocolType = 1;
        decoder = SearchCategoryRes.DECODER;
        isFailOver = false;
        isFabricate = false;
        isSignature = false;
    }

    /**
     *  搜索关键词
     *  
     */
    public java.lang.String pointname;

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // A null keyword leaves the endpoint bare. Otherwise Uri.Builder percent-encodes the
        // value, so "a b" is sent as "a%20b".
        if (pointname != null) {
            builder.appendQueryParameter("pointname", pointname);
        }
        return builder.toString();
    }
}
