/*
 * Returns the entire stream as text via roboguice Strings.toString, with no parsing.
 */
package com.sankuai.common.net.impl;

import com.sankuai.common.net.Convertor;

import java.io.InputStream;

import roboguice.util.Strings;

public class StringConvertor implements Convertor<String> {

    @Override
    public String convert(InputStream stream) {
        return Strings.toString(stream);
    }

}
