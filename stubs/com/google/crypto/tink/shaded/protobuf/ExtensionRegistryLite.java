// Stand-in for the shaded protobuf runtime's ExtensionRegistryLite: the key protos have no
// extensions, so only the empty registry exists.
package com.google.crypto.tink.shaded.protobuf;

public final class ExtensionRegistryLite {
    private static final ExtensionRegistryLite EMPTY = new ExtensionRegistryLite();

    public static ExtensionRegistryLite getEmptyRegistry() {
        return EMPTY;
    }
}
