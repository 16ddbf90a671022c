/*
 * Reads the whole stream as text and parses it with fastjson into T; extending TypeReference lets
 * an anonymous subclass capture a full generic target type.
 */
package com.sankuai.common.net.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.sankuai.common.net.Convertor;

import java.io.InputStream;

import roboguice.util.Strings;

public class FastjsonConvertor<T> extends TypeReference<T> implements Convertor<T> {

    @Override
    public T convert(InputStream stream) {
        return JSON.parseObject(Strings.toString(stream), this);
    }

}
