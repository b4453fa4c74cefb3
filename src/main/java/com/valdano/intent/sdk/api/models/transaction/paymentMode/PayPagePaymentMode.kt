package com.valdano.intent.sdk.api.models.transaction.paymentMode

/** The hosted checkout page: the page itself offers every mode, so only the type is sent. */
object PayPagePaymentMode : PaymentMode(BelreBexPaymentModeType.PAY_PAGE)
