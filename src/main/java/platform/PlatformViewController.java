package platform;

/** Carries out the platform-views channel requests; each may throw IllegalStateException. */
public interface PlatformViewController {
    /**
     * onComplete replies with the size the view buffer actually got, which need not be the width
     * and height that were asked for.
     */
    void resize(PlatformViewSize size, ResizeCallback onComplete);

    boolean usesPlatformViewLayer();

    void createPlatformViewLayer(PlatformViewCreateRequest request);

    void createHybridView(PlatformViewCreateRequest request);

    /** Returns the texture id, or -2 when the view fell back to hybrid composition. */
    long createTextureView(PlatformViewCreateRequest request);

    void dispose(int viewId);

    void clearFocus(int viewId);

    void onTouch(TouchEvent touch);

    void offset(int viewId, double top, double left);

    void setDirection(int viewId, int direction);

    void synchronizeToNativeViewHierarchy(boolean yes);
}
