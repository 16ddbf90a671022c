package com.sankuai.meituan.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns an interface of annotated methods into calls: each method makes a Call whose request goes
 * through the interceptors to the call factory, and whose reply body a converter reads.
 */
public final class Retrofit {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String baseUrl;
    private final List<Converter.Factory> converterFactories;
    private final List<Interceptor> interceptors;
    private final RawCall.Factory callFactory;

    private Retrofit(Builder builder) {
        this.baseUrl = builder.baseUrl;
        this.converterFactories = Collections.unmodifiableList(new ArrayList<>(builder.converterFactories));
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        this.callFactory = builder.callFactory;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        return new HttpCall<>(requestFor(method, args), bodyType(method));
                    }
                });
    }

    private Request requestFor(Method method, Object[] args) throws IOException {
        GET get = method.getAnnotation(GET.class);
        if (get == null) {
            throw new IllegalArgumentException("no HTTP method annotation on " + method.getName());
        }
        StringBuilder url = new StringBuilder(baseUrl).append(get.value());
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; args != null && i < args.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof QueryMap && args[i] != null) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) args[i]).entrySet()) {
                        url.append(separator)
                                .append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                        separator = '&';
                    }
                }
            }
        }
        return new Request("GET", url.toString());
    }

    private static Type bodyType(Method method) {
        Type returnType = method.getGenericReturnType();
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException(method.getName() + " must return Call<T>");
        }
        return ((ParameterizedType) returnType).getActualTypeArguments()[0];
    }

    private final class HttpCall<T> implements Call<T> {

        private final Request request;
        private final Type bodyType;

        HttpCall(Request request, Type bodyType) {
            this.request = request;
            this.bodyType = bodyType;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Response<T> execute() throws IOException {
            RawResponse raw = proceed(0, request);
            if (raw.code() < 200 || raw.code() >= 300) {
                return new Response<>(raw, null);
            }
            for (Converter.Factory factory : converterFactories) {
                Converter<ResponseBody, ?> converter = factory.responseBodyConverter(bodyType);
                if (converter != null) {
                    return new Response<>(raw, (T) converter.convert(raw.body()));
                }
            }
            throw new IllegalStateException("no converter for " + bodyType);
        }

        private RawResponse proceed(final int index, Request request) throws IOException {
            if (index == interceptors.size()) {
                return callFactory.get(request).execute();
            }
            return interceptors.get(index).intercept(new Interceptor.Chain() {
                private Request current;

                @Override
                public Request request() {
                    return current == null ? HttpCall.this.request : current;
                }

                @Override
                public RawResponse proceed(Request next) throws IOException {
                    current = next;
                    return HttpCall.this.proceed(index + 1, next);
                }
            });
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Response<T> response = execute();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(HttpCall.this, response);
                            }
                        });
                    } catch (final Throwable t) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(HttpCall.this, t);
                            }
                        });
                    }
                }
            });
        }
    }

    public static final class Builder {

        private String baseUrl;
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private final List<Interceptor> interceptors = new ArrayList<>();
        private RawCall.Factory callFactory;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder callFactory(RawCall.Factory factory) {
            this.callFactory = factory;
            return this;
        }

        public Retrofit build() {
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            if (callFactory == null) {
                throw new IllegalStateException("Call factory required.");
            }
            return new Retrofit(this);
        }
    }
}
