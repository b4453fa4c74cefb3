package com.valdano.intent.sdk.api.models.transaction.paymentMode;

/** Who a UPI collect request goes to: a phone number or a VPA; the name is sent as "type". */
public enum UpiCollectDetailsType {
    /**
     * Renaming a constant changes the "type" value sent with collect requests.
     */
    PHONE_NUMBER,
    VPA
}
