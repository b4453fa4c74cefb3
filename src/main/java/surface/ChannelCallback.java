package surface;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

/** A surface Flutter renders into: given a renderer, attached to it, released from it. */
public interface ChannelCallback {
    /**
     * Supplies the renderer that attachSurface and releaseSurface act on.
     */
    void setSurface(FlutterRenderer renderer);

    void attachSurface();

    void releaseSurface();
}
