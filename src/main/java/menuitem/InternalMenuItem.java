package menuitem;

import android.view.MenuItem;

/** The support library's own menu item (SupportMenuItem). */
public interface InternalMenuItem extends MenuItem {
}
