package checkout;

import app.ui.ValueHolder;

import com.valdano.intent.sdk.ui.belreBex.BelreBexActivity;

import payment.PaymentTask;

/** Starts the payment screen's flow: replays the saved response in payload, or pays afresh. */
public final class StartPaymentTask extends PaymentTask {
    public final BelreBexActivity owner;
    public final ValueHolder<String> payload;
    // Whether the loader shows while the first call runs.
    public final boolean options;

    /**
     * payload is shared with its other holders, so a value they set later is what this task sees.
     */
    public StartPaymentTask(BelreBexActivity owner, ValueHolder<String> payload, boolean options) {
        this.owner = owner;
        this.payload = payload;
        this.options = options;
    }
}
