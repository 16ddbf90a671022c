/*
 * Holds one algorithm's result code, score and name. toString is for debug output, and
 * getJSONObject builds a code, score and name object for logs.
 */
package com.meituan.android.edfu.cardscanner.inspect.multiinspect;

import android.support.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class PartInspectResult {
    /**
     * 错误码
     */
    public int code;

    /**
     * 分数
     */
    public float score;

    /**
     * 算法名称，调用处转换
     */
    public String name;

    @Override
    public String toString() {
        return "PartInspectResult{" +
                "code=" + code +
                ", score=" + score +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * A JSONException is printed and the partly filled object is returned. A NaN or infinite score
     * makes put throw, so name is then missing. A null name also leaves the name key out.
     */
    public JSONObject getJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("score", score);
            object.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
