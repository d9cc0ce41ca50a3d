/*
 * Contract for a menu row: selectable or not, key actions, painting at y, x.
 */
import javax.microedition.lcdui.Graphics;

public interface MenuElement {
    boolean isSelectable();

    void onAction(int action);

    void paintItem(Graphics g, int y, int x);
}
