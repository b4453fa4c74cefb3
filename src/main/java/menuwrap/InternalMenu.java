package menuwrap;

import android.view.Menu;

/** The support library's own menu (SupportMenu). */
public interface InternalMenu extends Menu {
}
