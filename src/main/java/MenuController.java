import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class MenuController implements MenuCallback {
    private static final String STORE = "Program";
    private static final String HELP = "Up accelerates, down brakes, left "
            + "leans the rider back and right leans him forward. Ride to the "
            + "finish line as fast as you can, without the rider touching the "
            + "ground. Finishing a track opens the next one of its level, and "
            + "the best three times of each track are kept. In the menus up "
            + "and down move the cursor, fire chooses and Back returns to the "
            + "page before. Menu pauses the ride; Options: Fast runs the game "
            + "faster.";

    public MenuList current;

    private Micro owner;
    private MenuList mainMenu, playMenu, optionsMenu, helpMenu;
    private MenuOption playButton, optionsButton, scoresButton, helpButton,
            exitButton, backButton, fastOption, levelOption, trackOption,
            startButton;
    private int level = 0, stage = 0;
    // The last open track of each level
    private int[] unlocked;
    private int lastAction = 0;
    private boolean restart = false;

    public MenuController(Micro owner) {
        this.owner = owner;
        unlocked = new int[owner.messages.getLevelNames().length];
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(store.getRecord(1)));
                owner.setNumPhysicsLoops(in.readInt());
            }
            store.closeRecordStore();
        } catch (Exception e) {}
    }

    public void destroy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(owner.physicsLoops);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0)
                store.setRecord(1, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {}
    }

    private MenuOption button(String label, MenuList page) {
        MenuOption button = new MenuOption(label, 0, this, null, false, owner,
                                           null, true);
        page.addItem(button);
        return button;
    }

    public void setPage(int page) {
        switch (page) {
        case 1:
            mainMenu = new MenuList("Main Menu", owner, null, null);
            playButton = button("Play", mainMenu);
            optionsButton = button("Options", mainMenu);
            scoresButton = button("High Scores", mainMenu);
            helpButton = button("Help", mainMenu);
            exitButton = button("Exit", mainMenu);
            current = mainMenu;
            break;

        case 2:
            playMenu = new MenuList("Play", owner, mainMenu, null);
            levelOption = new MenuOption("Level", 0, this,
                                         owner.messages.getLevelNames(), false,
                                         owner, playMenu, false);
            trackOption = new MenuOption("Track", 0, this, null, false, owner,
                                         playMenu, false);
            showTracks();
            playMenu.addItem(levelOption);
            playMenu.addItem(trackOption);
            startButton = button("Start", playMenu);
            break;

        case 3:
            optionsMenu = new MenuList("Options", owner, mainMenu, null);
            fastOption = new MenuOption("Fast", owner.physicsLoops == 3 ? 0 : 1,
                                        this, new String[] {"On", "Off"}, true,
                                        owner, optionsMenu, false);
            optionsMenu.addItem(fastOption);
            backButton = button("Back", optionsMenu);
            break;

        case 5:
            helpMenu = new MenuList("Help", owner, mainMenu, null);
            Vector lines = TextMetrics.split(HELP);
            for (int i = 0; i < lines.size(); i++)
                helpMenu.addItem(new TextLine((String) lines.elementAt(i)));
            helpMenu.addItem(backButton);
            break;
        }
    }

    public void show() {
        current = mainMenu;
    }

    // Nothing to let go: the screen stops painting the menu with Micro.inMenu
    public void hide() {}

    public void update(int mode) {
        if (mode == 0)
            owner.gameToMenu();
        else if (mode == 1 && restart)
            owner.menuToGame();
    }

    // The Track option lists the tracks of the chosen level, open or locked
    private void showTracks() {
        int l = levelOption.getSelectedIndex();
        trackOption.setOptions(owner.messages.getTrackNames(l));
        trackOption.setVisibleCount(unlocked[l]);
    }

    // Rides a track, if it is open, once Micro sees the restart
    private void start(int l, int s) {
        if (s > unlocked[l])
            return;
        level = l;
        stage = s;
        owner.engine.setTrack(l, s);
        restart = true;
    }

    /** A time in hundredths of a second as m:ss.hh. */
    public static String timeText(long time) {
        int s = (int) (time / 100 % 60), h = (int) (time % 100);
        return time / 6000 + (s < 10 ? ":0" : ":") + s + (h < 10 ? ".0" : ".") + h;
    }

    public boolean consumeRestart() {
        boolean r = restart;
        restart = false;
        return r;
    }

    public int getInput() {
        return owner.display.heldKey;
    }

    // Acts once per press: Micro sends the held key's action every frame
    public void sendKey(int action) {
        if (action == lastAction)
            return;
        lastAction = action;
        if (!Micro.inMenu)
            return;
        if (action == 4)
            current.moveUp();
        else if (action == 5)
            current.moveDown();
        else if (action != 0)
            current.handleKey(action);
    }

    public void back() {
        if (current.getParent() == null)
            owner.menuToGame();
        else
            open(current.getParent(), false);
    }

    public void open(MenuList menu, boolean isDown) {
        current = menu;
    }

    public void valueChanged(MenuElement item) {
        if (item == levelOption || item == trackOption) {
            MenuOption option = (MenuOption) item;
            if (option.consumePressed())
                open(option.getSubMenu(), true);
            else if (item == levelOption)
                showTracks();
        } else if (item == startButton)
            start(levelOption.getSelectedIndex(), trackOption.getSelectedIndex());
        else if (item == playButton)
            open(playMenu, true);
        else if (item == optionsButton)
            open(optionsMenu, true);
        else if (item == helpButton)
            open(helpMenu, true);
        else if (item == exitButton)
            Micro.running = false;
        else if (item == backButton)
            back();
        else if (item == fastOption)
            owner.setNumPhysicsLoops(fastOption.getSelectedIndex() == 0 ? 3 : 2);
    }

    public int getLevel() {
        return level;
    }

    public int getStage() {
        return stage;
    }

    public void setProgress(long time) {}
}
