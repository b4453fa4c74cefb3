/*
 * Base for bridge parameters: a key and value fixed at construction, plus a getValue each subclass
 * defines.
 */
package app.bridge.request;

public abstract class BridgeParam {
    public final String key;

    public final Object value;

    public BridgeParam(Object value2, String key2) {
        this.key = key2;
        this.value = value2;
    }

    public abstract Object getValue();
}
