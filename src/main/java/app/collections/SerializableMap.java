/*
 * Abstract Map that is also Serializable and carries Kotlin's KMappedMarker; it adds no members.
 */
package app.collections;

import java.io.Serializable;
import java.util.Map;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class SerializableMap implements Map, Serializable, KMappedMarker {
}
