/*
 * Reads the whole stream as text and parses it as a JSONObject; a JSONException escapes undeclared
 * through @SneakyThrows.
 */
package com.sankuai.common.net.impl;

import com.sankuai.common.net.Convertor;

import java.io.InputStream;

import lombok.SneakyThrows;

import org.json.JSONObject;

import roboguice.util.Strings;

public class JSONObjectConvertor implements Convertor<JSONObject> {
    @Override
    @SneakyThrows
    public JSONObject convert(InputStream stream) {
        return new JSONObject(Strings.toString(stream));
    }
}
