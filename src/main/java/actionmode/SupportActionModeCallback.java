/*
 * Four callbacks that a support action mode drives, each given the mode itself; the create and
 * prepare hooks also get the mode's menu.
 */
package actionmode;

import android.view.Menu;
import android.view.MenuItem;

/** Callbacks of a support action mode. */
public interface SupportActionModeCallback {
    boolean onCreateActionMode(SupportActionMode mode, Menu menu);

    boolean onPrepareActionMode(SupportActionMode mode, Menu menu);

    boolean onActionItemClicked2(SupportActionMode mode, MenuItem item);

    void onDestroyActionMode2(SupportActionMode mode);
}
