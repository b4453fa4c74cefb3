/*
 * Wraps a default TLS socket factory and limits every socket it creates to TLS 1.2. The
 * constructor builds the delegate from a fresh SSLContext. Each createSocket overload delegates
 * and then passes the socket to enableTls12, while the cipher suite queries go straight to the
 * delegate.
 */
package network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class Tls12SocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;

    public Tls12SocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null arguments make init use the installed providers' default key managers, trust
        // managers and secure random source.
        sslContext.init(null, null, null);
        this.delegate = sslContext.getSocketFactory();
    }

    /**
     * Enabling only TLSv1.2 turns off every other version, including TLSv1.3 where it is
     * supported; a socket that is not an SSLSocket is returned unchanged.
     */
    public static void enableTls12(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }

    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        Socket socket = this.delegate.createSocket(host, port);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = this.delegate.createSocket(host, port, localHost, localPort);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = this.delegate.createSocket(host, port);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = this.delegate.createSocket(host, port, localHost, localPort);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket socket = this.delegate.createSocket(s, host, port, autoClose);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket() throws IOException {
        // The socket is not yet connected, so the protocol limit is in place before the connect
        // and the handshake.
        Socket socket = this.delegate.createSocket();
        enableTls12(socket);
        return socket;
    }
}
