package o9;

/** Marks a Java collection type as a Kotlin read-only one. */
public interface KMappedMarker extends kotlin.jvm.internal.markers.KMappedMarker {
}
