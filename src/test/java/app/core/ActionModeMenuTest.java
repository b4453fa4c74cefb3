/*
 * Tests the action-mode callback wrapper and the menu and panel callbacks against recording
 * proxies. recorder builds dynamic proxies that append each call, with its arguments, to the
 * shared calls list, so assertions can check the exact sequence and arguments across several
 * proxies. The first test shows that the wrapper hands the framework callback one
 * ActionModeWrapper per support mode and one wrapped menu per menu. The second drives a
 * MenuBuilder whose callback goes to a toolbar panel host, then a PluginHandler over a real
 * activity window, and checks which Window.Callback methods fire and with what ids.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toolbar;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import actionbar.PanelHost;
import actionbar.WindowDelegate;
import actionmode.ActionModeWrapper;
import actionmode.SupportActionMode;
import app.events.PluginHandler;
import menu.MenuBuilder;
import menuitem.InternalMenuItem;
import menuwrap.InternalMenu;

/** The action-mode callback wrapper (SharedHelper 12) and the menu and panel callbacks. */
@RunWith(RobolectricTestRunner.class)
public class ActionModeMenuTest {
    /**
     * Shared by every proxy made in a test, in call order; each entry is a list of the method name
     * followed by its arguments.
     */
    private final List<Object> calls = new ArrayList<>();

    /** Records each call (name, arguments); booleans answer answer. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type, boolean answer) {
        // Object methods are answered without being recorded: equals compares identity, hashCode
        // is the identity hash and toString is "proxy", so proxies can serve as map keys without
        // adding entries. Every other call is recorded and returns answer for boolean methods, 0
        // for int methods and null otherwise.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : "proxy";
            }
            List<Object> call = new ArrayList<>(Arrays.asList(m.getName()));
            // args is null for a method with no parameters, so only the name is recorded.
            call.addAll(args == null ? List.of() : Arrays.asList(args));
            calls.add(call);
            return m.getReturnType() == boolean.class ? answer : m.getReturnType() == int.class ? 0 : null;
        });
    }

    /**
     * A SupportActionMode with every abstract member stubbed; each new instance counts as a
     * distinct mode for the wrapper.
     */
    static final class Mode extends SupportActionMode {
        @Override public void setTitle(CharSequence s) { } @Override public void setTitle(int r) { }
        @Override public void setSubtitle(CharSequence s) { } @Override public void setSubtitle(int r) { }
        @Override public void setCustomView(View v) { } @Override public void invalidate() { } @Override public void finish() { }
        @Override public Menu getMenu() { return null; } @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; } @Override public View getCustomView() { return null; }
        @Override public MenuInflater getMenuInflater() { return null; }
    }

    @Test
    public void oneWrapperPerModeAndOneWrappedMenuPerMenu() {
        Context context = RuntimeEnvironment.getApplication();
        SharedHelper wrapper = new SharedHelper(context, recorder(ActionMode.Callback.class, true));
        Mode mode = new Mode();
        InternalMenu menu = recorder(InternalMenu.class, false);
        InternalMenuItem item = recorder(InternalMenuItem.class, false);
        // Each call returns the recorded callback's boolean answer, which is true here.
        assertTrue(wrapper.onCreateActionMode(mode, menu));
        assertTrue(wrapper.onPrepareActionMode(mode, menu));
        assertTrue(wrapper.onActionItemClicked2(mode, item));
        wrapper.onDestroyActionMode2(mode);
        // A new mode and a new menu, recorded as call 4.
        assertTrue(wrapper.onPrepareActionMode(new Mode(), recorder(InternalMenu.class, false)));

        // The first element of each record is the method name, so this checks the order in which
        // the wrapper forwarded the calls.
        assertEquals(Arrays.asList("onCreateActionMode", "onPrepareActionMode", "onActionItemClicked", "onDestroyActionMode", "onPrepareActionMode"),
                Arrays.asList(arg(0, 0), arg(1, 0), arg(2, 0), arg(3, 0), arg(4, 0)));
        // The framework callback receives an ActionModeWrapper whose supportMode is the Mode
        // passed in.
        assertSame(mode, ((ActionModeWrapper) arg(0, 1)).supportMode);
        // Calls 0 to 3, through destroy, all receive the same wrapper object for the same mode.
        for (int i = 1; i < 4; i++) {
            assertSame(arg(0, 1), arg(i, 1));
        }
        // Create and prepare with the same menu receive the same wrapped menu.
        assertSame(arg(0, 2), arg(1, 2));
        // The new mode and menu of call 4 get a new wrapper and a new wrapped menu.
        assertNotSame(arg(0, 1), arg(4, 1));
        assertNotSame(arg(0, 2), arg(4, 2));
    }

    /**
     * Returns element index of the call-th record; index 0 is the method name.
     */
    private Object arg(int call, int index) {
        return ((List<?>) calls.get(call)).get(index);
    }

    @Test
    public void panelAndMenuCallbacks() {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous Toolbar read a value the test changes between
        // calls.
        boolean[] overflow = {true};
        Toolbar toolbar = new Toolbar(context) {
            @Override
            public boolean isOverflowMenuShowing() {
                return overflow[0];
            }
        };
        MenuBuilder menu = new MenuBuilder(context);
        MenuItem item = menu.add(0, 1, 0, "item");
        // The menu's callback reaches a recording Window.Callback that answers true, through a
        // PanelHost over the toolbar.
        menu.setCallback(new PluginHandler(0, new PanelHost(toolbar, recorder(Window.Callback.class, true))));
        // While the overflow menu shows, changing mode reports onPanelClosed with id 108. Once it
        // is hidden, onPreparePanel(0, null, menu) answers true, so onMenuOpened(108, menu)
        // follows.
        menu.changeMenuMode();
        overflow[0] = false;
        menu.changeMenuMode();
        assertEquals(Arrays.asList(Arrays.asList("onPanelClosed", 108, menu),
                Arrays.asList("onPreparePanel", 0, null, menu), Arrays.asList("onMenuOpened", 108, menu)), calls);
        calls.clear();
        // With a callback that answers false, onPreparePanel is the only call, so onMenuOpened is
        // not reached.
        menu.setCallback(new PluginHandler(0, new PanelHost(toolbar, recorder(Window.Callback.class, false))));
        menu.changeMenuMode();
        assertEquals(Arrays.asList(Arrays.asList("onPreparePanel", 0, null, menu)), calls);
        assertFalse(menu.performIdentifierAction(item.getItemId(), 0));

        calls.clear();
        // A real activity window whose callback is replaced by a recorder.
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        window.setCallback(recorder(Window.Callback.class, true));
        PluginHandler presenter = new PluginHandler(0, new WindowDelegate(window));
        // openMenu returns true after reporting onMenuOpened(108, menu); updateMenu with true then
        // reports onPanelClosed(108, menu).
        assertTrue(presenter.openMenu(menu));
        presenter.updateMenu(menu, true);
        assertEquals(Arrays.asList(Arrays.asList("onMenuOpened", 108, menu), Arrays.asList("onPanelClosed", 108, menu)), calls);
    }
}
