package com.dianping.dataservice.mapi.impl;

import android.content.Context;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.dianping.nvnetwork.Request;
import com.sankuai.network.NetworkManager;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's API service. Each request goes out with the provider's default headers, through the
 * request's own hook (signing) and transferRequest, and to the server that the base URL setting
 * (or the debug domain screen) names, if any. Responses can be handed on decoded into the request's model.
 */
public class DefaultMApiService extends NormalMapiService {
    private final Context context;

    public DefaultMApiService(Context context) {
        super(context);
        this.context = context;
    }

    /** Rewrites a request on its way out; the default leaves it as it is. */
    protected Request transferRequest(Request request) {
        return request;
    }

    @Override
    protected HttpRequest wireRequest(HttpRequest request) {
        Request.Builder builder = new Request.Builder().url(request.getKey()).method(request.getMethod())
                .input(request.getBody()).timeout((int) request.getTimeout());
        MApiServiceProvider provider = MApiServiceConfig.getProvider();
        if (provider != null && provider.defaultHeaders() != null) {
            for (NameValuePair header : provider.defaultHeaders()) {
                builder.addHeaders(header.getName(), header.getValue());
            }
        }
        if (request.getHeaders() != null) {
            for (NameValuePair header : request.getHeaders()) {
                builder.addHeaders(header.getName(), header.getValue());
            }
        }
        Request wire = builder.build();
        if (request instanceof BasicMApiRequest && ((BasicMApiRequest) request).getProcessRequestHandler() != null) {
            wire = ((BasicMApiRequest) request).getProcessRequestHandler().process(wire);
        }
        wire = transferRequest(wire);
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> e : wire.headers().entrySet()) {
            headers.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return new BasicHttpRequest(onBaseUrl(wire.url(), baseUrl()), wire.method(), wire.input(), headers, wire.timeout());
    }

    /**
     * The server that API requests go to: the base URL setting, else the mapi domain chosen on
     * the debug domain screen, else none (each request's own).
     */
    private String baseUrl() {
        String base = MApiServiceConfig.getBaseUrl();
        if (base == null) {
            String domain = NetworkManager.getInstance(context).getDomainConfig().getMapiDomain();
            base = domain.isEmpty() ? null : domain;
        }
        return base;
    }

    /** The URL moved to the given server: its scheme, host and port. */
    static String onBaseUrl(String url, String base) {
        int scheme = url.indexOf("://");
        if (base == null || scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        String rest = path < 0 ? "" : url.substring(path);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
    }

    /**
     * Runs the request and hands the handler the response decoded into the request's model (or
     * the response's data as it is when the request names no model), or the failure's message.
     */
    public <T> void exec(MApiRequest<T> request, final ModelRequestHandler<T> handler) {
        exec(request, new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest req, MApiResponse response) {
                Object result;
                try {
                    result = decode(response.getData(), req.getDecodingFactory());
                } catch (ArchiveException e) {
                    handler.onRequestFailed(req, BasicMApiResponse.ERROR_MALFORMED);
                    return;
                }
                handler.onRequestFinish(req, (T) result);
            }

            @Override
            public void onRequestFailed(MApiRequest req, MApiResponse response) {
                Object extra = response.getExtra();
                handler.onRequestFailed(req, extra instanceof SimpleMsg ? (SimpleMsg) extra
                        : BasicMApiResponse.ERROR_STATUS);
            }
        });
    }

    static Object decode(Object data, DecodingFactory<?> factory) throws ArchiveException {
        if (factory == null) {
            return data;
        }
        if (data instanceof DPObject) {
            return ((DPObject) data).decodeToObject(factory);
        }
        if (data instanceof DPObject[]) {
            DPObject[] items = (DPObject[]) data;
            Object[] models = factory.createArray(items.length);
            for (int i = 0; i < items.length; i++) {
                Array.set(models, i, items[i] == null ? null : items[i].decodeToObject(factory));
            }
            return models;
        }
        return data;
    }
}
