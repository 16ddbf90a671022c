/*
 * Base of the passport request parameters: subclasses add typed fields and override isValid,
 * validateFields and fillMap, while named extra parameters live in one map here.
 * buildRequestParams puts the subclass's keys first and the extras after them.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.Param;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a passport request. prepare() reads every value from its input once, then
 * buildRequestParams() gives them with the extra ones.
 */
public class BaseParams {
    /**
     * Keyed by request parameter name; adding the same key again replaces the earlier Param.
     */
    private final Map<String, Param> extras = new HashMap<>();

    public boolean isValid() {
        return true;
    }

    public void prepare() {
        validateFields();
    }

    protected void validateFields() {
        for (Param param : extras.values()) {
            param.validate();
        }
    }

    protected void fillMap(Map<String, Object> params) {
    }

    /**
     * A null value is left out, so the map lacks the key rather than holding null.
     */
    protected static void addParam(Map<String, Object> params, String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public Map<String, Object> buildRequestParams() {
        Map<String, Object> params = new HashMap<>();
        fillMap(params);
        // Extras go in after fillMap, so an extra named like a field key, such as "password",
        // overrides it unless its value is null.
        for (Map.Entry<String, Param> extra : extras.entrySet()) {
            addParam(params, extra.getKey(), extra.getValue().getValue());
        }
        return params;
    }

    public void addExtraParam(String key, Param param) {
        extras.put(key, param);
    }

    public <T> Param<T> getExtraParam(String key) {
        return extras.get(key);
    }
}
