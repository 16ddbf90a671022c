/*
 * Turns a JSON array string into a list of DealDiscount objects, one per array element.
 */
package com.meituan.android.base.share;

import android.text.TextUtils;

import com.sankuai.android.share.common.DealDiscount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealDiscountUtils {
    /**
     * Null or empty input returns an empty list, never null.
     */
    public static List<DealDiscount> parseDiscounts(String discountStr) {
        List<DealDiscount> result = new ArrayList<DealDiscount>();
        if (TextUtils.isEmpty(discountStr)) {
            return result;
        }
        // tag, logo, longtitle and infourl are read with getString, so a missing key throws. The
        // catch then stops parsing and returns only the elements read before the bad one. color,
        // festival and shorttag use optString, which yields an empty string when the key is
        // absent.
        try {
            JSONArray dataJsonArray = new JSONArray(discountStr);
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject data = dataJsonArray.getJSONObject(i);
                DealDiscount tmp = new DealDiscount();
                tmp.tag = data.getString("tag");
                tmp.logo = data.getString("logo");
                tmp.longTitle = data.getString("longtitle");
                tmp.infoUrl = data.getString("infourl");
                tmp.color = data.optString("color");
                tmp.festival = data.optString("festival");
                tmp.shortTag = data.optString("shorttag");
                result.add(tmp);
            }
        } catch (JSONException ignored) {
        }
        return result;
    }
}
