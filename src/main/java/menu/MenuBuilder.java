/*
 * Lets callers give a MenuBuilderCallback to the framework menu builder; an adapter forwards item
 * selection and mode changes, passing this subclass instead of the framework's menu argument.
 */
package menu;

import android.content.Context;
import android.view.MenuItem;

/** The framework's menu builder, with its callback given as a MenuBuilderCallback. */
public class MenuBuilder extends com.android.internal.view.menu.MenuBuilder {
    public MenuBuilder(Context context) {
        super(context);
    }

    public void setCallback(MenuBuilderCallback callback) {
        // Null clears the framework callback instead of wrapping null.
        super.setCallback(callback == null ? null : new Callback() {
            @Override
            public boolean onMenuItemSelected(com.android.internal.view.menu.MenuBuilder menu, MenuItem item) {
                return callback.onMenuItemSelected(MenuBuilder.this, item);
            }

            @Override
            public void onMenuModeChange(com.android.internal.view.menu.MenuBuilder menu) {
                callback.togglePanel(MenuBuilder.this);
            }
        });
    }
}
