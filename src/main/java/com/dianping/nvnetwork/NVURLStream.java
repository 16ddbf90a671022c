/*
 * Opens URL connections for http and https, choosing NVHttpCon or NVHttpsConn by the URL's scheme
 * and handing each the same service. Proxied opens are rejected.
 */
package com.dianping.nvnetwork;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

class NVURLStream extends URLStreamHandler {
  private NVNetworkService service;
  public NVURLStream(NVNetworkService service) {
    this.service = service;
  }

  HttpURLConnection createConnection(URL url) {
    HttpURLConnection con;
    String protocol = url.getProtocol();
    // Compared exactly, so any other scheme, such as ftp, ends in IllegalArgumentException.
    if (protocol.equals("http")) {
      con = new NVHttpCon(url, service);
    } else if (protocol.equals("https")) {
      con = new NVHttpsConn(url, service);
    } else {
      throw new IllegalArgumentException("Unexpected protocol: " + protocol);
    }
    return con;
  }

  @Override
  protected URLConnection openConnection(URL url) throws IOException {
    return createConnection(url);
  }

  @Override
  protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
    // Throws for every proxy argument, including Proxy.NO_PROXY.
    throw new UnsupportedOperationException("unsupported set proxy operation");
  }

}
