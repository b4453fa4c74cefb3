package surface;

import io.flutter.embedding.engine.renderer.j_2;

/** A surface Flutter renders into: given a renderer, attached to it, released from it. */
public interface ChannelCallback {
    void setSurface(j_2 renderer);

    void attachSurface();

    void releaseSurface();
}
