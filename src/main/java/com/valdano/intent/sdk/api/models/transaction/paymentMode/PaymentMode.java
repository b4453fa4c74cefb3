/*
 * Base for the payment modes: it stores the mode type and writes it as the type entry of a
 * JSONObject. Each subclass shown here extends that object with its own fields in
 * getJsonRepresentation. The marker constructor only forwards to the one-argument one.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PaymentMode {
    public static final Companion Companion;

    public static final String TYPE = "type";
    public final BelreBexPaymentModeType type;

    static {
        Companion = new PaymentMode.Companion(null);
    }

    public PaymentMode(BelreBexPaymentModeType type) {
        this.type = type;
    }

    /**
     * Writes the enum constant's name, so a null type fails here with NullPointerException.
     */
    public JSONObject getJsonRepresentation() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("type", this.type.name());
        return result;
    }

    public final BelreBexPaymentModeType getType() {
        return this.type;
    }

    public PaymentMode(BelreBexPaymentModeType type, DefaultConstructorMarker marker) {
        this(type);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
