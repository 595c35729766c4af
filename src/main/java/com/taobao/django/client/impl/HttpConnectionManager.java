/*
 * Provides Apache HttpClient instances that all draw from one pooled connection manager held in a
 * static field. The constructor first lets the base class set the environment and API hosts. It
 * then builds the pool with a plain http factory, a TLS https factory and the inherited limits.
 * Each getConnection call builds a fresh client with the same socket and buffer settings on top of
 * whatever pool is current. The static release shuts that pool down for every client built on it.
 */
package com.taobao.django.client.impl;

import android.util.Log;

import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import com.taobao.django.client.DjangoClient;
import com.taobao.django.client.config.ConnectionManager;
import com.taobao.django.client.config.Env;
import com.taobao.django.client.util.DjangoConstant;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;

public class HttpConnectionManager extends ConnectionManager<HttpClient> {

    /**
     * Static, so constructing another HttpConnectionManager replaces the pool for later
     * getConnection calls, while clients built earlier keep the pool they were given.
     */
    private static PoolingHttpClientConnectionManager tscc = null;

    public HttpConnectionManager(Env env) {
        super(env);
        init();
    }

    private boolean inited;

    private void init() {
        if (!this.inited) {
        	try{
        		// 使用系统默认的证书校验
        		SSLContext sslcontext = SSLContexts.custom().useTLS().build();  
	    		// Only the http and https schemes are registered, so a request with any other
	    		// scheme has no socket factory to connect with.
	    		Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
	    				.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE)
	    				.register("https", new TlsSocketFactory(sslcontext)).build();
	    		tscc = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
        		// Both limits come from the base class and are 1000 each unless a subclass changes
        		// them, so a single route may use the whole pool.
        		tscc.setMaxTotal(this.maxConnection);
        		tscc.setDefaultMaxPerRoute(this.maxRouteConnection);
        		if (DjangoClient.DEBUG) {
        			Log.i("DjangoClient", "init connection manager, MaxTotal[{" + this.maxConnection + "}]" + ", MaxPerRoute[{"
        					+ this.maxRouteConnection + "}]");
        		}
        		this.inited = true;
    		} catch (Exception e) {
    			Log.e("DjangoClient", "create http client factory failed, system exit");
				System.exit(1);
    		}
        }
    }

    @Override
    public HttpClient getConnection() {
        // A new client object is built on every call, and only the pool behind it is shared.
        HttpClientBuilder clientBuilder = HttpClients.custom();
        clientBuilder.setConnectionManager(tscc);

        // socketTimeout is read on each call and defaults to 15000 ms, so changing it affects only
        // clients built afterwards.
        SocketConfig socketConfig = SocketConfig.custom()
                .setSoTimeout(this.socketTimeout) //设置socket超时时间
                .setSoReuseAddress(true)//设置是否复用
                .setTcpNoDelay(true)
                .setSoKeepAlive(false)
                .build();
        // Each connection gets a 262144-byte (256 * 1024) buffer and the charset in
        // DjangoConstant.DEFAULT_CHARSET.
        ConnectionConfig connConfig = ConnectionConfig
                .custom()
                .setBufferSize(256 * 1024) //缓冲区大小256KB
                .setCharset(DjangoConstant.DEFAULT_CHARSET).build();
        clientBuilder.setDefaultSocketConfig(socketConfig);
        clientBuilder.setDefaultConnectionConfig(connConfig);
        return clientBuilder.build();
    }

    /**
     * Does nothing if no pool was ever built. Otherwise, clients already built on this pool can no
     * longer lease connections, and getConnection keeps handing out the closed pool until a new
     * manager or setTscc replaces it.
     */
    public static void release() {
        if (tscc != null) {
            tscc.shutdown();
        }
    }

	public static PoolingHttpClientConnectionManager getTscc() {
		return tscc;
	}

	/**
	 * Replaces the shared pool used by later getConnection and release calls, while clients
	 * already built keep their old pool.
	 */
	public static void setTscc(PoolingHttpClientConnectionManager tscc) {
		HttpConnectionManager.tscc = tscc;
	}
}
