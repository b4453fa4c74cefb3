package menu;

/** Told when a presented menu closes (updateMenu) and when a sub menu opens (openMenu). */
public interface MenuPresenterCallback {
    /**
     * The menu is passed as this package's MenuBuilder.
     */
    void updateMenu(MenuBuilder menu, boolean allMenusAreClosing);

    boolean openMenu(MenuBuilder subMenu);
}
