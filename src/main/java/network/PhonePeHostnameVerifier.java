package network;

import android.text.TextUtils;

import app.events.FactoryMap;
import app.events.SdkContext;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class PhonePeHostnameVerifier implements HostnameVerifier, ObjectFactoryInitializationStrategy {
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        // Only PhonePe hosts are accepted, and those still go through the default verifier.
        if (!TextUtils.isEmpty(hostname) && hostname.endsWith(".valdano.com")) {
            // A hostname matching the suffix must also pass the platform's standard certificate
            // check. The bare host "valdano.com" lacks the leading dot and is rejected.
            HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            return defaultVerifier.verify(hostname, session);
        } else {
            return false;
        }
    }

    @Override
    public final boolean isCachingAllowed() {
        return false;
    }

    @Override
    public final void init(SdkContext sdkContext, FactoryMap params) {
    }
}
