package com.valdano.intent.sdk.api;

/** How a transaction checks out, as logged when it starts. */
public enum CheckoutType {
    STANDARD,
    UPI_INTENT,
    ONE_CLICK,
    PPE
}
