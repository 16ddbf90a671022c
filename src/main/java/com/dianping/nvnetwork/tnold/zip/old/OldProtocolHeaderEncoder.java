/*
 * Builds the old-protocol request header as a JSON object holding the method, headers, URL, id and
 * an optional timeout, then Base64-encodes its bytes; the zip flag is not used. A null request, or
 * one whose needHeader is false, yields an empty string.
 */
package com.dianping.nvnetwork.tnold.zip.old;

import android.util.Base64;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tnold.zip.HeaderEncoder;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tnold.zip.ZipUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OldProtocolHeaderEncoder implements HeaderEncoder {
    @Override
    public String encode(TNRequest request, boolean isZip) throws Exception {
        if (request == null) {
            return "";
        } else if (request.needHeader) {
            if (request.needHeader) {
                try {
                    JSONObject xMessage = new JSONObject();
                    // Keys are single letters (m, h, u, i, t); a null headers field is written as
                    // an empty JSON object, so the h key is always present.
                    xMessage.put("m", request.method);
                    xMessage.put("h", request.headers == null ? new JSONObject() : request.headers);
                    xMessage.put("u", request.url);
                    xMessage.put("i", request.id);
                    // The t key is written only for a positive timeout, so zero or a negative
                    // value leaves it out.
                    if (request.timeout > 0) {
                        xMessage.put("t", request.timeout);
                    }
                    String header = xMessage.toString();

                    // Base64.DEFAULT breaks long output into lines and ends it with a newline; the
                    // JSON text is turned into bytes with the platform default charset.
                    return Base64.encodeToString(header.getBytes(), Base64.DEFAULT);

                } catch (JSONException e) {
                    // JSON failures reach the caller unchanged.
                    throw e;
                }

            } else {
                return "";
            }
        }
        return "";
    }

    @Override
    public ZipStatisticEntry getStatisticEntry() {
        return ZipUtil.oldProtocolEntry;
    }
}
