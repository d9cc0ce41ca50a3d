/*
 * Holds the shared menu font and screen width, which must be set before text is measured or
 * wrapped.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class TextMetrics {
    private static Font font;
    private static int width;

    public static void setFont(Font f) {
        font = f;
    }

    public static Font getFont() {
        return font;
    }

    /**
     * Only the width is kept; the height is ignored.
     */
    public static void setSize(int w, int h) {
        width = w;
    }

    public static int getHeight() {
        return font.getHeight();
    }

    /**
     * Splits a text at its spaces into lines that fit the screen beside
     * a menu's text margin.
     */
    public static Vector split(String text) {
        // Wraps greedily at spaces to the width minus 20. A line is cut at the last space before
        // the words grow too wide, a single word wider than that stays alone, and empty text gives
        // one empty line.
        Vector lines = new Vector();
        int start = 0, end = 0, next;
        while (end < text.length()) {
            next = text.indexOf(' ', end + 1);
            if (next < 0)
                next = text.length();
            if (end > start && font.stringWidth(text.substring(start, next)) >
                    width - 20) {
                lines.addElement(text.substring(start, end));
                start = end + 1;
            }
            end = next;
        }
        lines.addElement(text.substring(start));
        return lines;
    }
}
