/*
 * Wraps a key template as serialized parameters. create is the only way to build one.
 */
package internal;

import proto.KeyTemplate;

/** Parameters serialized as a key template. */
public final class ProtoParametersSerialization implements Serialization {
    public final KeyTemplate keyTemplate;

    private ProtoParametersSerialization(KeyTemplate keyTemplate) {
        this.keyTemplate = keyTemplate;
    }

    /**
     * The template is stored unchecked, and null is accepted.
     */
    public static ProtoParametersSerialization create(KeyTemplate keyTemplate) {
        return new ProtoParametersSerialization(keyTemplate);
    }
}
