/*
 * Builds the menu pages and keeps the saved progress: the Fast setting, the player's name, the
 * last open track of each level and the best times. The constructor reads this progress from one
 * record, and destroy writes it back in the same field order. Chosen items arrive through
 * valueChanged, which opens pages, asks for rides through start and consumeRestart, or changes the
 * physics loops. update(2) handles a finish. open writes a placing time into the table when the
 * Name page is left.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class MenuController implements MenuCallback {
    /**
     * The store holds one record: physics loops, the three name bytes, then for each level its
     * last open track and, for each track, three times, each nonzero one followed by its name.
     */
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
    private MenuList mainMenu, playMenu, optionsMenu, scoresMenu, helpMenu,
            finishedMenu, nameMenu;
    private MenuOption playButton, optionsButton, scoresButton, helpButton,
            exitButton, backButton, fastOption, levelOption, trackOption,
            startButton, againButton, nextButton;
    private int level = 0, stage = 0;
    private long time;
    /**
     * The player's three-letter name as raw bytes; it is passed to the Name page and saved as
     * three bytes.
     */
    private byte[] name = {'A', 'A', 'A'};
    // The last open track of each level
    private int[] unlocked;
    // The best 3 times of each track, [level][track][place], 0 when none
    private int[][][] times;
    private String[][][] names;
    /**
     * The last action sendKey saw, so that a held key acts only once.
     */
    private int lastAction = 0;
    /**
     * Set by start and cleared by consumeRestart; update(1) returns to the game only while it is
     * set.
     */
    private boolean restart = false;

    public MenuController(Micro owner) {
        this.owner = owner;
        int levels = owner.messages.getLevelNames().length;
        unlocked = new int[levels];
        times = new int[levels][][];
        names = new String[levels][][];
        // The sizes follow the level and track counts of the loaded tracks, and the stored record
        // must match them to be read back in step.
        for (int l = 0; l < levels; l++) {
            times[l] = new int[owner.messages.getTrackNames(l).length][3];
            names[l] = new String[times[l].length][3];
        }
        // Any failure, such as a record shorter than expected, is dropped, keeping what was read
        // before it and zeros everywhere else.
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(store.getRecord(1)));
                owner.setNumPhysicsLoops(in.readInt());
                in.readFully(name);
                for (int l = 0; l < levels; l++) {
                    unlocked[l] = in.readInt();
                    for (int s = 0; s < times[l].length; s++)
                        for (int i = 0; i < 3; i++)
                            if ((times[l][s][i] = in.readInt()) != 0)
                                names[l][s][i] = in.readUTF();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {}
    }

    public void destroy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(owner.physicsLoops);
            out.write(name);
            for (int l = 0; l < times.length; l++) {
                out.writeInt(unlocked[l]);
                for (int s = 0; s < times[l].length; s++)
                    for (int i = 0; i < 3; i++) {
                        out.writeInt(times[l][s][i]);
                        if (times[l][s][i] != 0)
                            out.writeUTF(names[l][s][i]);
                    }
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // Record 1 is overwritten when it exists; in a new store the added record becomes
            // record 1, which the constructor reads.
            if (store.getNumRecords() > 0)
                store.setRecord(1, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {}
    }

    /**
     * Makes a plain button with no values and no sub-menu, added to the page as it is made.
     */
    private MenuOption button(String label, MenuList page) {
        MenuOption button = new MenuOption(label, 0, this, null, false, owner,
                                           null, true);
        page.addItem(button);
        return button;
    }

    /**
     * The pages depend on each other. Page 1 must come first as their parent, 3 before 5 for the
     * shared backButton, 6 before 7 as the Name page's parent, and 2 before any scores are shown,
     * because showScores reads its options.
     */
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
            // Index 0, On, matches three physics loops; valueChanged maps the choice back the same
            // way.
            fastOption = new MenuOption("Fast", owner.physicsLoops == 3 ? 0 : 1,
                                        this, new String[] {"On", "Off"}, true,
                                        owner, optionsMenu, false);
            optionsMenu.addItem(fastOption);
            backButton = button("Back", optionsMenu);
            break;

        case 4:
            scoresMenu = new MenuList("High Scores", owner, mainMenu, null);
            break;

        case 5:
            helpMenu = new MenuList("Help", owner, mainMenu, null);
            Vector lines = TextMetrics.split(HELP);
            for (int i = 0; i < lines.size(); i++)
                helpMenu.addItem(new TextLine((String) lines.elementAt(i)));
            helpMenu.addItem(backButton);
            break;

        case 6:
            finishedMenu = new MenuList("Finished", owner, mainMenu, null);
            againButton = button("Play Again", finishedMenu);
            nextButton = button("Next Track", finishedMenu);
            break;

        case 7:
            nameMenu = new MenuList("Name", owner, finishedMenu, name);
            break;
        }
    }

    public void show() {
        current = mainMenu;
    }

    // Nothing to let go: the screen stops painting the menu with Micro.inMenu
    public void hide() {}

    /**
     * Mode 0 returns to the menu, mode 1 starts a requested ride, and mode 2 handles a finish
     * using the time from setProgress.
     */
    public void update(int mode) {
        if (mode == 0)
            owner.gameToMenu();
        else if (mode == 1 && restart)
            owner.menuToGame();
        else if (mode == 2) {
            // Finishing a track opens the next one of its level
            if (unlocked[level] == stage &&
                stage + 1 < owner.messages.getTrackNames(level).length)
                unlocked[level]++;
            // Example: a level of 3 tracks with unlocked 1. Finishing track 1 opens track 2;
            // finishing track 0, or later track 2, changes nothing. The Track option then takes
            // the new limit.
            showTracks();
            finishedMenu.clear();
            finishedMenu.addItem(new TextLine("Time " + timeText(time)));
            finishedMenu.addItem(againButton);
            finishedMenu.addItem(nextButton);
            owner.gameToMenu();
            // A time that places among the best three asks for a name first; the table is filled
            // in when the Name page is left.
            open(place() < 3 ? nameMenu : finishedMenu, true);
        }
    }

    // The place of the last time among the best times of its track
    private int place() {
        // Ties go after the equal times already kept, and a zero ends the filled slots. Example:
        // best {300, 500, 0} with time 400 gives 1, and time 500 gives 2; best {300, 400, 500}
        // with time 600 gives 3, no place.
        int[] best = times[level][stage];
        int i = 0;
        while (i < 3 && best[i] != 0 && best[i] <= time)
            i++;
        return i;
    }

    private void showScores() {
        // Scores follow the level and track chosen on the Play page.
        int l = levelOption.getSelectedIndex(), s = trackOption.getSelectedIndex();
        scoresMenu.clear();
        scoresMenu.addItem(new TextLine(owner.messages.getMessage(l, s)));
        for (int i = 0; i < 3 && times[l][s][i] != 0; i++)
            scoresMenu.addItem(new TextLine((i + 1) + ". " + names[l][s][i] +
                                            " " + timeText(times[l][s][i])));
        if (times[l][s][0] == 0)
            scoresMenu.addItem(new TextLine("No times yet"));
        // backButton is one item shared by several pages; choosing it calls back(), which goes to
        // the parent of whatever page is current.
        scoresMenu.addItem(backButton);
        open(scoresMenu, true);
    }

    // The Track option lists the tracks of the chosen level, open or locked
    private void showTracks() {
        int l = levelOption.getSelectedIndex();
        trackOption.setOptions(owner.messages.getTrackNames(l));
        // The last open track becomes the option's max index.
        trackOption.setMaxIndex(unlocked[l]);
    }

    // Rides a track, if it is open, once Micro sees the restart
    private void start(int l, int s) {
        // unlocked only grows while a next track exists, so Next Track on a level's last track
        // asks for a number above it and starts nothing.
        if (s > unlocked[l])
            return;
        level = l;
        stage = s;
        owner.engine.setTrack(l, s);
        restart = true;
    }

    /** A time in hundredths of a second as m:ss.hh. */
    public static String timeText(long time) {
        // Example: 12345 hundredths is 123 whole seconds, so 2 minutes, s = 3 and h = 45, giving
        // 2:03.45.
        int s = (int) (time / 100 % 60), h = (int) (time % 100);
        return time / 6000 + (s < 10 ? ":0" : ":") + s + (h < 10 ? ".0" : ".") + h;
    }

    public boolean consumeRestart() {
        // Reading clears the flag, so each start request begins only one ride.
        boolean r = restart;
        restart = false;
        return r;
    }

    public int getInput() {
        // The raw key code is returned; translateKey turns it into an action.
        return owner.display.heldKey;
    }

    // Acts once per press: Micro sends the held key's action every frame
    public void sendKey(int action) {
        // Example: up held over three frames sends 4, 4, 4 and moves once, and the 0 sent on
        // release lets the next press count. lastAction is also kept during the ride, so a key
        // still held when the menu opens does not act.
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
        // A top-level page has no parent, so Back from it resumes the ride.
        if (current.getParent() == null)
            owner.menuToGame();
        else
            open(current.getParent(), false);
    }

    public void open(MenuList menu, boolean isDown) {
        // Leaving the name entry puts the name and the time in the table
        if (current == nameMenu) {
            // Slots from the new place down shift one step, dropping the third time. Example:
            // {300, 500, 0} with 400 at place 1 becomes {300, 400, 500}. This runs whichever page
            // is opened next.
            int i = place();
            for (int j = 2; j > i; j--) {
                times[level][stage][j] = times[level][stage][j - 1];
                names[level][stage][j] = names[level][stage][j - 1];
            }
            times[level][stage][i] = (int) time;
            names[level][stage][i] = nameMenu.getText();
        }
        if (menu == nameMenu)
            nameMenu.updateVisible();
        current = menu;
    }

    /**
     * Routes each chosen item by identity. The Play page options open their sub-menus or refresh
     * the tracks; Start, Play Again and Next Track ask for rides through start; the main menu
     * buttons open their pages; Exit clears Micro.running; Fast sets 3 physics loops for On and 2
     * for Off.
     */
    public void valueChanged(MenuElement item) {
        if (item == levelOption || item == trackOption) {
            MenuOption option = (MenuOption) item;
            // A pressed Level or Track option opens its sub-menu; otherwise a changed level
            // refreshes the track list.
            if (option.consumePressed())
                open(option.getSubMenu(), true);
            else if (item == levelOption)
                showTracks();
        } else if (item == startButton)
            start(levelOption.getSelectedIndex(), trackOption.getSelectedIndex());
        else if (item == againButton)
            start(level, stage);
        else if (item == nextButton)
            start(level, stage + 1);
        else if (item == playButton)
            open(playMenu, true);
        else if (item == scoresButton)
            showScores();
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

    /**
     * Keeps the finish time, in hundredths, for update(2), place and the table.
     */
    public void setProgress(long time) {
        this.time = time;
    }
}
