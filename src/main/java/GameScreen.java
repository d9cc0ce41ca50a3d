/*
 * Paints the phone screen in one of three modes and remembers the last key held. A nonzero
 * screenState shows splash image 1 or 2 alone. Otherwise Micro.inMenu picks between the current
 * menu page and the ride, which is drawn from engine.view and engine.track around the bike.
 * translateKey maps the held key to the actions 1 fire, 2 right, 3 left, 4 up and 5 down, and
 * prepareMenu and resume swap the Menu and Back commands.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameScreen extends Canvas implements CommandListener {
    // The sizes of the icons of the icon strip, by number
    public static int[] iconHeights = {7, 7, 7, 7, 7, 10, 7, 7, 7, 7};
    /**
     * Icon n starts at the summed widths of icons 0 to n-1 in the strip; only icon 5 is taller, at
     * 10 pixels.
     */
    public static int[] iconWidths = {7, 7, 7, 7, 7, 7, 7, 7, 7, 7};

    // The selection cursor: frames of cursorWidth x cursorHeight, 6 a row
    public Image cursorImage;
    public int cursorWidth = 8, cursorHeight = 8;

    /**
     * Holds the code of the key down now, or 0 once it is released; pressing a second key replaces
     * the first.
     */
    public int heldKey = 0;

    private Micro owner;
    private GameEngine engine;
    private MenuController menu;
    private Image icons;
    private Image[] splash = new Image[2];
    private int screenState = 0;
    private int viewX, viewY;
    private String message = null;
    private long messageEnd = 0;
    private Command menuCommand = new Command("Menu", Command.SCREEN, 1);
    private Command backCommand = new Command("Back", Command.BACK, 1);

    public GameScreen(Micro owner) {
        this.owner = owner;
        cursorImage = loadImage("/cursor.png");
        icons = loadImage("/icons.png");
        splash[0] = loadImage("/splash1.png");
        splash[1] = loadImage("/splash2.png");
    }

    private static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            // A missing or unreadable resource leaves a null image instead of failing the
            // constructor.
            return null;
        }
    }

    public void setEngine(GameEngine engine) {
        this.engine = engine;
    }

    public void setMenu(MenuController menu) {
        this.menu = menu;
    }

    public void setScreenState(int state) {
        screenState = state;
        repaint();
    }

    public void setViewOffset(int x, int y) {
        viewX = x;
        viewY = y;
    }

    public void showMessage(String text, int ms) {
        message = text;
        messageEnd = System.currentTimeMillis() + ms;
    }

    public void refresh() {
        repaint();
    }

    public void prepareMenu() {
        removeCommand(menuCommand);
        addCommand(backCommand);
    }

    public void resume() {
        removeCommand(backCommand);
        addCommand(menuCommand);
    }

    public void commandAction(Command c, Displayable d) {
        // Every command other than Menu, that is Back, steps the menu back one page.
        if (c == menuCommand)
            owner.gameToMenu();
        else
            menu.back();
    }

    protected void keyPressed(int keyCode) {
        heldKey = keyCode;
    }

    protected void keyReleased(int keyCode) {
        // Releasing an older key while a newer one is held keeps the newer one.
        if (keyCode == heldKey)
            heldKey = 0;
    }

    public int translateKey(int keyCode) {
        // With no key held, the no-action code is returned without asking the canvas for a game
        // action.
        if (keyCode == 0)
            return 0;
        switch (getGameAction(keyCode)) {
        case FIRE:
            return 1;
        case RIGHT:
            return 2;
        case LEFT:
            return 3;
        case UP:
            return 4;
        case DOWN:
            return 5;
        }
        return 0;
    }

    public void drawIcon(Graphics g, int n, int x, int y) {
        // Example: n = 3 gives left = 7 + 7 + 7 = 21 pixels into the strip.
        int left = 0;
        for (int i = 0; i < n; i++)
            left += iconWidths[i];
        g.drawRegion(icons, left, 0, iconWidths[n], iconHeights[n],
                     Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    protected void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        if (screenState != 0) {
            g.drawImage(splash[screenState - 1], w / 2, h / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        // setMenu and setEngine must have been called before this point, since the menu page or
        // the ride is read from them.
        if (Micro.inMenu) {
            menu.current.paintItems(g);
            return;
        }
        // The middle of the bike is drawn shifted from the screen's centre by
        // the view offset; 4 track units a pixel, y up
        double[] bike = engine.view;
        int[] track = engine.track;
        // Example: width 128, no view offset, wheels at x 60 and 180: ox = 64 + (-120) / 4 = 34,
        // so the bike's middle x of 120 lands at 34 + 30 = 64, the centre. On y, track values are
        // subtracted from oy, so up in the track draws upward.
        int ox = w / 2 + (int) (viewX - (bike[0] + bike[2]) / 2) / 4;
        int oy = h / 2 + (int) (viewY + (bike[1] + bike[3]) / 2) / 4;
        g.setColor(0);
        for (int i = 0; i + 3 < track.length; i += 2)
            g.drawLine(ox + track[i] / 4, oy - track[i + 1] / 4,
                       ox + track[i + 2] / 4, oy - track[i + 3] / 4);
        // The second-to-last point, where the run-out segment begins, gets a finish post 30 pixels
        // high.
        int x = ox + track[track.length - 4] / 4;
        int y = oy - track[track.length - 3] / 4;
        g.drawLine(x, y, x, y - 30);
        int r = (int) GameEngine.WHEEL / 4;
        // i = 0 and 2 are the rear and front wheels; each gets its circle and a line to the rider
        // point at view[4], view[5].
        for (int i = 0; i < 4; i += 2) {
            x = ox + (int) bike[i] / 4;
            y = oy - (int) bike[i + 1] / 4;
            g.drawArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
            g.drawLine(x, y, ox + (int) bike[4] / 4, oy - (int) bike[5] / 4);
        }
        // rideTime is divided by ten into the hundredths that timeText formats.
        g.drawString(MenuController.timeText(owner.rideTime / 10), w - 2, 2,
                     Graphics.TOP | Graphics.RIGHT);
        // The message stays on screen only until the time that showMessage set.
        if (message != null && System.currentTimeMillis() < messageEnd)
            g.drawString(message, w / 2, h / 3, Graphics.TOP | Graphics.HCENTER);
    }
}
