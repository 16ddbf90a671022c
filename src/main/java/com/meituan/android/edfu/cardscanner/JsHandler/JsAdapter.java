package com.meituan.android.edfu.cardscanner.JsHandler;

import android.graphics.Bitmap;
import android.util.Base64;

import com.dianping.titans.js.JsBean;
import com.meituan.android.edfu.cardscanner.config.ScanConfig;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Turns a page's scan call into a scan config and the scan's result into the page's answer:
 * the result code, the card type and the frame as base64 JPEG. Each format names the card type
 * with its own argument (cardTypeKey).
 */
public abstract class JsAdapter {

    protected abstract String cardTypeKey();

    /**
     * Null when the call gives no arguments.
     */
    public ScanConfig buildConfig(JsBean bean) {
        JSONObject args = bean.argsJson;
        if (args == null) {
            return null;
        }
        return new ScanConfig.Builder()
                .setScanType(args.optInt("scanType"))
                .setCardType(args.optInt(cardTypeKey()))
                .build();
    }

    public JSONObject buildResult(int result, String message, RecognizeResult recognizeResult) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            json.put("message", message);
            if (recognizeResult != null) {
                json.put(cardTypeKey(), recognizeResult.cardType);
                if (recognizeResult.image != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    recognizeResult.image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    json.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                }
            }
        } catch (JSONException ignored) {
            // keys and values are plain
        }
        return json;
    }
}
