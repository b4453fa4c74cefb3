/*
 * Hands a card check's outcome to the payment screen's view model. onSuccess passes the held saved
 * response and the checked details to onCardValidated. onFailure wraps the reason in a
 * ValidationError inside a FailureResult and posts it to the validation state.
 */
package app.ui;

import app.result.FailureResult;
import app.result.ValidationError;

import card.CardValidationCallback;

import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode;
import com.valdano.intent.sdk.ui.belreBex.BelreBexActivity;

/** Card-check answer for the payment screen: a pass pays with the card, a failure goes to the screen. */
public final class ViewModelCallback implements CardValidationCallback {
    public final BelreBexActivity screen;
    public final ValueHolder<String> valueHolder;
    public final NewCardPaymentMode details;

    public ViewModelCallback(BelreBexActivity screen, ValueHolder<String> valueHolder, NewCardPaymentMode details) {
        this.screen = screen;
        this.valueHolder = valueHolder;
        this.details = details;
    }

    @Override
    public void onSuccess() {
        // The holder is read only when the check passes, so the value it holds at that moment is
        // what goes through, not the value at construction.
        screen.belreBexBaseViewModel.onCardValidated(valueHolder.value, details);
    }

    @Override
    public void onFailure(String reason) {
        screen.belreBexBaseViewModel.getValidationState().post(new FailureResult(new ValidationError(reason)));
    }
}
