/*
 * Validates a new card's details and reports the outcome in two ways: it records an analytics
 * event through the context's EventBatchingStrategy, then delivers the result either to the
 * screen's view model or to the callback on the main dispatcher. If any field is empty, validation
 * fails without calling the validator. Otherwise SdkApiService.cardValidator decides. On failure,
 * the reason is read from the shared SdkApiService.validationErrorReason field.
 */
package app.card

import app.events.EventBatchingStrategy
import app.events.PhonePeHelper
import app.events.SdkContext
import logging.SdkLogger as Logger
import app.network.SdkApiService
import app.result.FailureResult
import app.result.ValidationError
import app.ui.ViewModelCallback
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import card.CardValidationCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * isViewModelFlow picks the delivery path; when it is false, callback must be a ViewModelCallback
 * or the cast in run throws ClassCastException.
 */
class NewCardValidationJob(
    private val paymentMode: NewCardPaymentMode,
    private val objectFactory: SdkContext,
    private val isViewModelFlow: Boolean,
    private val callback: CardValidationCallback
) {
    suspend fun run() {
        Logger.log("NewCardAdditionValidation", "Validating card details", null)
        var isValidationSuccessful: Boolean = false
        // Any one empty field, such as a blank CVV with everything else filled in, fails at once
        // and sets the shared reason string that the failure branch reads below.
        if (paymentMode.cardNumber.isEmpty() || paymentMode.cvv.isEmpty() || paymentMode.expiryMonth.isEmpty() || paymentMode.expiryYear.isEmpty() || paymentMode.cardHolderName.isEmpty()
        ) {
            SdkApiService.validationErrorReason = "Card details are empty. Please enter valid card details!"
            isValidationSuccessful = false
        } else {
            // When this returns false, the failure branch reports whatever
            // SdkApiService.validationErrorReason holds at that point, so the reason comes from
            // that shared field rather than from the return value.
            isValidationSuccessful = SdkApiService.cardValidator.validateCard(paymentMode, objectFactory)
        }
        if (isValidationSuccessful) {
            Logger.log("NewCardAdditionValidation", "Card validation successful", null)
            val payload = hashMapOf<String, Any?>("isCardValidationSuccess" to true)
            // Any exception while looking up the strategy or saving the event is swallowed, so
            // recording the event cannot stop the result from being delivered.
            try {
                val eventCreationManager =
                    PhonePeHelper.requireSdkContext().get(EventBatchingStrategy::class.java) as EventBatchingStrategy
                val event = eventCreationManager.createEvent("VALIDATE_CARD_INFO_SDK_FINAL_RESPONSE_SENT")
                // Each entry is put value first and key second, the same order createEvent uses
                // with putString.
                payload.forEach { field ->
                    event.put(field.value, field.key)
                }
                eventCreationManager.saveEvent(event)
            } catch (e: Exception) {
            }
            if (!isViewModelFlow) {
                (callback as ViewModelCallback).screen.belreBexBaseViewModel.onCardValidated(callback.valueHolder.value as String?, callback.details)
            } else {
                // The callback is switched to the main dispatcher because run is a suspend
                // function whose caller may be on a background dispatcher.
                withContext(Dispatchers.Main) {
                    callback.onSuccess()
                }
            }
        } else {
            val errorReason = SdkApiService.validationErrorReason
            val payload = hashMapOf<String, Any?>("isCardValidationSuccess" to false, "cardValidationStatusReason" to errorReason)
            try {
                val eventCreationManager =
                    PhonePeHelper.requireSdkContext().get(EventBatchingStrategy::class.java) as EventBatchingStrategy
                val event = eventCreationManager.createEvent("VALIDATE_CARD_INFO_SDK_FINAL_RESPONSE_SENT")
                payload.forEach { field ->
                    event.put(field.value, field.key)
                }
                eventCreationManager.saveEvent(event)
            } catch (e: Exception) {
            }
            // The failure goes to the view model's validationState as a FailureResult wrapping the
            // same reason that was put in the event.
            if (!isViewModelFlow) {
                (callback as ViewModelCallback).screen.belreBexBaseViewModel.validationState.post(FailureResult(ValidationError(errorReason)))
            } else {
                PhonePeHelper.requireSdkContext()
                withContext(Dispatchers.Main) {
                    callback.onFailure(errorReason)
                }
            }
        }
    }
}
