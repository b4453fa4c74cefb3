package proto;

/** The key proto's output prefix type; ordinals are the proto enum numbers. */
public enum OutputPrefixType {
    UNKNOWN_PREFIX, TINK, LEGACY, RAW, CRUNCHY
}
