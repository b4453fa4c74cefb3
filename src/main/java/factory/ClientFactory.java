/*
 * Sends one request per execute call and turns every outcome into a NetworkResponse. The request
 * sets the timeouts, caching, method and headers, and a POST writes its body. The status code then
 * chooses which stream becomes the body text. Setup, TLS, I/O and runtime failures all become code
 * -1.
 */
package factory;

import app.events.SdkContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import network.NetworkRequest;
import network.NetworkResponse;
import network.PhonePeHostnameVerifier;
import network.Tls12SocketFactory;

/** The SDK's HTTP client over HttpURLConnection; HTTPS goes through TLS 1.2 and the SDK host check. */
public final class ClientFactory {
    public final SdkContext context;

    private ClientFactory(SdkContext context) {
        this.context = context;
    }

    public static ClientFactory create(SdkContext context) {
        return new ClientFactory(context);
    }

    /** Never throws: a connection failure comes back as an unsuccessful response with code -1. */
    public NetworkResponse execute(NetworkRequest request, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            // A non-HTTP URL fails this cast; the RuntimeException is caught and comes back as
            // code -1.
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            // Only HTTPS gets the TLS 1.2 socket factory and the host check; plain http skips
            // both.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(new Tls12SocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(new PhonePeHostnameVerifier());
            }
            connection.setConnectTimeout(timeoutMs);
            // The same limit applies to the connect and to each read, not to the whole call.
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(request.useCache);
            connection.setRequestMethod(request.isPost ? "POST" : "GET");
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.isPost) {
                // A null body is sent as an empty UTF-8 POST body.
                byte[] body = (request.body == null ? "" : request.body).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Codes below 400 read the normal stream and 400 or higher read the error stream,
            // which may be null, giving a null body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // Only 2xx counts as success; a 304, for example, is read but marked unsuccessful.
            return new NetworkResponse(code, in == null ? null : read(in), code >= 200 && code < 300);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            return new NetworkResponse(-1, String.valueOf(e), false);
        } finally {
            // Disconnect runs on every path, including the failure return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // Reads 8 KB chunks until end of stream and decodes once at the end, so a multibyte
            // character split across chunks stays intact.
            for (int n; (n = stream.read(chunk)) != -1; ) {
                bytes.write(chunk, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
