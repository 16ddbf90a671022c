/*
 * Gson target whose body field holds the JSON "body" object.
 */
package com.sankuai.meituan.pai.abtest.mode;

import com.google.gson.annotations.SerializedName;

public class ABTestResponseBody {

    @SerializedName("body")
    public ABTestServerData body;
}
