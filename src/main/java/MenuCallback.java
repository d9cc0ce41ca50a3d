/**
 * Takes item changes and requests to open a menu page, going down or back.
 */
public interface MenuCallback {
    void valueChanged(MenuElement item);

    void open(MenuList menu, boolean isDown);
}
