/*
 * Describes who a UPI collect request is sent to, either a phone number or a VPA, as nested
 * subclasses of one abstract base. Each subclass passes its UpiCollectDetailsType up. Its
 * getJsonRepresentation first takes the base object holding that type name, then adds its own
 * single field. UpiCollectPaymentMode embeds the result under details.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpiCollectDetails {
    public static final Companion Companion = new Companion(null);
    public final UpiCollectDetailsType type;

    public UpiCollectDetails(UpiCollectDetailsType type) {
        this.type = type;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Target identified by a phone number; its type is always PHONE_NUMBER.
     */
    public static final class Phone extends UpiCollectDetails {
        public static final Companion Companion = new UpiCollectDetails.Phone.Companion(null);
        public final String phoneNumber;

        public Phone(String phoneNumber) {
            super(UpiCollectDetailsType.PHONE_NUMBER, null);
            this.phoneNumber = phoneNumber;
        }

        /**
         * Example: Phone("123") gives {type: PHONE_NUMBER, phoneNumber: "123"}.
         */
        @Override
        public JSONObject getJsonRepresentation() throws JSONException {
            JSONObject jsonRepresentation = super.getJsonRepresentation();
            jsonRepresentation.put("phoneNumber", this.phoneNumber);
            return jsonRepresentation;
        }

        public final String getPhoneNumber() {
            return this.phoneNumber;
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }
    }

    /**
     * Target identified by a VPA string; its type is always VPA.
     */
    public static final class VPA extends UpiCollectDetails {
        public static final Companion Companion = new UpiCollectDetails.VPA.Companion(null);
        public final String vpa;

        public VPA(String vpa) {
            super(UpiCollectDetailsType.VPA, null);
            this.vpa = vpa;
        }

        /**
         * Example: VPA("x") gives {type: VPA, vpa: "x"}; a null vpa leaves the key out.
         */
        @Override
        public JSONObject getJsonRepresentation() throws JSONException {
            JSONObject jsonRepresentation = super.getJsonRepresentation();
            jsonRepresentation.put("vpa", this.vpa);
            return jsonRepresentation;
        }

        public final String getVpa() {
            return this.vpa;
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }
    }

    /**
     * Shared first step for both subclasses; a null type throws NullPointerException at name().
     */
    public JSONObject getJsonRepresentation() throws JSONException {
        JSONObject jsonRepresentation = new JSONObject();
        jsonRepresentation.put("type", this.type.name());
        return jsonRepresentation;
    }

    public final UpiCollectDetailsType getType() {
        return this.type;
    }

    /**
     * Forwarding constructor used by both subclasses, which pass null for the marker.
     */
    public UpiCollectDetails(UpiCollectDetailsType type, DefaultConstructorMarker marker) {
        this(type);
    }
}
