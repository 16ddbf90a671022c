/*
 * Stand-in for the MSI container's answer of openEnhancedCamera, a host that is not in the program: the
 * shots by their local ids, the shot's angles and its quality check.
 */
package com.meituan.msi.poi.base;

import org.json.JSONObject;

import java.util.List;

public class OpenEnhancedCameraResponse {
    public List<Images> images;
    public JSONObject extraInfo;
    public JSONObject detectInfo;

    public static class Images {
        public String localId;
    }
}
