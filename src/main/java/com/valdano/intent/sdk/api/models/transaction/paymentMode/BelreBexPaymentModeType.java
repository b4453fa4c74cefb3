package com.valdano.intent.sdk.api.models.transaction.paymentMode;

/** Payment-mode types; the name is what the pay API and the JSON carry. */
public enum BelreBexPaymentModeType {
    /**
     * Renaming a constant changes what the pay API and the JSON receive.
     */
    PAY_PAGE,
    UPI_INTENT,
    UPI_COLLECT,
    PPE_INTENT,
    CARD,
    NET_BANKING
}
