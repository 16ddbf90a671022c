/*
 * Turns a cancel-order response into a CancelResult, after checking the envelope. A non-object
 * root fails with JsonParseException. A missing or non-zero "status" fails with an IOException
 * subtype carrying "message" or a default text. Checked failures are rethrown unchecked through
 * sneakyThrow, so parseResponse can keep a signature with no throws clause.
 */
package com.sankuai.meituan.model.datarequest.tour;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.meituan.model.JsonBean;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;

public class CancelBookingOrderRequest extends JsonRequest {

    @Override
    public Object parseResponse(JsonElement jsonElement) {
        return parseCancelResult(jsonElement);
    }

    public CancelResult parseCancelResult(JsonElement jsonElement) {
        try {
            if (!jsonElement.isJsonObject()) {
                throw new JsonParseException("Root is not JsonObject");
            }
            JsonObject rootObject = jsonElement.getAsJsonObject();

            if (!rootObject.has("status")) {
                String message = rootObject.has("message") ? rootObject.get("message").getAsString() : "Fail to get data";
                throw new IOException(message);
            }

            int status = rootObject.get("status").getAsInt();
            if (status != 0) {
                String message = rootObject.has("message") ? rootObject.get("message").getAsString() : "Fail to get data";
                // HttpResponseException is an IOException subclass, so the catch below also routes
                // it out unchecked; for {"status":3,"message":"x"} the caller gets status 3 and
                // text "x".
                throw new HttpResponseException(status, message);
            }

            // Only a root whose status is exactly 0 reaches here; the cast assumes fromJson
            // produces a CancelResult.
            return (CancelResult) fromJson(rootObject);
        } catch (IOException e) {
            // sneakyThrow never returns; writing "throw" only satisfies the compiler's need for a
            // terminating statement.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Erasure makes this cast unchecked, so any Throwable passes through with its original
        // type.
        throw (T) throwable;
    }

    @JsonBean
    public static class CancelResult {
        public int status;
        public String message;
        public InnerData data;

    }

    @JsonBean
    public static class InnerData {
        public boolean success;
        public String phone;

    }

}
