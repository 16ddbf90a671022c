package com.meituan.android.yoda.bean;

import java.util.List;

/**
 * The nine-diagram puzzle of an info response: the two caption parts, the images (the scrambled
 * picture and the tip, Base64) and the trace that puts the picture's strips back in order
 * (direction, strip count, then each strip's 1-based position).
 */
public class NineDiagramResult {
    public String[] captions;
    public List images;
    public int[] trace;

    /**
     * Null when the response lacks any of "captions" (two texts), "images" (two) or "trace".
     */
    public static NineDiagramResult parse(YodaResult response) {
        if (response == null || response.data == null) {
            return null;
        }
        Object captions = response.data.get("captions");
        Object images = response.data.get("images");
        Object trace = response.data.get("trace");
        if (!(captions instanceof List) || ((List) captions).size() < 2
                || !(images instanceof List) || ((List) images).size() < 2 || !(trace instanceof List)) {
            return null;
        }
        NineDiagramResult result = new NineDiagramResult();
        List captionList = (List) captions;
        result.captions = new String[]{String.valueOf(captionList.get(0)), String.valueOf(captionList.get(1))};
        result.images = (List) images;
        List traceList = (List) trace;
        result.trace = new int[traceList.size()];
        for (int i = 0; i < traceList.size(); i++) {
            Object value = traceList.get(i);
            if (!(value instanceof Number)) {
                return null;
            }
            result.trace[i] = ((Number) value).intValue();
        }
        return result;
    }
}
