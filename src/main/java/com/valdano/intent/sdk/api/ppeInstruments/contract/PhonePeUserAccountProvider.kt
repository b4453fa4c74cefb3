package com.valdano.intent.sdk.api.ppeInstruments.contract

import com.valdano.intent.sdk.api.MerchantAPI
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason

/**
 * A contract interface that defines the communication flow between the SDK and the user
 * application (merchant app) to manage the user's payment instruments.
 * 
 * To use this interface, implement it in your application to receive callbacks for showing or hiding the PhonePe
 * link button and for receiving the user's saved instruments.
 */
@MerchantAPI
interface PhonePeUserAccountProvider {

    /**
     * Called by the SDK when the user has given consent to link their PhonePe account.
     */
    fun onConsentGiven() {
        // no-op
    }

    /**
     * Called by the SDK when the user declines to give consent to link their PhonePe account.
     */
    fun onConsentNotGiven()

    /**
     * Called by the SDK when the user leaves the consent screen without answering; by default this
     * is reported as consent not given.
     */
    fun onConsentCancelled() {
        onConsentNotGiven()
    }

    /**
     * Called by the SDK, off the main thread, as soon as a fetch of the saved instruments starts.
     */
    fun onInstrumentsRequested() {
        // no-op
    }

    /**
     * Called by the SDK to show the PhonePe Link Button.
     */
    fun showLinkButton()

    /**
     * Called by the SDK to hide the PhonePe Link Button.
     *
     * @param reason The specific reason why the button should be hidden.
     * @see LinkButtonHideReason
     */
    fun hideLinkButton(reason: LinkButtonHideReason)

    /**
     * Called by the SDK to provide the status of the fetch operation for the user's saved instruments.
     *
     * @param result The outcome of the attempt to fetch instruments (Success, Failure, etc.).
     * @param listOfInstruments The list of saved PhonePe instruments if successfully fetched; otherwise `null`.
     * @param message An optional message related to the operation, represents state of the fetch operation.
     */
    fun onInstrumentsReady(
        result: InstrumentsResultCode,
        listOfInstruments: List<Instrument>? = null,
        message: String? = null
    )
}
