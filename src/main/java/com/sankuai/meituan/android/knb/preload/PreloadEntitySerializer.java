package com.sankuai.meituan.android.knb.preload;

import com.dianping.titans.service.Util;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ICIPSerializer;

/**
 * Adapter that lets CIPStorageCenter store a PreloadEntity as JSON.
 */
public class PreloadEntitySerializer implements ICIPSerializer {
    @Override
    public String serialize(Object o) {
        return formatEntity((PreloadEntity) o);
    }

    @Override
    public Object deserialize(String s) {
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
