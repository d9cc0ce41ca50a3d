import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A line of text in a menu page, drawn in the small font; not selectable. */
public class TextLine implements MenuElement {
    private String text;

    public TextLine(String text) {
        this.text = text;
    }

    public boolean isSelectable() {
        return false;
    }

    public void onAction(int action) {}

    public void paintItem(Graphics g, int y, int x) {
        Font itemFont = g.getFont();
        // The caller's font is put back afterwards, so other items keep theirs.
        g.setFont(TextMetrics.getFont());
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        g.setFont(itemFont);
    }
}
