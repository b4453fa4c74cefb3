package belrebex

import app.card.NewCardValidationJob
import app.result.FailureResult
import app.result.ValidationError
import app.ui.ValueHolder
import app.ui.ViewModelCallback
import com.valdano.intent.sdk.ui.belreBex.BelreBexActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.NetworkResponse
import org.json.JSONObject

/**
 * Card payment on the payment screen: the card in the request is checked here before the pay call
 * and, when the encryption-key API gives a key, sent encrypted with it. A card that came already
 * encrypted cannot be checked and is paid as it is; a saved response is replayed.
 */
internal fun BelreBexPaymentViewModel.startCardPayment(screen: BelreBexActivity, savedResponse: String?, showLoader: Boolean) {
    // Only a cardDetails object that has a cardNumber counts as plain. Unparseable JSON or a
    // missing object gives false.
    val plainCard = runCatching { JSONObject(request.paymentMode).getJSONObject("cardDetails").has("cardNumber") }
        .getOrDefault(false)
    // Encrypted cards and replays of a saved response skip both the key call and the local check.
    if (!plainCard || !savedResponse.isNullOrBlank()) {
        startPaymentFlow(savedResponse, showLoader)
        return
    }
    // The loader shows before the key call. In this function only the failure path below turns it
    // off.
    loadingData.value = showLoader
    coroutineScope.launch {
        // No key (call failed, or an answer without publicKey) leaves the card unencrypted.
        val key = withContext(Dispatchers.IO) { runCatching { internalEncryptionBusinessLogic() as NetworkResponse? }.getOrNull() }
            ?.takeIf { it.success }?.body?.let { runCatching { JSONObject(it) }.getOrNull() }?.takeIf { it.has("publicKey") }
        try {
            val mode = BelreBexPaymentViewModel.parseNewCardPaymentMode(
                request.paymentMode, key?.optLong("encryptionKeyId"), key?.optString("publicKey")
            )
            // Fails here, not after the check, when the key cannot encrypt.
            mode.jsonRepresentation
            withContext(Dispatchers.IO) {
                // On this path savedResponse is null or blank, and the holder carries it to the
                // callback.
                NewCardValidationJob(mode, context, false, ViewModelCallback(screen, ValueHolder(savedResponse), mode)).run()
            }
        } catch (e: Exception) {
            // Any failure to parse, encrypt or check ends here. The exception message becomes the
            // reason and may be null.
            loadingData.value = false
            validationState.value = FailureResult(ValidationError(e.message))
        }
    }
}
