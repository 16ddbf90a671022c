/*
 * Describes one remote call as a method name, version number and parameter map, and serializes it
 * with Gson. Calls always go out as a JSON array, so several builders can travel in one request.
 * The version defaults to 1 and is written under the key "v". Params can be added one at a time,
 * replaced with a map, or filled from any bean's fields.
 */
package com.sankuai.model.rpc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.model.JsonBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonBean
public class RpcBuilder {

    @SerializedName("v")
    private int version;

    /**
     * Starts as an empty HashMap; the keys become JSON property names inside the call object.
     */
    private Map<String, Object> params;

    private String method;

    public RpcBuilder() {
        params = new HashMap<String, Object>();
        version = 1;
    }

    public RpcBuilder(String method) {
        this();
        this.method = method;
    }

    public RpcBuilder(String method, int version) {
        this();
        this.method = method;
        this.version = version;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Replaces the params by round-tripping the bean through JSON. Numbers keep their original
     * text and null fields are dropped.
     */
    public void setParams(Object bean) {
        // The parsed map holds JsonElement values, so later serialization writes them back
        // unchanged.
        this.params = new Gson().fromJson(new Gson().toJson(bean), new TypeToken<Map<String, JsonElement>>() {
        }.getType());
    }

    public RpcBuilder addParams(String key, Object value) {
        // A repeated key overwrites the earlier value; returning this lets calls be chained.
        params.put(key, value);
        return this;
    }

    public String[] genRpcParams() {
        List<RpcBuilder> list = new ArrayList<RpcBuilder>();
        list.add(this);
        // Wraps this call in a one-item list so the output matches the batch form.
        return genRpcParams(list);
    }

    public static String[] genRpcParams(List<RpcBuilder> list) {
        // Gives a name/value pair: "json" and the array, e.g. a single call "m" with param a=1
        // gives an array of one object holding v 1, params {"a":1} and method "m".
        return new String[]{"json", new Gson().toJson(list)};
    }

    @Override
    public String toString() {
        List<RpcBuilder> list = new ArrayList<RpcBuilder>();
        list.add(this);
        // Produces the same JSON text as the second element of genRpcParams().
        return new Gson().toJson(list);
    }

}
