/*
 * Collects the outcome of a multi-algorithm inspection: the image, target type, overall code and
 * message, and a map from algorithm code to its PartInspectResult. appendResult fills that map one
 * algorithm at a time. getMsgForCvLog renders the overall code and every part result as a JSON
 * string for logging.
 */
package com.meituan.android.edfu.cardscanner.inspect.multiinspect;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class MultiInspectResult {

    /**
     * 检测的目标图片
     */
    public Bitmap image;

    /**
     * 检测的目标类型
     */
    public int type;

    /**
     * 检测结果码
     */
    public int code;

    /**
     * 失败信息
     */
    public String message;

    /**
     * 各算法的检测结果，key为算法值，见{@link LocalAlgorithm}
     */
    public Map<Integer, PartInspectResult> result;

    /**
     * 增加检测结果
     *
     * @param name  算法值
     * @param code  检测结果
     * @param score 检测分数
     */
    public void appendResult(int name, int code, float score) {
        // The map is created on the first append. If nothing was appended, result stays null and
        // getMsgForCvLog leaves out the algorithms key.
        if (result == null) {
            result = new HashMap<>();
        }
        PartInspectResult partInspectResult = new PartInspectResult();
        partInspectResult.code = code;
        partInspectResult.score = score;
        // An unknown code is still stored under its own integer key, but it is named NONE.
        partInspectResult.name = LocalAlgorithm.parse(name).name();
        // A repeated code replaces the earlier entry rather than adding a second one.
        result.put(name, partInspectResult);
    }

    @Override
    public String toString() {
        return "MultiInspectResult{" +
                "image=" + image +
                ", type=" + type +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", result=" + result +
                '}';
    }

    public String getMsgForCvLog() {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            if (result != null) {
                JSONArray array = new JSONArray();
                // Each array element is a one-key object mapping the code string to the part's
                // JSON, e.g. {"15":{"code":0,"score":0.9,"name":"CERT"}}. The array order follows
                // HashMap iteration, not insertion order.
                for (Map.Entry<Integer, PartInspectResult> entry : result.entrySet()) {
                    JSONObject inner = new JSONObject();
                    inner.put(String.valueOf(entry.getKey()), entry.getValue().getJSONObject());
                    array.put(inner);
                }
                object.put("algorithms", array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building the JSON throws partway, whatever was put before the failure is still
        // returned.
        return object.toString();
    }
}
