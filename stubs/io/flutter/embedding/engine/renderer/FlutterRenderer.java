// Stand-in for the Flutter engine's renderer: no frames are drawn here; it keeps the listeners
// that want to know whether Flutter UI is on screen and tells them when frames start or stop.
package io.flutter.embedding.engine.renderer;

import java.util.LinkedHashSet;

public class FlutterRenderer {
    /** Told when Flutter UI starts and stops being shown. */
    public interface FlutterUiDisplayListener {
        void onFlutterUiDisplayed();

        void onFlutterUiNoLongerDisplayed();
    }

    private final LinkedHashSet<FlutterUiDisplayListener> listeners = new LinkedHashSet<>();
    private boolean displaying;

    /** Adds a listener; it hears at once if UI is already shown. */
    public void addIsDisplayingFlutterUiListener(Object listener) {
        // Flutter takes the listener type; here any other object fails with ClassCastException.
        FlutterUiDisplayListener l = (FlutterUiDisplayListener) listener;
        listeners.add(l);
        if (displaying) {
            l.onFlutterUiDisplayed();
        }
    }

    public void removeIsDisplayingFlutterUiListener(Object listener) {
        listeners.remove(listener);
    }

    public boolean isDisplayingFlutterUi() {
        return displaying;
    }

    /** The engine reports its first frame on the surface. */
    public void onFirstFrame() {
        displaying = true;
        for (FlutterUiDisplayListener l : new LinkedHashSet<>(listeners)) {
            l.onFlutterUiDisplayed();
        }
    }

    /** The surface went away; UI is no longer shown. */
    public void stopRenderingToSurface() {
        if (displaying) {
            displaying = false;
            for (FlutterUiDisplayListener l : new LinkedHashSet<>(listeners)) {
                l.onFlutterUiNoLongerDisplayed();
            }
        }
    }
}
