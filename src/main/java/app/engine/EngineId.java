/*
 * Immutable wrapper around a single long identifier.
 */
package app.engine;

public final class EngineId {
    public final long id;

    public EngineId(long id) {
        this.id = id;
    }
}
