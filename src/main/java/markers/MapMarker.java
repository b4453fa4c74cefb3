package markers;

/** Marks a Java map type as a Kotlin read-only map. */
public interface MapMarker extends kotlin.jvm.internal.markers.KMappedMarker {
}
