package pgrequest;

import java.io.Serializable;

/** The pay request handed to the payment screen in its "request" extra. */
public final class BelreBexV2RequestInternal implements Serializable {
    /**
     * Keep it fixed while the fields stay compatible; changing it stops older serialized requests
     * from being read.
     */
    private static final long serialVersionUID = 1L;

    public final String token;
    // The payment mode's JSON text.
    public final String paymentMode;
    // A BelreBexPaymentModeType name.
    public final String paymentModeType;

    public BelreBexV2RequestInternal(String token, String paymentMode, String paymentModeType) {
        this.token = token;
        this.paymentMode = paymentMode;
        this.paymentModeType = paymentModeType;
    }
}
