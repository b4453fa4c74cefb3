/*
 * Net banking payment mode carrying the chosen bank's id. Its JSON is the base type entry,
 * NET_BANKING, plus bankId. The nested Companion holds nothing and exists only as a static
 * instance.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetBankingPaymentMode extends PaymentMode {
    public static final NetBankingPaymentMode.Companion Companion = new NetBankingPaymentMode.Companion(null);
    public final String bankId;

    public NetBankingPaymentMode(String bankId) {
        super(BelreBexPaymentModeType.NET_BANKING, null);
        this.bankId = bankId;
    }

    public final String getBankId() {
        return this.bankId;
    }

    /**
     * Example: bankId "B1" gives {type: NET_BANKING, bankId: "B1"}; a null bankId leaves the key
     * out, because org.json drops names put with null.
     */
    @Override
    public JSONObject getJsonRepresentation() throws JSONException {
        JSONObject jsonRepresentation = super.getJsonRepresentation();
        jsonRepresentation.put("bankId", this.bankId);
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
