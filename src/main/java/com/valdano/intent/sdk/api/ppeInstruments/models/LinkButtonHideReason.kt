package com.valdano.intent.sdk.api.ppeInstruments.models

import com.valdano.intent.sdk.api.MerchantAPI

/** Why the merchant is told to hide the link button. */
@MerchantAPI
enum class LinkButtonHideReason {
    /**
     * Part of the merchant API; renaming a constant breaks merchant code.
     */
    CONSENT_GRANTED,
    INVALID_CONSENT_URL,
    PPE_APP_NOT_FOUND_TO_HANDLE_INTENT,
    CONSENT_LIMIT_BREACHED
}
