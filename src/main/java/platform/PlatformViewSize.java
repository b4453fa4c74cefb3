package platform;

/** A resize request for one platform view, in logical pixels. */
public final class PlatformViewSize {
    /**
     * width and height are the requested size, which need not be what the view gets.
     */
    public final int viewId;
    public final double width;
    public final double height;

    public PlatformViewSize(int viewId, double width, double height) {
        this.viewId = viewId;
        this.width = width;
        this.height = height;
    }
}
