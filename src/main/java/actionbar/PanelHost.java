package actionbar;

import android.view.Window;
import android.widget.Toolbar;

/** An action bar shown by a toolbar: menu panel changes are told to the window callback. */
public final class PanelHost {
    public final DecorToolbar decorToolbar;
    public final Window.Callback windowCallback;

    public PanelHost(Toolbar toolbar, Window.Callback windowCallback) {
        // The toolbar is wrapped once here, and this host keeps the same decorToolbar and
        // windowCallback for its whole life.
        this.decorToolbar = new DecorToolbar(toolbar);
        this.windowCallback = windowCallback;
    }

    public static final class DecorToolbar {
        public final Toolbar toolbar;

        DecorToolbar(Toolbar toolbar) {
            this.toolbar = toolbar;
        }
    }
}
