/*
 * Holds the order id, token and optional target app package of a primitive transaction.
 * PrimitiveTransaction reads these values to pick the payment mode and to build the payment
 * screen's intent.
 */
package com.valdano.intent.sdk.api.models.transaction.primitive;

/** A transaction the merchant has already set up server-side, optionally pinned to one UPI app. */
public final class TransactionRequest {
    private final String orderId;
    private final String token;
    /**
     * Null or empty means no app, and PrimitiveTransaction then uses the pay page.
     */
    private final String targetAppPackageName;

    public TransactionRequest(String orderId, String token, String targetAppPackageName) {
        this.orderId = orderId;
        this.token = token;
        this.targetAppPackageName = targetAppPackageName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getTargetAppPackageName() {
        return targetAppPackageName;
    }

    @Override
    public String toString() {
        // The token is left out of this string, which PrimitiveTransaction passes to the
        // transaction-start log.
        return "orderId = " + orderId + " | targetAppPackageName = " + targetAppPackageName;
    }
}
