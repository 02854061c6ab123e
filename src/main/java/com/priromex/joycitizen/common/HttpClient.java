/*
 * Builds one shared Apache DefaultHttpClient on first use and hands the same object to every
 * caller. getInstance and setProxy both call the synchronized createInstance first, so whichever
 * runs first builds the client and later calls reuse it. The client uses a thread-safe pooled
 * connection manager, so threads can share it.
 */
package com.priromex.joycitizen.common;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClient {
	
	private static DefaultHttpClient httpclient = null;

	private HttpClient() {
	}

	public static DefaultHttpClient getInstance() {
		createInstance();
		return httpclient;
	}

	/**
	 * The proxy goes into the shared client's parameters, so every caller of getInstance uses it.
	 * A later call replaces the earlier proxy.
	 */
	public static void setProxy(String proxyHost, int proxyPort) {
		createInstance();
		HttpHost proxy = new HttpHost(proxyHost, proxyPort);
		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
				proxy);

	}

	/**
	 * Synchronized so two threads arriving together cannot both see null and build separate
	 * clients.
	 */
	private synchronized static void createInstance() {
		if (httpclient == null) {
			// Create and initialize scheme registry 
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			// Create an HttpParams to use with the HttpClient
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// With Expect: 100-continue turned off, requests with a body are sent without first
			// waiting for the server's interim reply.
			HttpProtocolParams.setUseExpectContinue(params, false);

			// Set the timeout in milliseconds until a connection is established.
			final int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(params,
					timeoutConnection);
			// Set the socket timeout in milliseconds.
			final int timeoutSocket = 15000;
			// Both the connect and the read timeout are 15000 ms. A server that accepts the
			// connection but stays silent longer than that fails the read.
			HttpConnectionParams.setSoTimeout(params, timeoutSocket);

			// Create a client connection manager for use with the newly created
			// HttpClient.
			final int maxConnectionsPerHost = 20;
			final int maxTotalConnections = 20;
			// Both limits are 20, so requests to a single host can take the whole pool. Once 20
			// connections are in use, further requests wait for a free one.
			ConnManagerParams.setMaxTotalConnections(params,
					maxTotalConnections);
			ConnManagerParams.setMaxConnectionsPerRoute(params,
					new ConnPerRouteBean(maxConnectionsPerHost));

			// Create client connection manager
			ClientConnectionManager cm = new ThreadSafeClientConnManager(
					params, schemeRegistry);

			httpclient = new DefaultHttpClient(cm, params);
		}
	}
}
