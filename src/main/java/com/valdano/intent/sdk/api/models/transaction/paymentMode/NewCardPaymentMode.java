/*
 * Holds raw card details for a card payment and turns them into the JSON request body. The
 * eight-argument constructor stores the values, and the mask constructor forwards to it after
 * nulling defaulted arguments. getJsonRepresentation starts from the base type entry and builds a
 * cardDetails object. The number and CVV in it are sent plain or encrypted, depending on
 * publicKey.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode;

import crypto.CardEncryption;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;

import tuples.BridgePair;

public final class NewCardPaymentMode extends PaymentMode {
    public final String cardHolderName;
    public final String cardNumber;
    public final String cvv;
    public final String expiryMonth;
    public final String expiryYear;
    /**
     * Optional; it is written to cardDetails only when non-null.
     */
    public final Long encryptionKeyId;
    public final String merchantUserId;

    /**
     * When non-blank, it switches both the card number and the CVV to their encrypted keys.
     */
    public final String publicKey;

    // Bits 0x40 and 0x80 of mask select the defaults for encryptionKeyId and publicKey.
    public NewCardPaymentMode(String cardNumber, String cardHolderName, String cvv, String expiryMonth, String expiryYear, String merchantUserId, Long encryptionKeyId, String publicKey, int mask, DefaultConstructorMarker marker) {
        // Example: mask 192 sets both bits, so both values become null whatever was passed.
        this(cardNumber, cardHolderName, cvv, expiryMonth, expiryYear, merchantUserId, (Long) ((mask & 64) != 0 ? null : encryptionKeyId), (String) ((mask & 128) != 0 ? null : publicKey));
    }

    public NewCardPaymentMode(String cardNumber, String cardHolderName, String cvv, String expiryMonth, String expiryYear, String merchantUserId, Long encryptionKeyId, String publicKey) {
        super(BelreBexPaymentModeType.CARD, null);
        this.cardNumber = cardNumber;
        this.cardHolderName = cardHolderName;
        this.cvv = cvv;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.merchantUserId = merchantUserId;
        this.encryptionKeyId = encryptionKeyId;
        this.publicKey = publicKey;
    }

    public final String getCardHolderName() {
        return this.cardHolderName;
    }

    public final String getCardNumber() {
        return this.cardNumber;
    }

    public final String getCvv() {
        return this.cvv;
    }

    public final String getExpiryMonth() {
        return this.expiryMonth;
    }

    public final String getExpiryYear() {
        return this.expiryYear;
    }

    /**
     * Result shape: type and authMode 3DS, then cardDetails holding the number, the CVV, an
     * optional key id, the holder name and a nested month/year expiry, and finally merchantUserId.
     */
    @Override
    public JSONObject getJsonRepresentation() throws JSONException {
        JSONObject jsonRepresentation = super.getJsonRepresentation();
        jsonRepresentation.put("authMode", "3DS");
        JSONObject cardDetails = new JSONObject();
        // The null check runs first, so isBlank never receives null. A blank key such as three
        // spaces counts as absent and gives the plain cardNumber key; any other key sends
        // CardEncryption.encrypt(cardNumber, publicKey) under encryptedCardNumber.
        BridgePair pairCardNumber = this.publicKey == null || StringsKt.isBlank(this.publicKey) ? new BridgePair("cardNumber", this.cardNumber) : new BridgePair("encryptedCardNumber", CardEncryption.encrypt(this.cardNumber, this.publicKey));
        cardDetails.put((String) pairCardNumber.key, pairCardNumber.value);

        // Same test and same key as for the number, so the number and CVV are either both plain or
        // both encrypted.
        BridgePair pairCvv = this.publicKey == null || StringsKt.isBlank(this.publicKey) ? new BridgePair("cvv", this.cvv) : new BridgePair("encryptedCvv", CardEncryption.encrypt(this.cvv, this.publicKey));
        cardDetails.put((String) pairCvv.key, pairCvv.value);
        
        // Stored as a JSON number through longValue.
        if (this.encryptionKeyId != null) {
            cardDetails.put("encryptionKeyId", this.encryptionKeyId.longValue());
        }
        
        cardDetails.put("cardHolderName", this.cardHolderName);
        JSONObject expiry = new JSONObject();
        expiry.put("month", this.expiryMonth);
        expiry.put("year", this.expiryYear);
        cardDetails.put("expiry", expiry);
        jsonRepresentation.put("cardDetails", cardDetails);
        // org.json drops a name put with a null value, so a null merchantUserId leaves the key
        // out.
        jsonRepresentation.put("merchantUserId", this.merchantUserId);
        return jsonRepresentation;
    }

    public final String getMerchantUserId() {
        return this.merchantUserId;
    }
}
