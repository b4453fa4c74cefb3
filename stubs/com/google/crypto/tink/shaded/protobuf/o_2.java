// Stand-in for the shaded protobuf runtime's ExtensionRegistryLite: the key protos have no
// extensions, so only the empty registry exists.
package com.google.crypto.tink.shaded.protobuf;

public final class o_2 {
    private static final o_2 EMPTY = new o_2();

    public static o_2 a() {
        return EMPTY;
    }
}
