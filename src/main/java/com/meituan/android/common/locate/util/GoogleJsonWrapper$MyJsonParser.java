package com.meituan.android.common.locate.util;

import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.Reader;

/**
 * Each parse returns a new wrapper. Malformed input makes JsonParser throw, and that exception is
 * not caught here.
 */
public class GoogleJsonWrapper$MyJsonParser
{

    JsonParser jsonParser = new JsonParser();

    public GoogleJsonWrapper$MyJsonElement parse(String json)
    {
        return jsonParser == null ? null :
               new GoogleJsonWrapper$MyJsonElement(jsonParser.parse(json));
    }


    public GoogleJsonWrapper$MyJsonElement parse(Reader json)
    {
        return jsonParser == null ? null :
               new GoogleJsonWrapper$MyJsonElement(jsonParser.parse(json));
    }


    public GoogleJsonWrapper$MyJsonElement parse(JsonReader json)
    {
        return jsonParser == null ? null :
               new GoogleJsonWrapper$MyJsonElement(jsonParser.parse(json));
    }


};
