/*
 * Extracts a business status code from a raw HTTP response body. getBusinessCode builds a Reader
 * (gunzipping when the encoding is gzip) and Gson parses it. parseCode then probes code, status,
 * apicode, statusCode, state, error.code and data in that fixed order and returns the first that
 * yields a value. Failures map to the negative ERROR_ constants and bodies without a usable field
 * map to the 899x CODE_ constants; getBusinessCode catches every Throwable, so it never throws.
 */
package com.meituan.metrics.traffic.report;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

public class BusinessCodeUtil {

    public static final String UTF8_ENCODING = "UTF-8";

    /**
     * JSON解析库中的错误：OOM
     */
    public static final int ERROR_OUT_OF_MEMORY = -701;

    /**
     * JSON解析库中的错误：Throwable
     */
    public static final int ERROR_THROWABLE = -702;

    /**
     * JSON解析错误：空的Reader
     */
    public static final int ERROR_NULL_READER = -998;

    /**
     * JSON解析错误：不是Json
     */
    public static final int ERROR_INVALID_JSON = -997;

    /**
     * 响应中未知类型的有效数据
     */
    public static final int CODE_UNKNOWN_DATA = 8999;

    /**
     * 有效的数据体
     */
    public static final int CODE_DATA_PRESENT = 8997;

    /**
     * 空的数据体
     */
    public static final int CODE_DATA_EMPTY = 8996;

    /**
     * JsonArray类型的响应体（无法解析业务码）
     */
    public static final int CODE_JSON_ARRAY = 8995;

    /**
     * 逻辑正确（state字段为true）
     */
    public static final int STATE_TRUE = 1;

    /**
     * 逻辑错误（state字段为false）
     */
    public static final int STATE_FALSE = 0;

    /**
     * 找不到合适的业务字段
     */
    public static final int CODE_NOT_FOUND = Integer.MAX_VALUE;

    /**
     * Keys are probed in parseCode's order, not the order declared here; for
     * {"status":200,"code":0} the result is 0.
     */
    private static final String CODE_KEY = "code";

    private static final String ERROR_KEY = "error";

    private static final String STATUS_KEY = "status";

    private static final String APICODE_KEY = "apicode";

    private static final String STATUS_CODE_KEY = "statusCode";

    private static final String STATE_KEY = "state";

    private static final String DATA_KEY = "data";

    /**
     * A null reader means createReader saw an empty body or could not open it. Any parse exception
     * leaves jsonElement null, which parseCode turns into ERROR_INVALID_JSON.
     */
    private static int parseCodeFromReader(Reader reader) {
        if (null == reader) {
            return ERROR_NULL_READER;
        }

        JsonElement jsonElement = null;
        try {
            jsonElement = new JsonParser().parse(reader);
        } catch (Exception ignored) {
        }
        return parseCode(jsonElement);
    }

    private static int parseCode(JsonElement response) {
        if (null == response) {
            return ERROR_INVALID_JSON;
        }

        // A bare primitive body such as 42 or "ok" has no field to read, so it counts as invalid
        // rather than as a code.
        if (response.isJsonPrimitive()) {
            return ERROR_INVALID_JSON;
        }

        if (response.isJsonNull()) {
            return ERROR_INVALID_JSON;
        }

        if (response.isJsonArray()) {
            return CODE_JSON_ARRAY;
        }

        JsonObject jsonObject = null;
        try {
            jsonObject = response.getAsJsonObject();
        } catch (Exception ignored) {
        }

        if (null == jsonObject) {
            return ERROR_INVALID_JSON;
        }

        // code
        int code = getCodeField(jsonObject, CODE_KEY);
        if (CODE_NOT_FOUND != code) {
            return code;
        }

        // status
        code = getCodeField(jsonObject, STATUS_KEY);
        if (CODE_NOT_FOUND != code) {
            return code;
        }

        // apicode
        code = getCodeField(jsonObject, APICODE_KEY);
        if (CODE_NOT_FOUND != code) {
            return code;
        }

        // statusCode
        code = getCodeField(jsonObject, STATUS_CODE_KEY);
        if (CODE_NOT_FOUND != code) {
            return code;
        }

        // state
        code = getStateCode(jsonObject);
        if (CODE_NOT_FOUND != code) {
            return code;
        }

        // error
        try {
            // getAsJsonObject throws when error is not an object (for example a string), and the
            // catch below moves on to the data check.
            JsonObject error = jsonObject.getAsJsonObject(ERROR_KEY);
            if (null != error) {
                code = getCodeField(error, CODE_KEY);
                if (CODE_NOT_FOUND != code) {
                    return code;
                }
            }
        } catch (Exception ignored) {
        }

        // data
        try {
            // Data is judged only by presence. A non-empty object or array, or any primitive (even
            // an empty string), counts as present; an empty container or JSON null counts as
            // empty.
            JsonElement data = jsonObject.get(DATA_KEY);
            if (null != data) {
                if (data.isJsonObject()) {
                    return data.getAsJsonObject().size() > 0 ? CODE_DATA_PRESENT : CODE_DATA_EMPTY;
                }
                if (data.isJsonArray()) {
                    return data.getAsJsonArray().size() > 0 ? CODE_DATA_PRESENT : CODE_DATA_EMPTY;
                }
                if (data.isJsonPrimitive()) {
                    return CODE_DATA_PRESENT;
                }
                if (data.isJsonNull()) {
                    return CODE_DATA_EMPTY;
                }
            }
        } catch (Exception ignored) {
        }

        return CODE_UNKNOWN_DATA;
    }

    /**
     * Returns CODE_NOT_FOUND when the field is absent or not convertible, letting parseCode try
     * the next key. Gson parses numeric strings, so "12" gives 12 and 1.5 truncates to 1, while
     * "abc" or a nested object throws and is swallowed. A real code of Integer.MAX_VALUE looks the
     * same as absence.
     */
    private static int getCodeField(JsonObject jsonObject, String fieldName) {
        int code = CODE_NOT_FOUND;
        try {
            JsonPrimitive primitive = getPrimitive(jsonObject, fieldName);
            if (null == primitive) {
                return CODE_NOT_FOUND;
            }
            code = primitive.getAsInt();
        } catch (Exception ignored) {
        }
        return code;
    }

    /**
     * Gson reads non-boolean primitives as text, so only text equal to true (ignoring case) gives
     * STATE_TRUE, and a number such as 1 gives STATE_FALSE.
     */
    private static int getStateCode(JsonObject jsonObject) {
        boolean state;
        try {
            JsonPrimitive primitive = getPrimitive(jsonObject, STATE_KEY);
            if (null == primitive) {
                return CODE_NOT_FOUND;
            }
            state = primitive.getAsBoolean();
        } catch (Exception e) {
            return CODE_NOT_FOUND;
        }
        return state ? STATE_TRUE : STATE_FALSE;
    }

    /**
     * Returns null only for an absent key. A present non-primitive value, including JSON null,
     * throws IllegalStateException for the caller to catch.
     */
    private static JsonPrimitive getPrimitive(JsonObject jsonObject, String fieldName) throws IllegalStateException {
        JsonElement ele = jsonObject.get(fieldName);
        if (null == ele) {
            return null;
        }
        return ele.getAsJsonPrimitive();
    }

    public static int getBusinessCode(byte[] rawBody, Charset charset, String contentEncoding) {
        Reader responseBodyReader = null;
        try {
            responseBodyReader = createReader(rawBody, charset, contentEncoding);
            return parseCodeFromReader(responseBodyReader);
        } catch (OutOfMemoryError e) {
            return ERROR_OUT_OF_MEMORY;
        } catch (Throwable e) {
            return ERROR_THROWABLE;
        } finally {
            if (null != responseBodyReader) {
                try {
                    responseBodyReader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns null for a null or empty body, which the caller reports as ERROR_NULL_READER, and
     * also when stream setup throws.
     */
    private static Reader createReader(final byte[] rawResponseBody, final Charset charset, final String inputContentEncoding) {
        if (null != rawResponseBody && rawResponseBody.length != 0) {
            InputStream rawInput = null;
            BufferedInputStream in = null;
            try {
                // The match ignores case. GZIPInputStream reads the header in its constructor, so
                // a body labelled gzip that is not gzip throws here and ends in null.
                if (inputContentEncoding != null && inputContentEncoding.equalsIgnoreCase("gzip")) {
                    rawInput = new GZIPInputStream(new ByteArrayInputStream(rawResponseBody));
                } else {
                    rawInput = new ByteArrayInputStream(rawResponseBody);
                }
                in = new BufferedInputStream(rawInput);
                try {
                    return null != charset ? new InputStreamReader(in, charset) : new InputStreamReader(in);
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
            // Reached only after an exception; any streams opened so far are closed before null is
            // returned.
            try {
                if (null != rawInput) {
                    rawInput.close();
                }
                if (null != in) {
                    in.close();
                }
                return null;
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
