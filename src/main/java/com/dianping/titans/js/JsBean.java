package com.dianping.titans.js;

import org.json.JSONObject;

/**
 * One bridge call: the method name, its arguments and the id its answer carries back. params is
 * never null: without arguments it is an empty object, while argsJson stays null.
 */
public class JsBean {
    public String url;
    public String method;
    public String args;
    public JSONObject argsJson;
    public JSONObject params = new JSONObject();
    public String callbackId;
    public String callbackMode;
}
