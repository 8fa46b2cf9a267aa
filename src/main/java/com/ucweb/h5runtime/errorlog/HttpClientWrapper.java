package com.ucweb.h5runtime.errorlog;

import android.net.Proxy;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRouteParams;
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
import org.apache.http.protocol.HttpContext;

/**
 * Simplify the usage of DefaultHttpClient, keep and manage a singleton
 * DefaultHttpClient instance. After use, it is not necessary to close or
 * release DefaultHttpClient instance.
 */
public class HttpClientWrapper {
    private boolean mShouldUseProxy;
    private boolean mNetworkAvailable;
    private DefaultHttpClient mHttpClient;
    private DefaultHttpClient mHttpClientProxy;
    private HttpRequestRetryHandler mRetryHandler;
    /**
     * Stays null until the first getHttpClient call, and getInstance returns it as it is, so
     * getInstance yields null before then.
     */
    private static HttpClientWrapper mInstance = null;

    private static final int DEFAULT_CONNECTTION_TIMEOUT = 15 * 1000;
    private static final int DEFAULT_SOCKET_TIMEOUT = 15 * 1000;
    private static final int DEFAULT_SOCKET_BUFFER_SIZE = 4 * 1024;

    public static final String CMWAP = "cmwap";
    public static final String UNIWAP = "uniwap";
    private static final String DEFAULT_PROXY_HOST = "127.0.0.1";
    private static final int DEFAULT_PROXY_PORT = 80;

    public static HttpClientWrapper getInstance() {
        return mInstance;
    }

    private static void createHttpClientWrapper() {
        mInstance = new HttpClientWrapper();

        // Shared by both clients; it is created before them because createHttpClient and
        // createHttpClientProxy attach it.
        mInstance.mRetryHandler = new HttpRequestRetryHandler() {
            public boolean retryRequest(IOException exception, int executionCount,
                    HttpContext context) {
                // Gives up once executionCount passes 5, so a request that keeps failing gets at
                // most five retries after its first attempt.
                if (executionCount > 5) {
                    return false;
                }
                // Only timeouts, missing responses and socket errors are retried; any other
                // IOException, such as an unknown host, fails at once.
                if ((exception instanceof SocketTimeoutException)
                        || (exception instanceof ConnectTimeoutException)
                        || (exception instanceof NoHttpResponseException)
                        || (exception instanceof SocketException)) {
                    return true;
                }
                return false;
            }
        };

        // Both clients are built eagerly, so a later change of setUseProxy needs no rebuild.
        createHttpClient();
        createHttpClientProxy();
    }

    private static void createHttpClientProxy() {
        final HttpParams params = new BasicHttpParams();

        // host
        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();
        if (null == proxyHost || proxyHost.length() <= 0) {
            proxyHost = DEFAULT_PROXY_HOST;
        }
        if (proxyPort <= 0) {
            proxyPort = DEFAULT_PROXY_PORT;
        }
        HttpHost proxy = new HttpHost(proxyHost, proxyPort);
        // As a default route parameter, the proxy applies to every request this client sends.
        ConnRouteParams.setDefaultProxy(params, proxy);

        // conn timeout
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECTTION_TIMEOUT);
        // socket timeout
        HttpConnectionParams.setSoTimeout(params, DEFAULT_SOCKET_TIMEOUT);
        // socket buffer size
        HttpConnectionParams.setSocketBufferSize(params, DEFAULT_SOCKET_BUFFER_SIZE);
        // set TcpNoDelay
        HttpConnectionParams.setTcpNoDelay(params, true);

        // The protocol params go to the client with the timeouts, since requests read the client's
        // params; the connection manager's are its own.
        HttpParams mangrParams = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // set char set
        HttpProtocolParams.setContentCharset(params, "utf-8");
        
        // using HTTP/1.1 protocol, allows the client to determine
        // if the method was rejected without having to send the content.
        HttpProtocolParams.setUseExpectContinue(params, true);


        // Each client gets its own registry and connection manager, so the two pools never share
        // connections.
        SchemeRegistry mangrSchemeReg = new SchemeRegistry();

        // Plain http on port 80 and https on port 443, with the default certificate and host checks.
        mangrSchemeReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        mangrSchemeReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe manager lets several threads use one client at once. Its own params are
        // left empty, so pool limits stay at the library defaults.
        ClientConnectionManager mangrConnMr =
                new ThreadSafeClientConnManager(mangrParams, mangrSchemeReg);

        mInstance.mHttpClientProxy = new DefaultHttpClient(mangrConnMr, params);
        mInstance.mHttpClientProxy.setHttpRequestRetryHandler(mInstance.mRetryHandler);
    }

    /**
     * Same settings as createHttpClientProxy except for the default proxy route, so requests
     * connect to the target host directly.
     */
    private static void createHttpClient() {
        final HttpParams params = new BasicHttpParams();

        // conn timeout
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECTTION_TIMEOUT);
        // socket timeout
        HttpConnectionParams.setSoTimeout(params, DEFAULT_SOCKET_TIMEOUT);
        // socket buffer size
        HttpConnectionParams.setSocketBufferSize(params, DEFAULT_SOCKET_BUFFER_SIZE);
        // set TcpNoDelay
        HttpConnectionParams.setTcpNoDelay(params, true);

        HttpParams mangrParams = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // set char set
        HttpProtocolParams.setContentCharset(params, "utf-8");
        
        // using HTTP/1.1 protocol, allows the client to determine
        // if the method was rejected without having to send the content.
        HttpProtocolParams.setUseExpectContinue(params, true);

        SchemeRegistry mangrSchemeReg = new SchemeRegistry();

        mangrSchemeReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        mangrSchemeReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager mangrConnMr =
                new ThreadSafeClientConnManager(mangrParams, mangrSchemeReg);

        mInstance.mHttpClient = new DefaultHttpClient(mangrConnMr, params);
        mInstance.mHttpClient.setHttpRequestRetryHandler(mInstance.mRetryHandler);
    }

    private HttpClientWrapper() {
    }

    /**
     * Synchronized on the class, so concurrent first calls create the wrapper only once. Each call
     * rereads the proxy flag, so a client fetched earlier keeps the routing that was chosen at
     * that time.
     */
    public synchronized static DefaultHttpClient getHttpClient() {
        if (null == mInstance) {
            createHttpClientWrapper();
        }
        return mInstance.shouldUseProxy() ? mInstance.mHttpClientProxy : mInstance.mHttpClient;
    }

    public synchronized void setNetworkAvailability(boolean isNetworkAvailable) {
        this.mNetworkAvailable = isNetworkAvailable;
    }

    /**
     * Takes effect on the next getHttpClient call; clients already handed out keep their routing.
     */
    public synchronized void setUseProxy(boolean shouldUseProxy) {
        this.mShouldUseProxy = shouldUseProxy;
    }

    public synchronized boolean shouldUseProxy() {
        return mShouldUseProxy;
    }

    public synchronized boolean isNetworkAvailable() {
        return mNetworkAvailable;
    }
}
