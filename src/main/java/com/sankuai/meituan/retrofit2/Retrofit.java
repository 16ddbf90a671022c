/*
 * Builds proxies for service interfaces whose methods become HTTP calls. Each invocation parses
 * the method's annotations into a ServiceMethod and fills in the URL, query, headers and body from
 * the arguments. It resolves the URL against the base URL and wraps the Request in a RealCall with
 * a response converter for the method's response type. RealCall then uses this object's
 * interceptors, call factory and main-thread callback executor.
 */
package com.sankuai.meituan.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Url;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Turns an interface of annotated methods into calls: each method's annotations give the
 * request, the interceptors see it, the call factory sends it, and the converters turn the
 * answer into the method's type. A method returns a Call unless a call adapter knows its type.
 */
public final class Retrofit {
    private final String baseUrl;
    private final RawCall.Factory callFactory;
    private final List<Converter.Factory> converterFactories;
    private final List<CallAdapter.Factory> adapterFactories;
    private final List<Interceptor> interceptors;
    /**
     * Package-visible so that RealCall.enqueue can post callbacks through it.
     */
    final Executor callbackExecutor;

    private Retrofit(Builder b) {
        this.baseUrl = b.baseUrl;
        this.callFactory = b.callFactory;
        this.converterFactories = Collections.unmodifiableList(new ArrayList<Converter.Factory>(b.converterFactories));
        this.adapterFactories = Collections.unmodifiableList(new ArrayList<CallAdapter.Factory>(b.adapterFactories));
        this.interceptors = Collections.unmodifiableList(new ArrayList<Interceptor>(b.interceptors));
        // Each enqueued callback is posted to a Handler on the Android main looper, so it runs on
        // the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        this.callbackExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                main.post(command);
            }
        };
    }

    public String baseUrl() {
        return baseUrl;
    }

    public RawCall.Factory callFactory() {
        return callFactory;
    }

    public List<Interceptor> interceptors() {
        return interceptors;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Methods declared on Object, such as toString or hashCode, run against the
                // InvocationHandler itself instead of becoming requests.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // A ServiceMethod is built anew on every invocation, so annotations are parsed
                // each time. A method with no parameters can receive null args, which is mapped
                // here to an empty array.
                return serviceMethod(method).invoke(args == null ? new Object[0] : args);
            }
        });
    }

    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations) {
        // ResponseBody and Void are handled before any factory: ResponseBody passes the body
        // through unconverted, and Void closes it and yields null. For any other type, the first
        // factory in the order added that returns non-null wins.
        if (type == ResponseBody.class) {
            return new Converter<ResponseBody, ResponseBody>() {
                @Override
                public ResponseBody convert(ResponseBody value) {
                    return value;
                }
            };
        }
        if (type == Void.class) {
            return new Converter<ResponseBody, Void>() {
                @Override
                public Void convert(ResponseBody value) {
                    value.close();
                    return null;
                }
            };
        }
        for (Converter.Factory f : converterFactories) {
            Converter<ResponseBody, ?> c = f.responseBodyConverter(type, annotations, this);
            if (c != null) return c;
        }
        throw new IllegalArgumentException("no converter for " + type);
    }

    @SuppressWarnings("unchecked")
    public Converter<Object, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                               Annotation[] methodAnnotations) {
        // A parameter already typed RequestBody is used as is. Other types are offered to the
        // factories in the order added.
        if (type == RequestBody.class) {
            return new Converter<Object, RequestBody>() {
                @Override
                public RequestBody convert(Object value) {
                    return (RequestBody) value;
                }
            };
        }
        for (Converter.Factory f : converterFactories) {
            Converter<?, RequestBody> c = f.requestBodyConverter(type, parameterAnnotations, methodAnnotations, this);
            if (c != null) return (Converter<Object, RequestBody>) c;
        }
        throw new IllegalArgumentException("no request body converter for " + type);
    }

    private ServiceMethod serviceMethod(Method method) {
        Annotation[] annotations = method.getAnnotations();
        Type returnType = method.getGenericReturnType();
        // The first adapter factory that returns non-null decides the return type and supplies the
        // response type to convert to.
        for (CallAdapter.Factory f : adapterFactories) {
            CallAdapter<?> adapter = f.get(returnType, annotations, this);
            if (adapter != null) {
                return new ServiceMethod(method, adapter, adapter.responseType());
            }
        }
        // Without an adapter, only a parameterized Call is accepted, and its type argument is the
        // response type. Call<User> converts to User; a raw Call or any other type throws.
        if (!(returnType instanceof ParameterizedType) || ((ParameterizedType) returnType).getRawType() != Call.class) {
            throw new IllegalArgumentException("cannot return " + returnType + " from " + method.getName());
        }
        return new ServiceMethod(method, null, ((ParameterizedType) returnType).getActualTypeArguments()[0]);
    }

    /** One method of a service interface, parsed once per call. */
    private final class ServiceMethod {
        final Method method;
        final CallAdapter<?> adapter;
        final Type responseType;
        String httpMethod;
        String relativeUrl;
        final List<Header> headers = new ArrayList<Header>();

        ServiceMethod(Method method, CallAdapter<?> adapter, Type responseType) {
            this.method = method;
            this.adapter = adapter;
            this.responseType = responseType;
            // If both GET and POST are present, the later one in getAnnotations order wins. Each
            // @Headers entry is split at its first colon and both sides are trimmed: "Accept:
            // text/plain" gives name "Accept" and value "text/plain".
            for (Annotation a : method.getAnnotations()) {
                if (a instanceof GET) {
                    httpMethod = "GET";
                    relativeUrl = ((GET) a).value();
                } else if (a instanceof POST) {
                    httpMethod = "POST";
                    relativeUrl = ((POST) a).value();
                } else if (a instanceof Headers) {
                    for (String h : ((Headers) a).value()) {
                        int colon = h.indexOf(':');
                        headers.add(new Header(h.substring(0, colon).trim(), h.substring(colon + 1).trim()));
                    }
                }
            }
            // A method with neither GET nor POST is rejected here, when it is invoked.
            if (httpMethod == null) {
                throw new IllegalArgumentException(method.getName() + " has no HTTP method annotation");
            }
        }

        Object invoke(Object[] args) throws IOException {
            String url = relativeUrl;
            StringBuilder query = new StringBuilder();
            RequestBody body = null;
            // The static @Headers entries come first, then @Header arguments in parameter order.
            // Working on a copy leaves the parsed list untouched.
            List<Header> callHeaders = new ArrayList<Header>(headers);
            Annotation[][] params = method.getParameterAnnotations();
            Type[] types = method.getGenericParameterTypes();
            for (int i = 0; i < args.length; i++) {
                for (Annotation a : params[i]) {
                    if (a instanceof Url) {
                        // An @Url argument replaces the relative URL from the GET or POST
                        // annotation.
                        url = String.valueOf(args[i]);
                    } else if (a instanceof Query) {
                        addQuery(query, ((Query) a).value(), args[i]);
                    } else if (a instanceof QueryMap && args[i] != null) {
                        for (Map.Entry<?, ?> e : ((Map<?, ?>) args[i]).entrySet()) {
                            addQuery(query, String.valueOf(e.getKey()), e.getValue());
                        }
                    } else if (a instanceof com.sankuai.meituan.retrofit2.http.Header) {
                        // Null or empty header values are skipped, so no header of that name is
                        // added.
                        if (args[i] != null && String.valueOf(args[i]).length() > 0) {
                            callHeaders.add(new Header(((com.sankuai.meituan.retrofit2.http.Header) a).value(), String.valueOf(args[i])));
                        }
                    } else if (a instanceof Body) {
                        // The converter is looked up for the parameter's declared generic type. A
                        // later @Body parameter overwrites an earlier one.
                        body = requestBodyConverter(types[i], params[i], method.getAnnotations()).convert(args[i]);
                    }
                }
            }
            String full = resolve(url);
            // Query pairs join an existing query with '&', otherwise they start one with '?'. The
            // relative URL "search?lang=en" with @Query("q") "a b" ends in "search?lang=en&q=a+b".
            if (query.length() > 0) {
                full += (full.indexOf('?') < 0 ? "?" : "&") + query;
            }
            Request request = new Request.Builder().url(full).method(httpMethod).body(body).headers(callHeaders).build();
            // The response converter is chosen per call, from the response type found when the
            // method was parsed.
            RealCall<Object> call = new RealCall<Object>(Retrofit.this, request,
                    (Converter<ResponseBody, Object>) responseBodyConverter(responseType, method.getAnnotations()));
            // Without an adapter the RealCall itself is returned, which matches the Call<X> return
            // type checked in serviceMethod.
            return adapter == null ? call : adapter.adapt(call);
        }

        private void addQuery(StringBuilder query, String name, Object value) throws UnsupportedEncodingException {
            // Null values add nothing. Iterables and object arrays repeat the name once per
            // element, recursively, so @Query("id") [1, 2] gives "id=1&id=2". URLEncoder
            // form-encodes both the name and the value, turning a space into '+'.
            if (value == null) return;
            if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) addQuery(query, name, item);
                return;
            }
            if (value instanceof Object[]) {
                for (Object item : (Object[]) value) addQuery(query, name, item);
                return;
            }
            if (query.length() > 0) query.append('&');
            query.append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        }

        private String resolve(String url) {
            // An empty or missing URL means the base URL itself. An absolute http or https URL is
            // used as given, and so is any URL when no base URL is set.
            if (url == null || url.isEmpty()) return baseUrl;
            if (url.startsWith("http://") || url.startsWith("https://") || baseUrl == null) return url;
            // URI.resolve replaces the base's last path segment. With the base path "/v1/",
            // "items" resolves to "/v1/items"; with "/v1" it resolves to "/items".
            return URI.create(baseUrl).resolve(url).toString();
        }
    }

    /**
     * Lists keep insertion order, which is the order in which factories are consulted and
     * interceptors run.
     */
    public static final class Builder {
        private String baseUrl;
        private RawCall.Factory callFactory;
        private final List<Converter.Factory> converterFactories = new ArrayList<Converter.Factory>();
        private final List<CallAdapter.Factory> adapterFactories = new ArrayList<CallAdapter.Factory>();
        private final List<Interceptor> interceptors = new ArrayList<Interceptor>();

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder callFactory(RawCall.Factory factory) {
            this.callFactory = factory;
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            adapterFactories.add(factory);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder addInterceptors(List<? extends Interceptor> list) {
            // A null list is ignored.
            if (list != null) interceptors.addAll(list);
            return this;
        }

        public Retrofit build() {
            // Only the call factory is required. Without a base URL, relative method URLs are used
            // unresolved.
            if (callFactory == null) throw new IllegalStateException("callFactory required");
            return new Retrofit(this);
        }
    }
}
