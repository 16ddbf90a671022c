package com.sankuai.meituan.pai.street.api;

import android.content.Context;
import android.os.Bundle;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.CategorylistBin;
import com.sankuai.meituan.pai.model.ZbPoiCategory;
import com.sankuai.meituan.pai.model.categoryListRes;
import com.sankuai.meituan.pai.network.api.model.Category;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories a new point may take: the top of the app's category tree (poi/categorylist).
 */
public class CategoryApi {

    public interface CategoryListCallback {
        /** The categories; null when they could not be had. */
        void onResult(List<Category> categories);
    }

    /** arguments: the user's token, the place (degrees times 1E6) and the type; the tree is the same for all. */
    public static void request(Context context, Bundle arguments, final CategoryListCallback callback) {
        CategorylistBin bin = new CategorylistBin();
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<categoryListRes>() {
            @Override
            public void onRequestFinish(MApiRequest<categoryListRes> request, categoryListRes res) {
                if (res == null || res.code != 0 || res.data == null) {
                    callback.onResult(null);
                    return;
                }
                List<Category> categories = new ArrayList<Category>();
                if (res.data.categoryTree != null) {
                    for (ZbPoiCategory item : res.data.categoryTree) {
                        Category category = new Category();
                        category.setName(item.categoryName);
                        category.setTypeId(item.categoryId);
                        categories.add(category);
                    }
                }
                callback.onResult(categories);
            }

            @Override
            public void onRequestFailed(MApiRequest<categoryListRes> request, SimpleMsg msg) {
                callback.onResult(null);
            }
        });
    }
}
