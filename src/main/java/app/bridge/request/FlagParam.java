/*
 * A keyed bridge parameter whose getValue depends only on kind. Kinds 0 and 1 return Boolean.TRUE,
 * and any other kind returns the string 5.2.0, whatever value was passed in.
 */
package app.bridge.request;

public final class FlagParam extends BridgeParam {
    public final int kind;

    @Override
    public final Object getValue() {
        switch (this.kind) {
            case 0: {
                return Boolean.TRUE;
            }
            case 1: {
                return Boolean.TRUE;
            }
            default: {
                return "5.2.0";
            }
        }
    }

    public FlagParam(int kind2, Object value, String key) {
        super(value, key);
        this.kind = kind2;
    }
}
