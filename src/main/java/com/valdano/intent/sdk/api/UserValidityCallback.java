package com.valdano.intent.sdk.api;

/** The merchant's answer to validateUser: a UserValidityStatus name. */
public interface UserValidityCallback {
    void onResponse(String status);
}
