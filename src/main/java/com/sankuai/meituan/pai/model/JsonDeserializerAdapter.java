/*
 * Abstract Gson JsonDeserializer base; subclasses implement deserialize.
 */
package com.sankuai.meituan.pai.model;

import com.google.gson.JsonDeserializer;

public abstract class JsonDeserializerAdapter<T> implements JsonDeserializer<T> {
}
