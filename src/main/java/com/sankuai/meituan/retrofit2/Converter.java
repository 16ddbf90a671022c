package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Turns a response body into the type that a service method returns.
 */
public interface Converter<F, T> {

    T convert(F value) throws IOException;

    abstract class Factory {

        /**
         * A converter for the type, or null when this factory does not handle it.
         */
        public abstract Converter<ResponseBody, ?> responseBodyConverter(Type type);
    }
}
