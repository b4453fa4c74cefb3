package com.valdano.intent.sdk.api.models;

/** The host the merchant integrates from. */
public enum SDKType {
    /**
     * The only constant, so every SDKType value is NATIVE.
     */
    NATIVE
}
