/*
 * Opens plain sockets for the connection pool, connects them, then wraps them in TLS with the
 * given SSLContext. After an explicit handshake it checks the peer's certificate against the
 * requested host name with the platform's default HostnameVerifier. The TLS socket is closed and
 * an exception thrown when the check fails.
 */
package com.taobao.django.client.impl;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * https sockets for the connection pool, with the platform's host name check. It takes the place
 * of httpclient's SSLConnectionSocketFactory, which cannot load on Android (or under Robolectric):
 * its static fields use host name verifiers that Android's own, older org.apache.http.conn.ssl
 * classes shadow (NoSuchFieldError INSTANCE).
 */
class TlsSocketFactory implements LayeredConnectionSocketFactory {
    private final SSLSocketFactory factory;

    TlsSocketFactory(SSLContext sslContext) {
        this.factory = sslContext.getSocketFactory();
    }

    @Override
    public Socket createSocket(HttpContext context) throws IOException {
        // An unconnected plain socket. TLS is layered on only after connectSocket connects it.
        return new Socket();
    }

    @Override
    public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
            InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
            throws IOException {
        // Reuses the pool's socket when one is passed in.
        Socket sock = socket != null ? socket : createSocket(context);
        if (localAddress != null) {
            sock.bind(localAddress);
        }
        sock.connect(remoteAddress, connectTimeout);
        // The host name from HttpHost, not the resolved address, is what the certificate is
        // checked against.
        return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
            throws IOException {
        // autoClose true makes closing the TLS socket also close the underlying socket.
        SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
        // The handshake is run here so the session holds the peer certificates before
        // verification.
        ssl.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
            // Closed before throwing, so a rejected connection does not stay open.
            ssl.close();
            throw new SSLPeerUnverifiedException("certificate does not match host " + target);
        }
        return ssl;
    }
}
