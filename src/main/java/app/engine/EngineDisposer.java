/*
 * Listener that ties an engine to its group: release removes that engine from the group's list,
 * while onReleased does nothing.
 */
package app.engine;

public final class EngineDisposer implements EngineListener {
    public final EngineGroup manager;
    public final EngineInstance engine;

    public EngineDisposer(EngineGroup manager, EngineInstance engine) {
        this.manager = manager;
        this.engine = engine;
    }

    @Override
    public final void onReleased() {}

    @Override
    public final void release() {
        manager.engines.remove(engine);
    }
}
