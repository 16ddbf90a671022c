/*
 * Reads the whole stream as text and parses it as a JSONArray; a JSONException is rethrown
 * undeclared through @SneakyThrows.
 */
package com.sankuai.common.net.impl;

import com.sankuai.common.net.Convertor;

import java.io.InputStream;

import lombok.SneakyThrows;

import org.json.JSONArray;

import roboguice.util.Strings;

public class JSONArrayConvertor implements Convertor<JSONArray> {
    @Override
    @SneakyThrows
    public JSONArray convert(InputStream stream) {
        return new JSONArray(Strings.toString(stream));
    }
}
