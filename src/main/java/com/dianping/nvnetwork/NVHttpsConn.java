/*
 * Presents an HTTPS connection whose request setup and response reading are forwarded to an
 * NVHttpCon built for the same URL and service, so HTTPS URLs take the same path as plain HTTP
 * ones. Header, stream, status and redirect calls go straight to the delegate. connect and
 * disconnect do nothing here, and the TLS queries return fixed empty or null values instead of
 * session data.
 */
package com.dianping.nvnetwork;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

class NVHttpsConn extends HttpsURLConnection {
  /**
   * Created once in the constructor and never replaced, so request state set through this object
   * lives in this one delegate.
   */
  private NVHttpCon delegate;
  protected NVHttpsConn(URL url, NVNetworkService service) {
    super(url);
    delegate = new NVHttpCon(url, service);
  }

  @Override
  public void addRequestProperty(String field, String newValue) {
    delegate.addRequestProperty(field, newValue);
  }

  /**
   * Does nothing on this object; calling it before reading changes no state here.
   */
  @Override
  public void connect() throws IOException {
  }


  @Override
  public void disconnect() {
  }

  @Override
  public String getCipherSuite() {
    // Always null, since no TLS session is exposed by this class.
    return null;
  }

  @Override
  public int getContentLength() {
    return delegate.getContentLength();
  }

  @Override
  public InputStream getErrorStream() {
    return delegate.getErrorStream();
  }

  @Override
  public String getHeaderField(int pos) {
    return delegate.getHeaderField(pos);
  }

  @Nullable
  @Override
  public String getHeaderField(String key) {
    return delegate.getHeaderField(key);
  }

  @Override
  public String getHeaderFieldKey(int position) {
    return delegate.getHeaderFieldKey(position);
  }

  @Nullable
  @Override
  public Map<String, List<String>> getHeaderFields() {
    return delegate.getHeaderFields();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return delegate.getInputStream();
  }

  @Override
  public boolean getInstanceFollowRedirects() {
    return delegate.getInstanceFollowRedirects();
  }

  /**
   * A new empty array on each call, never null.
   */
  @Override
  public Certificate[] getLocalCertificates() {
    return new Certificate[0];
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    return delegate.getOutputStream();
  }

  @Nullable
  @Override
  public String getRequestProperty(String field) {
    return delegate.getRequestProperty(field);
  }

  @Override
  public int getResponseCode() throws IOException {
    return delegate.getResponseCode();
  }

  @Override
  public String getResponseMessage() throws IOException {
    return delegate.getResponseMessage();
  }

  /**
   * Returns an empty array rather than throwing SSLPeerUnverifiedException, even before any
   * response is read.
   */
  @Override
  public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
    return new Certificate[0];
  }

  /**
   * Only the delegate gets the value; getConnectTimeout is not overridden, so it still reports the
   * superclass's own field.
   */
  @Override
  public void setConnectTimeout(int timeoutMillis) {
    delegate.setConnectTimeout(timeoutMillis);
  }

  @Override
  public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
    // Stored on the superclass too, so the inherited getHostnameVerifier returns what was set,
    // while the delegate gets the same verifier.
    super.setHostnameVerifier(hostnameVerifier);
    delegate.setHostnameVerifier(hostnameVerifier);
  }

  @Override
  public void setInstanceFollowRedirects(boolean followRedirects) {
    delegate.setInstanceFollowRedirects(followRedirects);
  }

  @Override
  public void setReadTimeout(int timeoutMillis) {
    // As with the connect timeout, the inherited getReadTimeout does not see this value.
    delegate.setReadTimeout(timeoutMillis);
  }

  @Override
  public void setRequestMethod(String method) throws ProtocolException {
    delegate.setRequestMethod(method);
  }

  @Override
  public void setRequestProperty(String field, String newValue) {
    delegate.setRequestProperty(field, newValue);
  }

  @Override
  public void setSSLSocketFactory(SSLSocketFactory sf) {
    // Kept on both objects, so the inherited getSSLSocketFactory and the delegate agree.
    super.setSSLSocketFactory(sf);
    delegate.setSSLSocketFactory(sf);
  }

  @Override
  public boolean usingProxy() {
    // Always false; the stream handler refuses proxied connections outright.
    return false;
  }
}
