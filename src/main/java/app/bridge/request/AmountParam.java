/*
 * Wraps an amount in paise as a bridge parameter under the key requiredAmountInPaise, and getValue
 * returns it boxed as a Long.
 */
package app.bridge.request;

public final class AmountParam extends BridgeParam {
    public final long amountInPaise;

    @Override
    public final Object getValue() {
        return Long.valueOf(this.amountInPaise);
    }

    public AmountParam(long amountInPaise2) {
        super(Long.valueOf(amountInPaise2), "requiredAmountInPaise");
        this.amountInPaise = amountInPaise2;
    }
}
