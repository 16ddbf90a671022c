/*
 * Describes one RPC call (a method name, a version serialized as "v" and a params map) and turns
 * builders into request parameters. The static genRpcParams serializes a list of builders with
 * Gson into one JSON array. The instance genRpcParams and toString wrap this builder in a
 * one-element list first, so both work from the same array text.
 */
package com.sankuai.meituan.pai.model.datarequest.rpc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.model.JsonBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonBean
public class RpcBuilder {

    private String method;

    /**
     * Written to JSON under the name "v" and starts at 1 unless the two-argument constructor or
     * setVersion changes it.
     */
    @SerializedName("v")
    private int version = 1;

    private Map<String,Object> params = new HashMap<String,Object>();

    public RpcBuilder() {
    }

    public RpcBuilder(String method) {
        this.method = method;
    }

    public RpcBuilder(String method, int version) {
        this.method = method;
        this.version = version;
    }

    /**
     * Returns a two-element array: the literal key "json", then the JSON array of all builders,
     * e.g. [{"method":"m","v":1,"params":{}}] for one builder named "m" with no params.
     */
    public static String[] genRpcParams(List<RpcBuilder> rpcBuilderlist) {
        Gson gson = new Gson();
        String[] rpcParams = { "json", gson.toJson(rpcBuilderlist) };
        return rpcParams;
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

    /**
     * Turns any object into the params map by writing it to JSON and reading it back with the
     * Map<String, JsonElement> type, so numbers keep their original text. This replaces the current
     * map instead of merging into it.
     */
    public void setParams(Object params) {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, JsonElement>>() {
        }.getType();
        this.params = (Map) gson.fromJson(gson.toJson(params), type);
    }

    /**
     * Stores the given map itself rather than a copy, so later addParam calls write into the
     * caller's map.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Returns this so calls can be chained; putting a key that is already present replaces its
     * earlier value.
     */
    public RpcBuilder addParam(String key, final Object value) {
        params.put(key, value);
        return this;
    }

    public String[] genRpcParams() {
        List<RpcBuilder> rpcBuilderList = new ArrayList<RpcBuilder>();
        rpcBuilderList.add(this);
        return genRpcParams(rpcBuilderList);
    }


    public String toString() {
        List<RpcBuilder> rpcBuilderList = new ArrayList<RpcBuilder>();
        rpcBuilderList.add(this);
        Gson gson = new Gson();
        return gson.toJson(rpcBuilderList);
    }

}
