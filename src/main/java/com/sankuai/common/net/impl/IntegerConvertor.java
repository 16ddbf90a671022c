/*
 * Parses the stream as a JSON object and returns data.id, or -1 when data is missing or not an
 * object; the stream is closed in every case.
 */
package com.sankuai.common.net.impl;

import com.sankuai.common.net.Convertor;
import com.sankuai.common.util.IoUtils;

import java.io.InputStream;

import lombok.SneakyThrows;

import org.json.JSONObject;

import roboguice.util.Strings;

public class IntegerConvertor implements Convertor<Integer> {

    @Override
    @SneakyThrows
    public Integer convert(InputStream stream) {
        try {
            JSONObject json = new JSONObject(Strings.toString(stream));
            // A data object without an integer id makes getInt throw JSONException, which
            // @SneakyThrows lets escape undeclared.
            return json.optJSONObject("data") != null ? json.getJSONObject("data").getInt("id") : -1;
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }
}
