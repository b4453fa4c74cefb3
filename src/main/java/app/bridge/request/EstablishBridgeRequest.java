/*
 * A request with no parameters, built with the type name establishBridge, which
 * SdkServiceConnection.onServiceConnected checks so that it launches no call.
 */
package app.bridge.request;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class EstablishBridgeRequest extends SdkRequest {
    public static final EstablishBridgeRequest ESTABLISH_BRIDGE = new EstablishBridgeRequest("establishBridge");

    @Override
    public final List getParams() {
        return CollectionsKt.emptyList();
    }

    public EstablishBridgeRequest(String type) {
        super(type);
    }
}
