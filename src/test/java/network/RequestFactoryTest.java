/*
 * Checks the SDK's HTTP requests against a local test server and its transport checks. One test
 * sends a request and checks that the merchant token, SDK headers and feature headers arrive, that
 * an SDK header wins over a feature header of the same name, and that the sandbox URL falls back
 * to the preprod host when no base URL property is set. The other test checks which host names the
 * verifier accepts and that the socket factory enables only TLS 1.2. The test server is stopped
 * after each test.
 */
package network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import app.events.SdkContext;

import com.valdano.intent.sdk.api.PhonePeKt;
import com.valdano.intent.sdk.api.models.PhonePeEnvironment;

import common.SdkUtils;

import factory.ClientFactory;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SdkRig;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RequestFactoryTest {
    @After
    public void tearDown() {
        // Stopping the shared server after each test means the next test's request list starts
        // empty.
        SdkServer.stop();
    }

    @Test
    public void requestCarriesSdkAndFeatureHeaders() throws Exception {
        // Starts the local server and returns an SDK context for the sandbox environment.
        SdkContext context = SdkRig.start(PhonePeEnvironment.SANDBOX);
        Map<String, String> feature = new HashMap<>();
        feature.put("X-TEST", "1");
        feature.put("X-SOURCE", "merchant");
        // The feature headers are set globally, and X-SOURCE here is later sent as sdk, so the
        // SDK's own value replaces the merchant's.
        PhonePeKt.setHeaders(feature);
        SdkServer.setEncryptionKey("{\"publicKey\":\"k1\"}");
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer t");
        String url = Endpoints.buildUrl(context, "/apis/b2b-pg", "/payments/v2/sdk/encryption-key");

        // SdkRig.run supplies the continuation for the suspend request and returns its result.
        NetworkResponse response = SdkRig.run(c -> SdkUtils.request(5, ClientFactory.create(context), url, headers, c));
        assertTrue(response.success);
        assertEquals("{\"publicKey\":\"k1\"}", response.body);
        // Reads the headers of the first request the server recorded.
        Map<String, String> got = SdkServer.requests().get(0).headers;
        assertEquals("Bearer t", got.get("Authorization"));
        assertEquals("1.0", got.get("X-APP-VERSION"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), got.get("X-OS-VERSION"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), got.get("X-MERCHANT-APP-ID"));
        assertEquals(SdkContext.sessionId, got.get("X-SDK-SESSION-ID"));
        assertEquals("1", got.get("X-TEST"));
        assertEquals("sdk", got.get("X-SOURCE"));
        assertEquals("application/json", got.get("Content-Type"));

        // Called with null for its last two arguments, buildRequest throws NullPointerException.
        assertThrows(NullPointerException.class, () -> RequestFactory.buildRequest(url, false, new HashMap<>(), null, null));
        SdkServer.stop();
        // With the base URL property cleared, the sandbox path resolves against the preprod host.
        String before = System.clearProperty("sdk.baseUrl");
        assertEquals("https://api-preprod.valdano.com/apis/b2b-pg/x", Endpoints.buildUrl(context, "/apis/b2b-pg", "/x"));
        System.setProperty("sdk.baseUrl", before);
    }

    @Test
    public void hostCheckAndTls12() throws Exception {
        PhonePeHostnameVerifier verifier = new PhonePeHostnameVerifier();
        // The verifier rejects loopback, the bare domain, and a name that only begins with an API
        // host.
        assertFalse(verifier.verify("127.0.0.1", null));
        assertFalse(verifier.verify("valdano.com", null));
        assertFalse(verifier.verify("api.valdano.com.evil.org", null));
        SSLSocket socket = (SSLSocket) new Tls12SocketFactory().createSocket();
        // A socket from this factory has TLSv1.2 as its only enabled protocol.
        assertArrayEquals(new String[]{"TLSv1.2"}, socket.getEnabledProtocols());
        socket.close();
    }
}
