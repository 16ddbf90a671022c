package com.meituan.passport.converter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.exception.ConversionException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Reads the answers of the passport server (a picture as a Bitmap), and writes the bodies of its requests (JSON, or the
 * bytes of a file as they are): the value asked for is the "data" member of the JSON
 * answer (or the whole answer when it has none). Error answers are turned into ApiExceptions
 * before, by the ResponseInterceptor.
 */
public final class ConverterFactories {

    private ConverterFactories() {
    }

    public static Converter.Factory create() {
        final Gson gson = new Gson();
        final GsonConverterFactory requests = GsonConverterFactory.create(gson);
        return new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                if (type == ResponseBody.class) {
                    return null;
                }
                if (type == Bitmap.class) {
                    // a picture (the captcha) comes as its bytes
                    return (Converter<ResponseBody, Bitmap>) value -> BitmapFactory.decodeStream(value.source());
                }
                return (Converter<ResponseBody, Object>) value -> {
                    try {
                        JsonElement answer = new JsonParser().parse(value.string());
                        if (answer.isJsonObject() && ((JsonObject) answer).has("data")) {
                            answer = ((JsonObject) answer).get("data");
                        }
                        return gson.fromJson(answer, type);
                    } catch (RuntimeException e) {
                        throw new ConversionException("cannot read the passport answer", e);
                    }
                };
            }

            @Override
            public Converter<?, com.sankuai.meituan.retrofit2.RequestBody> requestBodyConverter(Type type,
                    Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                if (type == byte[].class) {
                    // a file (an avatar picture) goes as it is
                    return (Converter<byte[], com.sankuai.meituan.retrofit2.RequestBody>) bytes ->
                            RequestBodyBuilder.build(bytes, "application/octet-stream");
                }
                return requests.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
            }
        };
    }
}
