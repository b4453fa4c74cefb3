package com.valdano.intent.sdk.api;

/** Thrown by SDK calls made before init has stored an SDK context. */
public class PhonePeInitException extends RuntimeException {
    public PhonePeInitException() {
        super("SDK is not initialized, call init first");
    }
}
