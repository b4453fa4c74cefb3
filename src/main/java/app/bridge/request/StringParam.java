/*
 * A text bridge parameter whose key is picked from kind at construction: 1 is merchantAppId, 2
 * merchantAppVersion, 3 merchantId, 4 sdkFlowId, 5 subEntityId, and any other kind
 * hashedPhoneNumber. Every branch of getValue returns the text unchanged, so kind only affects the
 * key.
 */
package app.bridge.request;

public final class StringParam extends BridgeParam {
    public final int kind;

    public final String text;

    @Override
    public final Object getValue() {
        switch (this.kind) {
            case 0: {
                return this.text;
            }
            case 1: {
                return this.text;
            }
            case 2: {
                return this.text;
            }
            case 3: {
                return this.text;
            }
            case 4: {
                return this.text;
            }
            default: {
                return this.text;
            }
        }
    }

    /**
     * For example, new StringParam(id, 5) gets key subEntityId because getClass() never returns
     * null. Kinds 0 and 7 both fall through to hashedPhoneNumber, and a null text is rejected only
     * for kind 5.
     */
    public StringParam(String text2, int kind2) {
        // for kind 5, getClass() serves as a null check on the text
        super(text2, kind2 == 1 ? "merchantAppId" : kind2 == 2 ? "merchantAppVersion" : kind2 == 3 ? "merchantId" : kind2 == 4 ? "sdkFlowId" : kind2 == 5 ? text2.getClass() == null ? "hashedPhoneNumber" : "subEntityId" : "hashedPhoneNumber");
        this.kind = kind2;
        this.text = text2;
    }
}
