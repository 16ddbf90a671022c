/*
 * Adapts PreloadEntity to the storage's ICIPSerializer contract by converting it to and from a
 * JSON string through the Util helpers.
 */
package com.sankuai.meituan.android.knb.preload;

import com.dianping.titans.service.Util;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ICIPSerializer;

public class PreloadEntitySerializer implements ICIPSerializer<PreloadEntity> {
    @Override
    public String serialize(PreloadEntity entity) {
        return formatEntity(entity);
    }

    @Override
    public PreloadEntity deserialize(String json) {
        return parseEntity(json);
    }

    public PreloadEntity parseEntity(String json) {
        // The anonymous TypeToken subclass carries the full PreloadEntity type to Util.fromJson.
        return (PreloadEntity) Util.fromJson(json, new TypeToken<PreloadEntity>() {
        }.getType());
    }

    public String formatEntity(PreloadEntity entity) {
        return Util.toJson(entity);
    }

}
