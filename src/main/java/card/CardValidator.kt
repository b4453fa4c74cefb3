package card

import app.card.NewCardValidationJob
import app.events.SdkContext
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode

/** Runs the card check; isViewModelFlow picks where the result goes (see NewCardValidationJob). */
object CardValidator {
    /**
     * This suspends until NewCardValidationJob.run returns and passes its result through.
     */
    suspend fun validate(
        paymentMode: NewCardPaymentMode,
        objectFactory: SdkContext,
        isViewModelFlow: Boolean,
        callback: CardValidationCallback
    ) = NewCardValidationJob(paymentMode, objectFactory, isViewModelFlow, callback).run()
}
