/*
 * UPI intent payment mode naming the app to hand the payment to; its JSON is the base type entry,
 * UPI_INTENT, plus targetApp.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpiIntentPaymentMode extends PaymentMode {
    public static final UpiIntentPaymentMode.Companion Companion = new UpiIntentPaymentMode.Companion(null);
    public final String targetApp;

    public UpiIntentPaymentMode(String targetApp) {
        super(BelreBexPaymentModeType.UPI_INTENT, null);
        this.targetApp = targetApp;
    }

    /**
     * A null targetApp leaves the key out, since org.json removes names put with null.
     */
    @Override
    public JSONObject getJsonRepresentation() throws JSONException {
        JSONObject json = super.getJsonRepresentation();
        json.put("targetApp", this.targetApp);
        return json;
    }

    public final String getTargetApp() {
        return this.targetApp;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
