package serialization;

/** Registry key: the serialization class and the object identifier (the key type URL). */
public record DecoderIndex(Class<?> serializationClass, Object identifier) {
}
