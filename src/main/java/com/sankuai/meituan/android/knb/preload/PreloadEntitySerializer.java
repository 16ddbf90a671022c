package com.sankuai.meituan.android.knb.preload;

import com.dianping.titans.service.Util;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ICIPSerializer;

/**
 * Adapter that lets CIPStorageCenter store a PreloadEntity as JSON.
 */
public class PreloadEntitySerializer implements ICIPSerializer<PreloadEntity> {
    @Override
    public String serialize(PreloadEntity o) {
        return formatEntity(o);
    }

    @Override
    public PreloadEntity deserialize(String s) {
        return parseEntity(s);
    }

    public PreloadEntity parseEntity(String s) {
        // The anonymous TypeToken subclass captures PreloadEntity as the target type.
        return (PreloadEntity) Util.fromJson(s, new TypeToken<PreloadEntity>() {
        }.getType());
    }

    public String formatEntity(PreloadEntity entity) {
        return Util.toJson(entity);
    }

}
