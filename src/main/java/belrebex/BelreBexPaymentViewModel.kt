/*
 * The concrete payment view model owns the pay request read from the bundle, a main-thread
 * coroutine scope for the pay flow, and the RedirectState that processApiResponse attaches to
 * Redirect events. Construction throws NullPointerException when the bundle or its "request" entry
 * is missing. The scope's Job is cancelled in onCleared.
 */
package belrebex

import android.os.Bundle

import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode

import app.events.SdkContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import org.json.JSONObject

import pgrequest.BelreBexV2RequestInternal

import redirect.RedirectState

internal class BelreBexPaymentViewModel(context: SdkContext, bundle: Bundle?) :
    BaseBelreBexViewModel(context, bundle) {
    /**
     * Parent of every coroutine launched on coroutineScope, so cancelling it stops in-flight pay
     * calls and card restarts.
     */
    val paymentFlow = Job()
    val coroutineScope = CoroutineScope(Dispatchers.Main + paymentFlow)
    /**
     * A var because onCardValidated swaps in a request carrying the card's payment mode.
     */
    var request: BelreBexV2RequestInternal = (bundle?.getSerializable("request")
        ?: throw NullPointerException(
            "null cannot be cast to non-null type com.valdano.intent.sdk.ui.belreBex.models.enums.BelreBexV2RequestInternal",
        )) as BelreBexV2RequestInternal
    val redirectState = RedirectState()

    override fun onCleared() {
        paymentFlow.cancel(null)
    }

    internal companion object {
        /**
         * Missing leaf fields become empty strings. A missing or malformed "cardDetails" or
         * "expiry" object makes JSONObject throw JSONException. The key id and public key (null for
         * none) are what the card is encrypted with.
         */
        fun parseNewCardPaymentMode(
            paymentModeConfigAsJson: String,
            encryptionKeyId: Long?,
            publicKey: String?,
        ): NewCardPaymentMode {
            // For {"cardDetails":{"cardNumber":"4111","expiry":{"month":"01"}}}, year, cvv, holder
            // name and merchantUserId come out as "".
            val card = JSONObject(paymentModeConfigAsJson)
            val cardDetails = JSONObject(card.optString("cardDetails"))
            val holderName = cardDetails.optString("cardHolderName")
            val cardNumber = cardDetails.optString("cardNumber")
            val expiry = JSONObject(cardDetails.optString("expiry"))
            val month = expiry.optString("month")
            val year = expiry.optString("year")
            val cvv = cardDetails.optString("cvv")
            val merchantUserId = card.optString("merchantUserId")
            return NewCardPaymentMode(
                cardNumber,
                holderName,
                cvv,
                month,
                year,
                merchantUserId,
                encryptionKeyId,
                publicKey,
            )
        }
    }
}
