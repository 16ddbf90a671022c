/*
 * Answers whether one POI is a favorite. The response body is parsed as a list of per-POI favorite
 * states, and the entry whose id matches the id given at construction supplies the answer.
 */
package com.sankuai.meituan.model.datarequest.favorite;

import com.google.gson.JsonElement;
import com.sankuai.meituan.model.datarequest.JsonDataRequest;
import com.sankuai.meituan.model.JsonBean;

import java.lang.reflect.Type;
import java.util.List;

public class PoiFavoriteStateRequest extends JsonDataRequest {

    /**
     * Built once and shared by every instance, since the element type of the parsed list never
     * changes.
     */
    private static final Type listType = new PoiFavoriteStateListToken().getType();
    private long targetPoiId;

    public PoiFavoriteStateRequest(long targetPoiId) {
        this.targetPoiId = targetPoiId;
    }

    @Override
    protected Object parseResponse(JsonElement jsonContent) {
        return isFavorite(jsonContent);
    }

    /**
     * Scans the list in order and returns the first match, so duplicate ids resolve to the
     * earliest entry; a null list or no match yields false.
     */
    protected Boolean isFavorite(JsonElement jsonElement) {
        List<PoiFavoriteState> stateList = gson.fromJson(jsonElement, listType);
        if (stateList != null) {
            for (PoiFavoriteState state : stateList) {
                if (state.poiId == targetPoiId) {
                    return state.collected;
                }
            }
        }
        return Boolean.FALSE;
    }

    @JsonBean
    static class PoiFavoriteState {
        boolean collected;
        long poiId;

        private PoiFavoriteState() {}
    }
}
