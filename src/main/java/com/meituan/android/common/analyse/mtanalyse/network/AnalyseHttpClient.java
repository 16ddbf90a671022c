/*
 * Wraps another Apache HttpClient so that every request carries a start timestamp in its
 * HttpContext. Each execute overload either takes the caller's context or makes a fresh
 * BasicHttpContext, using a fresh one when the caller passes null. It stamps the context through
 * logStartTime and then forwards to the matching context-taking overload of the wrapped client, so
 * the stamp travels with the request. Connection manager and params come straight from the wrapped
 * client.
 */
package com.meituan.android.common.analyse.mtanalyse.network;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AnalyseHttpClient implements HttpClient {
    /**
     * Wrapped client that does all the real work; requests, handlers and contexts reach it
     * unchanged apart from the timing attribute.
     */
    private final HttpClient realClient;

    /**
     * Context attribute key under which logStartTime stores its timing map.
     */
    public static final String MT_NETWORK_ANA = "mt_network_ana";

    public AnalyseHttpClient(HttpClient realHttpClient) {
        this.realClient = realHttpClient;
    }

    /**
     * Puts a new map holding "startTime" (epoch milliseconds from System.currentTimeMillis) under
     * MT_NETWORK_ANA, replacing any map an earlier request left in a reused context. It returns
     * the same context it was given.
     */
    private HttpContext logStartTime(HttpContext context) {
        Map<String, Object> consume = new HashMap<String, Object>();

        consume.put("startTime", System.currentTimeMillis());
        context.setAttribute(MT_NETWORK_ANA, consume);

        return context;
    }

    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler) throws IOException,
            ClientProtocolException {
        // With no context supplied, a fresh one is created for each call, so the stamped map is
        // visible only to the wrapped client's side of the call.
        BasicHttpContext context = new BasicHttpContext();

        logStartTime(context);

        return realClient.execute(target, request, handler, context);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException,
            ClientProtocolException {
        // A null context is replaced so the stamp still has somewhere to go; a caller's own
        // context is written into, and its previous MT_NETWORK_ANA value is overwritten.
        if (context == null) {
            context = new BasicHttpContext();
        }

        logStartTime(context);

        return realClient.execute(target, request, handler, context);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException,
            ClientProtocolException {
        BasicHttpContext context = new BasicHttpContext();

        logStartTime(context);

        return realClient.execute(request, handler, context);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException,
            ClientProtocolException {
        if (context == null) {
            context = new BasicHttpContext();
        }

        logStartTime(context);

        return realClient.execute(request, handler, context);
    }

    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException, ClientProtocolException {
        BasicHttpContext context = new BasicHttpContext();

        logStartTime(context);

        return realClient.execute(target, request, context);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException,
            ClientProtocolException {
        if (context == null) {
            context = new BasicHttpContext();
        }

        logStartTime(context);

        return realClient.execute(target, request, context);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
        BasicHttpContext context = new BasicHttpContext();

        logStartTime(context);

        return realClient.execute(request, context);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException, ClientProtocolException {
        if (context == null) {
            context = new BasicHttpContext();
        }

        logStartTime(context);

        return realClient.execute(request, context);
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return realClient.getConnectionManager();
    }

    @Override
    public HttpParams getParams() {
        return realClient.getParams();
    }

    /**
     * Gives access to the unwrapped client, whose calls skip the timing stamp.
     */
    public HttpClient getRealClient() {
        return realClient;
    }


}
