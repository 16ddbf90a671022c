package com.meituan.poi.camera.utils;

import com.meituan.poi.camera.anticheat.AntiCheatBin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the poi camera library's helper that turns a shot's anti-cheat record into the
 * detection information handed to a page: its quality inspection under "qualityDetectInfo", as the
 * inspection's result writes itself (MultiInspectResult.getMsgForCvLog).
 */
public class EnhancedCameraUtil {

    public static JSONObject getDetectInfo(AntiCheatBin bin) throws JSONException {
        JSONObject info = new JSONObject();
        if (bin.getQualityDetectInfo() != null) {
            info.put("qualityDetectInfo", new JSONObject(bin.getQualityDetectInfo().getMsgForCvLog()));
        }
        return info;
    }
}
