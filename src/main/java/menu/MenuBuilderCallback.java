package menu;

import android.view.MenuItem;

/** Told when an item is picked and when the menu changes mode (panel toggled). */
public interface MenuBuilderCallback {
    /**
     * Returns true when the pick was handled.
     */
    boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);

    void togglePanel(MenuBuilder menu);
}
