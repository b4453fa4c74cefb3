package com.valdano.intent.sdk.api;

/** The merchant's answer to isUPIAccountRegistered: whether to show the payment app. */
public interface ShowPhonePeCallback {
    void onResponse(boolean show);
}
