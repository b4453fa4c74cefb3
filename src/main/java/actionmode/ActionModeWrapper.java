/*
 * Adapts a SupportActionMode to the framework ActionMode type, so code that expects a framework
 * mode can drive a support one. Each setter and getter forwards straight to supportMode and keeps
 * no state of its own. Only getMenu does more, wrapping the support menu for the framework Menu
 * interface.
 */
package actionmode;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import menuwrap.InternalMenu;
import menuwrap.WrappedMenu;

/** A support action mode seen as a framework ActionMode; every call goes to the support mode. */
public final class ActionModeWrapper extends ActionMode {
    public final SupportActionMode supportMode;
    /**
     * Used only to build the menu wrappers in getMenu.
     */
    private final Context context;

    public ActionModeWrapper(Context context, SupportActionMode supportMode) {
        this.context = context;
        this.supportMode = supportMode;
    }

    @Override
    public void setTitle(CharSequence title) {
        supportMode.setTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        supportMode.setTitle(resId);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        supportMode.setSubtitle(subtitle);
    }

    @Override
    public void setSubtitle(int resId) {
        supportMode.setSubtitle(resId);
    }

    @Override
    public void setCustomView(View view) {
        supportMode.setCustomView(view);
    }

    @Override
    public void invalidate() {
        supportMode.invalidate();
    }

    @Override
    public void finish() {
        supportMode.finish();
    }

    /**
     * Builds a new WrappedMenu on each call, so two calls give two distinct wrappers over the same
     * menu. The support mode's menu must be an InternalMenu, or the cast throws
     * ClassCastException.
     */
    @Override
    public Menu getMenu() {
        return new WrappedMenu(context, (InternalMenu) supportMode.getMenu());
    }

    @Override
    public CharSequence getTitle() {
        return supportMode.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return supportMode.getSubtitle();
    }

    @Override
    public View getCustomView() {
        return supportMode.getCustomView();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return supportMode.getMenuInflater();
    }
}
