package com.sankuai.meituan.pai.street.api;

import android.content.Context;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.SearchcategoryBin;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.model.PoiCategory;
import com.sankuai.meituan.pai.model.SearchCategoryRes;
import com.sankuai.meituan.pai.network.api.model.Category;
import com.sankuai.meituan.pai.network.api.model.CategoryPredict;
import com.sankuai.meituan.pai.util.MApiUtils;

/**
 * The category of a new point from its name, through the app's category search
 * (poi/searchcategory): one category found is the category (status 1), several are a guess at
 * the first for the user to confirm (status 3), none is status 2.
 */
public class CategoryPredictApi {

    /** lat and lng in degrees times 1E6; the server's category search asks only for the name. */
    public static void predict(Context context, String name, int lat, int lng, int type,
                               final ResultCallback<CategoryPredict> callback) {
        SearchcategoryBin bin = new SearchcategoryBin();
        bin.pointname = name;
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<SearchCategoryRes>() {
            @Override
            public void onRequestFinish(MApiRequest<SearchCategoryRes> request, SearchCategoryRes res) {
                if (res == null || res.code != 0) {
                    callback.onFailure();
                    return;
                }
                CategoryPredict predict = new CategoryPredict();
                if (res.data == null || res.data.length == 0 || res.data[0] == null) {
                    predict.setStatus(2);
                } else {
                    PoiCategory first = res.data[0];
                    Category category = new Category();
                    category.setName(first.categoryName);
                    category.setTypeId(first.categoryId);
                    predict.setCategory(category);
                    predict.setStatus(res.data.length == 1 ? 1 : 3);
                }
                callback.onSuccess(predict);
            }

            @Override
            public void onRequestFailed(MApiRequest<SearchCategoryRes> request, SimpleMsg msg) {
                callback.onFailure();
            }
        });
    }
}
