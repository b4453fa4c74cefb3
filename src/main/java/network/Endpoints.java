package network;

import app.events.PhonePeHelper;
import app.events.SdkContext;

import com.valdano.intent.sdk.api.models.PhonePeEnvironment;

import java.util.EnumMap;
import java.util.Map;

/** The API host each environment talks to, and the URLs built on it. */
public final class Endpoints {
    /**
     * Public and mutable. An environment with no entry falls back to production in buildUrl.
     */
    public static final Map<PhonePeEnvironment, ServerEnvironment> hosts = new EnumMap<>(PhonePeEnvironment.class);

    static {
        // The same mapping as the config sync: test setups have their own hosts, RELEASE production.
        hosts.put(PhonePeEnvironment.SANDBOX, ServerEnvironment.SIMULATOR_UAT);
        hosts.put(PhonePeEnvironment.STAGE, ServerEnvironment.API_STAGE);
        hosts.put(PhonePeEnvironment.STAGE_SIMULATOR, ServerEnvironment.SIMULATOR_STAGE);
        hosts.put(PhonePeEnvironment.RELEASE, ServerEnvironment.API_PRODUCTION);
    }

    private Endpoints() {
    }

    /** Base URL of the context's environment, then the service prefix, then the path. */
    public static String buildUrl(SdkContext context, String prefix, String path) {
        ServerEnvironment host = hosts.get(PhonePeHelper.getEnvironment(context));
        // No separators are added, so prefix and path carry their own slashes. Example: base +
        // "/v1" + "/pay".
        return (host != null ? host : ServerEnvironment.API_PRODUCTION).getBaseUrl() + prefix + path;
    }
}
