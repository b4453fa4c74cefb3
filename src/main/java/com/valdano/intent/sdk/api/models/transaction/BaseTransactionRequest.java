/*
 * Base request holding an order id and a token. toString shows only the order id, read through
 * getOrderId so that an override in a subclass is used; the token is never printed.
 */
package com.valdano.intent.sdk.api.models.transaction;

public abstract class BaseTransactionRequest {
    public final String orderId;
    public final String token;

    public BaseTransactionRequest(String orderId, String token) {
        this.orderId = orderId;
        this.token = token;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getToken() {
        return this.token;
    }

    @Override
    public String toString() {
        return "orderId = " + this.getOrderId();
    }
}
