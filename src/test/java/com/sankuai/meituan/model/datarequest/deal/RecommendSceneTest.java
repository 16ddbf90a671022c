/*
 * Checks the URLs that RecommendScene builds for two scenes. The pay scene puts its id under did,
 * and the store scene puts its id under poiId at the end. Zero ids and a false purchase flag drop
 * out of the query, while spaces in values are percent-encoded.
 */
package com.sankuai.meituan.model.datarequest.deal;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sankuai.meituan.model.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecommendSceneTest {

    @Test
    public void aPaySceneAsksForTheDealsLikeItsDealInTheCity() {
        // cityId follows scene, and the id given to createPayScene goes last under did.
        assertEquals(ApiConfig.apiBaseUrl + "/v1/deal/recommend/collaborative?scene=pay&cityId=1&did=42",
                RecommendScene.createPayScene(42).cityId(1).getUrl());
    }

    @Test
    public void idsOfZeroAndNoPurchaseAreLeftOutAndTheIdsGoUnderTheServersKeys() {
        // areaId 0, userId 0 and hasbuy(false) add nothing to the URL, yet cityId=0 is still
        // written without ever being set.
        String url = RecommendScene.createStoreScene(5).cateId(3).areaId(0).userId(0).hasbuy(false)
                .sort("a b").getUrl();

        // cateId goes under the key cate, the space in the sort value becomes %20, and the store
        // id comes last as poiId.
        assertEquals(ApiConfig.apiBaseUrl
                + "/v1/deal/recommend/collaborative?scene=store&cityId=0&cate=3&sort=a%20b&poiId=5", url);
    }
}
