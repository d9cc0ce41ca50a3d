/*
 * Drives the menu controller through finished rides: a real ride that ends on the Name page, the
 * High Scores entry and the track the finish opens, saving and reloading the progress record,
 * keeping the best three times in order, and Next Track on a level's last track.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class FinishTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    /**
     * Returns the text of row n of the current menu page.
     */
    static String line(int n) throws Exception {
        return (String) Phone.get(((java.util.Vector) Phone.get("menu.current.items"))
                                  .elementAt(n), "text");
    }

    @Test
    public void aFinishTakesANameGoesIntoHighScoresAndOpensTheNextTrack()
            throws Exception {
        RideTest.startRide();
        Phone.display().keyPressed(Phone.UP);
        // The first finish of a track always places, so the Name page opens.
        Phone.waitFor("menu.current.title", "Name");
        Phone.display().keyReleased(Phone.UP);
        assertEquals("Finished", Phone.get("display.message"));
        Thread.sleep(100);
        // These keys edit the default AAA name into the BAA that High Scores lists below.
        Phone.key(Phone.UP);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertEquals("Finished", Phone.title());
        assertTrue(line(0).startsWith("Time 0:0"));

        Phone.command("back");
        // Main menu row 2 is High Scores, which shows the Play page's level 0, track 0.
        Phone.choose(2);
        Phone.key(Phone.FIRE);
        assertEquals("Warm Up", line(0));
        assertTrue(line(1).startsWith("1. BAA 0:0"));

        Phone.command("back");
        // Opens Play; row 1 is the Track option, where Right moves to track 1, opened by the
        // finish, and row 2 is Start.
        Phone.choose(0);
        Phone.key(Phone.FIRE);
        Phone.choose(1);
        Phone.key(Phone.RIGHT);
        Phone.choose(2);
        Phone.key(Phone.FIRE);
        assertEquals(Boolean.FALSE, Phone.get("inMenu"));
        assertEquals("Hills", Phone.get("display.message"));
    }

    // Finishes a track in a time as Micro does, entering the name if asked
    static void finish(int level, int stage, long time) throws Exception {
        Object menu = Phone.get("menu");
        Phone.set(menu, "level", level);
        Phone.set(menu, "stage", stage);
        Phone.call(menu, "setProgress", time);
        Phone.call(menu, "update", 2);
        // A placing time opens the Name page, and opening the finished page from it writes the
        // time and name into the table.
        if ("Name".equals(Phone.title()))
            Phone.call(menu, "open", Phone.get(menu, "finishedMenu"), false);
    }

    @Test
    public void destroySavesWhatANewMenuReadsBack() throws Exception {
        finish(1, 1, 777);
        Object menu = Phone.get("menu");
        Phone.call(menu, "destroy");
        Object loaded = Phone.make("MenuController", Phone.midlet);
        // The four saved fields, compared as deep strings, must match.
        assertEquals(777, ((int[][][]) Phone.get(loaded, "times"))[1][1][0]);
        for (String field : new String[] {"times", "names", "unlocked", "name"})
            assertEquals(Arrays.deepToString(new Object[] {Phone.get(menu, field)}),
                         Arrays.deepToString(new Object[] {Phone.get(loaded, field)}));
    }

    @Test
    public void theBestThreeTimesAreKeptInOrder() throws Exception {
        // The table after each finish: {500}, {300, 500}, {300, 400, 500}; 600 places fourth, so
        // no Name page opens and the title stays Finished.
        finish(1, 2, 500);
        finish(1, 2, 300);
        finish(1, 2, 400);
        finish(1, 2, 600);
        assertEquals("Finished", Phone.title());
        assertArrayEquals(new int[] {300, 400, 500},
                          ((int[][][]) Phone.get("menu.times"))[1][2]);
    }

    @Test
    public void nextTrackOnTheLastTrackOfALevelStartsNothing() throws Exception {
        Object menu = Phone.get("menu");
        ((int[]) Phone.get(menu, "unlocked"))[0] = 2;
        // Next asks for track 3, above unlocked[0] = 2, so no restart is set and stage stays 2.
        finish(0, 2, 900);
        Phone.call(menu, "valueChanged", Phone.get(menu, "nextButton"));
        assertFalse((Boolean) Phone.call(menu, "consumeRestart"));
        assertEquals(2, Phone.get(menu, "stage"));
    }
}
