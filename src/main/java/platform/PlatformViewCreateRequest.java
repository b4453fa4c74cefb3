/*
 * Carries one view-create request's values. All nine are set once by the constructor and never
 * change.
 */
package platform;

import java.nio.ByteBuffer;

/** A create request; displayMode 0 = platform-view layer, 1 = texture, 2 = texture with hybrid fallback, 3 = hybrid. */
public final class PlatformViewCreateRequest {
    public final int viewId;
    public final String viewType;
    /**
     * top and left place the view, and width and height size it. Nothing here converts or checks
     * them.
     */
    public final double top;
    public final double left;
    public final double width;
    public final double height;
    public final int direction;
    public final int displayMode;
    /**
     * The creation parameters stay as raw bytes and are not decoded here. They may be null if the
     * caller passed none.
     */
    public final ByteBuffer params;

    public PlatformViewCreateRequest(int viewId, String viewType, double top, double left, double width,
                                     double height, int direction, int displayMode, ByteBuffer params) {
        this.viewId = viewId;
        this.viewType = viewType;
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
        this.direction = direction;
        this.displayMode = displayMode;
        this.params = params;
    }
}
