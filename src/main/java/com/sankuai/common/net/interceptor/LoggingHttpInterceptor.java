/*
 * Logs outgoing requests and incoming responses through Ln when debug logging is on: the request
 * or status line, every header, then the body. Request bodies are logged for any content type,
 * response bodies only for application/json. Non-repeatable entities are first swapped for a
 * buffered copy, so logging does not consume the body the client still needs. Exceptions while
 * reading a body are swallowed, so an unreadable body does not fail the call.
 */
package com.sankuai.common.net.interceptor;

import com.sankuai.common.util.IoUtils;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import roboguice.util.Ln;

public class LoggingHttpInterceptor implements HttpRequestInterceptor, HttpResponseInterceptor {

    @Override
    public void process(HttpRequest request, HttpContext context) {
        // With debug logging off nothing happens, so entities are only buffered when logging is
        // on.
        if (Ln.isDebugEnabled()) {
            Ln.d(request.getRequestLine());
            for (Header header : request.getAllHeaders()) {
                Ln.d(header);
            }

            try {
                if (request instanceof HttpEntityEnclosingRequest) {
                    HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) request;
                    if (enclosingRequest.getEntity() != null) {
                        HttpEntity entity = enclosingRequest.getEntity();
                        if (!entity.isRepeatable()) {
                            // Buffering before reading keeps the body available for sending after
                            // it has been logged.
                            entity = new BufferedHttpEntity(enclosingRequest.getEntity());
                            enclosingRequest.setEntity(entity);
                        }
                        InputStream requestIn = null;
                        try {
                            requestIn = entity.getContent();
                            // EntityUtils.toString opens its own stream from the repeatable
                            // entity; requestIn exists only so the finally block can close it.
                            Ln.d(EntityUtils.toString(entity));
                        } finally {
                            IoUtils.closeQuietly(requestIn);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void process(HttpResponse response, HttpContext context) {
        if (Ln.isDebugEnabled()) {
            Ln.d(response.getStatusLine());

            for (Header header : response.getAllHeaders()) {
                Ln.d(header);
            }

            HttpEntity entity = response.getEntity();
            try {
                // Responses without an entity or content type log only the status line and
                // headers.
                if (entity == null || entity.getContentType() == null) {
                    return;
                }
                for (HeaderElement element : entity.getContentType().getElements()) {
                    if (element.getName().equalsIgnoreCase("application/json")) {
                        if (!entity.isRepeatable()) {
                            entity = new BufferedHttpEntity(entity);
                            response.setEntity(entity);
                        }

                        InputStream responseIn = null;
                        try {
                            responseIn = entity.getContent();
                            Ln.d(EntityUtils.toString(entity));
                        } finally {
                            IoUtils.closeQuietly(responseIn);
                        }
                        // break stops after the first JSON element so the body is logged once.
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
