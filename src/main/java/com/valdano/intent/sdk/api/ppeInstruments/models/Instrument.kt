package com.valdano.intent.sdk.api.ppeInstruments.models

import com.valdano.intent.sdk.api.MerchantAPI

/** One saved payment instrument of the user, as shown by the merchant. */
@MerchantAPI
data class Instrument(
    val type: String,
    val title: String,
    val subTitle: String?,
    val logoUrl: String,
    val isAvailable: Boolean,
    val priority: Int,
    val networkLogoUrl: String?,
    val bankCode: String?,
    val id: String?,
    val metaInfo: Any?,
    val subType: String?
) {
    /** A copy with the availability changed; the instrument itself stays as it is. */
    fun updateAvailability(available: Boolean): Instrument = copy(isAvailable = available)
}
