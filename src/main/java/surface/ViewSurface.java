package surface;

import android.view.View;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

/**
 * A view Flutter renders into. It stays transparent until the renderer reports Flutter UI on
 * screen, so no blank frame shows; uiListener is what it registers with the renderer.
 */
public final class ViewSurface {
    public final View view;
    public FlutterRenderer renderer;
    /**
     * Typed Object, so users cast it to FlutterUiDisplayListener when registering.
     */
    public final Object uiListener;

    public ViewSurface(View view) {
        this.view = view;
        // Hidden from construction, before any renderer exists.
        view.setAlpha(0.0f);
        this.uiListener = new FlutterRenderer.FlutterUiDisplayListener() {
            @Override
            public void onFlutterUiDisplayed() {
                // Nothing hides the view again: onFlutterUiNoLongerDisplayed leaves alpha at 1.
                view.setAlpha(1.0f);
            }

            @Override
            public void onFlutterUiNoLongerDisplayed() {
            }
        };
    }
}
