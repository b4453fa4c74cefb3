package actionbar;

import android.view.Window;

import menu.MenuBuilder;

/** Closes a window's action menu and tells the window callback, once per close. */
public final class WindowDelegate {
    public final Window window;
    public boolean destroyed;
    private boolean closing;

    public WindowDelegate(Window window) {
        this.window = window;
    }

    public void closeActionMenu(MenuBuilder menu) {
        // Closing the menu calls back into here through its presenters.
        if (closing) {
            return;
        }
        // This is set before menu.close() so that the call coming back in returns at once, and
        // only the outer call tells the callback.
        closing = true;
        menu.close();
        Window.Callback callback = window.getCallback();
        // The callback of a destroyed window is not told about the close.
        if (callback != null && !destroyed) {
            callback.onPanelClosed(108, menu);
        }
        closing = false;
    }
}
