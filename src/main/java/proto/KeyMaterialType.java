package proto;

/** The key proto's key material type; ordinals are the proto enum numbers. */
public enum KeyMaterialType {
    /**
     * Keep this order: each constant's ordinal is its number on the wire.
     */
    UNKNOWN_KEYMATERIAL, SYMMETRIC, ASYMMETRIC_PRIVATE, ASYMMETRIC_PUBLIC, REMOTE
}
