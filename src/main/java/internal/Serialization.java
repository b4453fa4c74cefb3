package internal;

/** A key or parameters in serialized form. */
public interface Serialization {
}
