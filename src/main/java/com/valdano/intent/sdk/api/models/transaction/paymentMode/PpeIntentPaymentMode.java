/*
 * Payment mode for a saved instrument. It records an instrument type and an optional id and writes
 * them as a one-element savedInstrumentConstraints array next to the base type entry.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PpeIntentPaymentMode extends PaymentMode {
    public static final PpeIntentPaymentMode.Companion Companion = new PpeIntentPaymentMode.Companion(null);
    public final String instrumentType;
    public final String instrumentId;

    public PpeIntentPaymentMode(String instrumentType, String instrumentId) {
        super(BelreBexPaymentModeType.PPE_INTENT, null);
        this.instrumentType = instrumentType;
        this.instrumentId = instrumentId;
    }

    /**
     * Example: instrumentType ACCOUNT with a null id gives {type: PPE_INTENT,
     * savedInstrumentConstraints: [{type: ACCOUNT}]}. The inner type is the instrument's type, not
     * the mode's.
     */
    @Override
    public JSONObject getJsonRepresentation() throws JSONException {
        JSONObject jsonRepresentation = super.getJsonRepresentation();
        String instrumentType = this.instrumentType;
        String instrumentId = this.instrumentId;
        JSONArray constraints = new JSONArray();
        JSONObject constraint = new JSONObject();
        constraint.put("type", instrumentType);
        // A null id is left out instead of being written as JSON null.
        if (instrumentId != null) {
            constraint.put("id", instrumentId);
        }

        constraints.put(constraint);
        jsonRepresentation.put("savedInstrumentConstraints", constraints);
        return jsonRepresentation;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
