/*
 * Provides one shared Apache SSLSocketFactory whose sockets come from a TLS SSLContext set up with
 * the default key and trust managers. getInstance builds it lazily under the class lock and hands
 * the superclass a freshly loaded, empty KeyStore. Both createSocket overrides use the context's
 * socket factory instead of the superclass's.
 */
package com.sankuai.common.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

final public class MySSLSocketFactory extends SSLSocketFactory {
	private static MySSLSocketFactory sInstance;
	private SSLContext mSslContext;
	
	public static synchronized MySSLSocketFactory getInstance() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
		// Because the method is synchronized, concurrent first calls build only one instance. If
		// construction throws, sInstance stays null and a later call tries again.
		if (sInstance == null) {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            sInstance = new MySSLSocketFactory(trustStore);
        }

        return sInstance;
	}
	
	private MySSLSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, 
				NoSuchAlgorithmException, UnrecoverableKeyException {
		super(truststore);
		mSslContext = SSLContext.getInstance("TLS");
		// default trust managers validate the server certificate chain
		mSslContext.init(null, null, null);
	}
	
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		return mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
	
	@Override
	public Socket createSocket() throws IOException {
		return mSslContext.getSocketFactory().createSocket();
	}
}
