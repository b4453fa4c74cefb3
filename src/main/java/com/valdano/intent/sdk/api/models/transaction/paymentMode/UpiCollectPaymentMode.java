/*
 * UPI collect payment mode: it wraps a UpiCollectDetails target and an optional message, and nests
 * the target's own JSON inside its request body.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpiCollectPaymentMode extends PaymentMode {
    public static final UpiCollectPaymentMode.Companion Companion = new UpiCollectPaymentMode.Companion(null);
    public final UpiCollectDetails details;
    public final String message;

    public UpiCollectPaymentMode(UpiCollectDetails details, String message) {
        super(BelreBexPaymentModeType.UPI_COLLECT, null);
        this.details = details;
        this.message = message;
    }

    public final UpiCollectDetails getDetails() {
        return this.details;
    }

    /**
     * Example: details VPA("x") with message "hi" gives {type: UPI_COLLECT, details: {type: VPA,
     * vpa: "x"}, message: "hi"}. A null details throws NullPointerException.
     */
    @Override
    public JSONObject getJsonRepresentation() throws JSONException {
        JSONObject jsonRepresentation = super.getJsonRepresentation();
        jsonRepresentation.put("details", this.details.getJsonRepresentation());
        jsonRepresentation.put("message", this.message);
        return jsonRepresentation;
    }

    public final String getMessage() {
        return this.message;
    }

    // Bit 0x2 of mask selects the default (null) message.
    public UpiCollectPaymentMode(UpiCollectDetails details, String message, int mask, DefaultConstructorMarker marker) {
        // Example: mask 2 yields a null message, and the message key is then dropped from the
        // JSON.
        this(details, (mask & 2) != 0 ? null : message);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
