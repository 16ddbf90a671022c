/*
 * Gives Gson the full List<PhotoTypePriceField> type, which erasure would otherwise hide.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.google.gson.reflect.TypeToken
import com.sankuai.meituan.pai.dao.PhotoTypePriceField

internal class PhotoTypeListToken : TypeToken<List<PhotoTypePriceField>>() {}
