package app.bridge.request;

import androidx.fragment.app.m_2;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class EstablishBridgeRequest extends m_2 {
    /**
     * Shared instance; its type string is the one the service connection checks to skip starting a
     * call.
     */
    public static final EstablishBridgeRequest ESTABLISH_BRIDGE = new EstablishBridgeRequest("establishBridge");

    @Override
    public final List b() {
        return CollectionsKt.emptyList();
    }

    public EstablishBridgeRequest(String type) {
        super(type);
    }
}
