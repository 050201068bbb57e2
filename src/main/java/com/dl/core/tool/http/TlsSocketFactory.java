/*
 * Hands every socket creation to the wrapped factory and then restricts each resulting SSL socket
 * to TLSv1.1 and TLSv1.2. Those versions are supported on the older platforms TlsHelper targets
 * but may not be enabled there by default. Cipher suites pass through unchanged; only protocols
 * are altered.
 */
package com.dl.core.tool.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Replaces the socket's enabled list entirely, which turns off TLSv1 and older.
     * setEnabledProtocols throws IllegalArgumentException if the platform lacks either name.
     */
    private static final String[] protocols = {
            "TLSv1.1",
            "TLSv1.2"
    };

    final SSLSocketFactory delegate;

    public TlsSocketFactory(final SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose) throws IOException {
        Socket result = delegate.createSocket(s, host, port, autoClose);
        enableProtocols(result);
        return result;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Sockets that are not SSLSocket are returned untouched.
     */
    private Socket enableProtocols(final Socket s) {
        if (s instanceof SSLSocket)
            ((SSLSocket) s).setEnabledProtocols(protocols);
        return s;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket result = delegate.createSocket(host, port);
        enableProtocols(result);
        return result;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        Socket result = delegate.createSocket(host, port, localHost, localPort);
        enableProtocols(result);
        return result;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket result = delegate.createSocket(host, port);
        enableProtocols(result);
        return result;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket result = delegate.createSocket(address, port, localAddress, localPort);
        enableProtocols(result);
        return result;
    }

}
