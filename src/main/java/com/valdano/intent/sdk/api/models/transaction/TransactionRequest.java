/*
 * Transaction request that adds a PaymentMode to the order id and token. It keeps its own copies
 * of both values, and its getters return those copies.
 */
package com.valdano.intent.sdk.api.models.transaction;

import com.valdano.intent.sdk.api.models.transaction.paymentMode.PaymentMode;

public final class TransactionRequest extends BaseTransactionRequest {
    public final String orderId;
    public final PaymentMode paymentMode;
    public final String token;

    public TransactionRequest(String orderId, String token, PaymentMode paymentMode) {
        super(orderId, token);
        this.orderId = orderId;
        this.token = token;
        this.paymentMode = paymentMode;
    }

    @Override
    public String getOrderId() {
        return this.orderId;
    }

    public final PaymentMode getPaymentMode() {
        return this.paymentMode;
    }

    @Override
    public String getToken() {
        return this.token;
    }

    /**
     * Example: a UPI_INTENT mode and order 42 give "paymentMode = UPI_INTENT | orderId = 42". A
     * null paymentMode throws NullPointerException here.
     */
    @Override
    public String toString() {
        return "paymentMode = " + this.paymentMode.getType() + " | " + super.toString();
    }
}
