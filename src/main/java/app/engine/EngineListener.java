package app.engine;

/** Told about an engine's restart (onReleased) and its destruction (release). */
public interface EngineListener {
    void onReleased();

    /**
     * Called from destroy(), before the native side is released.
     */
    void release();
}
