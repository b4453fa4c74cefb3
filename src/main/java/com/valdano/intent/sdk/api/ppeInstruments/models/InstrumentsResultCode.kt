/*
 * Result codes for a saved-instruments request: SUCCESS, or the reason the instruments could not
 * be delivered.
 */
package com.valdano.intent.sdk.api.ppeInstruments.models

import com.valdano.intent.sdk.api.MerchantAPI

/** Outcome of a saved-instruments request, handed to PhonePeUserAccountProvider.onInstrumentsReady. */
@MerchantAPI
enum class InstrumentsResultCode {
    SUCCESS,
    SDK_INIT_NOT_CALLED,
    INVALID_TOKEN,
    APP_NOT_INSTALLED,
    FEATURE_NOT_ENABLED,
    NETWORK_UNAVAILABLE,
    OLD_APP,
    INVALID_API_RESPONSE,
    API_TIME_OUT,
    APP_COMM_FAILED,
    DUPLICATE_INTENT_LAUNCH
}
