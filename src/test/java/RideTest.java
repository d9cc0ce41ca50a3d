/*
 * Drives the booted emulator through the game's menus and keys to check that a ride starts,
 * crashes and pauses, then builds fresh engines through the MIDlet's own class loader and steps
 * them by hand to check the codes runStep returns. All tests share one booted MIDlet, so each UI
 * test starts again from gameToMenu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RideTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    // Play, Start on the first track, as the menus are from the main menu
    static void startRide() throws Exception {
        // Going back to the main menu first makes each test start the same way, wherever the
        // previous test left the game.
        Phone.call(Phone.midlet, "gameToMenu");
        Phone.choose(0);
        Phone.key(Phone.FIRE);
        Phone.choose(2);
        Phone.key(Phone.FIRE);
        assertEquals(Boolean.FALSE, Phone.get("inMenu"));
    }

    static double rearX() throws Exception {
        return ((double[]) Phone.get("engine.view"))[0];
    }

    @Test
    public void startShowsTheTrackAndTheTimeRunsOnceTheBikeMoves() throws Exception {
        startRide();
        assertEquals("Warm Up", Phone.get("display.message"));
        Thread.sleep(300);
        // With no key pressed, rideTime is still 0 after 300 ms.
        assertEquals(0L, Phone.get("rideTime"));
        Phone.display().keyPressed(Phone.UP);
        // Holds UP for at most 50 polls of 100 ms, until the rear x passes 200.
        for (int i = 0; i < 50 && rearX() < 200; i++)
            Thread.sleep(100);
        Phone.display().keyReleased(Phone.UP);
        assertTrue((Long) Phone.get("rideTime") > 0);
        assertTrue(rearX() > 200);
    }

    @Test
    public void leaningBackHardCrashesAndTheBikeRestarts() throws Exception {
        startRide();
        Phone.hold(Phone.UP, 600);
        Phone.display().keyPressed(Phone.LEFT);
        Phone.waitFor("display.message", "Crashed");
        Phone.display().keyReleased(Phone.LEFT);
        Phone.waitFor("display.message", "Warm Up");
        // The restart is checked as the rear x coming back to within 1 of 60.
        assertEquals(60.0, rearX(), 1);
    }

    @Test
    public void theMenuCommandPausesTheRideAndBackResumesIt() throws Exception {
        startRide();
        Phone.command("menu");
        assertEquals("Main Menu", Phone.title());
        Phone.command("back");
        assertEquals(Boolean.FALSE, Phone.get("inMenu"));
    }

    // The engine's rules, on a new engine on the first track

    static Object engine() throws Exception {
        // The new engine is built from the running MIDlet's messages, through GameEngine's only
        // constructor.
        return Phone.make("GameEngine", Phone.get("messages"));
    }

    // Steps the engine with an action held; gives the first code that is not
    // 0 or 4, or else the last code
    static int ride(Object engine, int action, int steps) throws Exception {
        Phone.set(Phone.midlet, "inMenu", false);
        Phone.call(engine, "setInput", action);
        int code = 0, first = 0;
        for (int i = 0; i < steps; i++) {
            code = (Integer) Phone.call(engine, "runStep");
            // Codes 0 and 4 are passed over: steps giving 0, 0, 2, 4 return 2, and steps giving
            // only 4 return 4.
            if (first == 0 && code != 0 && code != 4)
                first = code;
        }
        return first != 0 ? first : code;
    }

    @Test
    public void aBikeAtRestHasNotStarted() throws Exception {
        assertEquals(4, ride(engine(), 0, 50));
    }

    @Test
    public void crossingTheFinishWithTheFrontWheelUpIsAWheelie() throws Exception {
        Object e = engine();
        int[] track = (int[]) Phone.get(e, "track");
        // Places the rear wheel 150 left of the track's fourth-last int, with 32 added to its
        // third-last.
        double x = track[track.length - 4] - 150, y = track[track.length - 3] + 32;
        // the bike turned 30 degrees back about its rear wheel, riding right
        double[] wheelie = {x, y, x + 104, y + 60, x - 6, y + 110};
        double[] pos = (double[]) Phone.get(e, "pos"), old = (double[]) Phone.get(e, "old");
        for (int i = 0; i < 6; i++) {
            pos[i] = wheelie[i];
            // Each old x is 10 less than pos and each old y equals it.
            old[i] = wheelie[i] - (i % 2 == 0 ? 10 : 0);
        }
        assertEquals(2, ride(e, 0, 20));
        assertEquals(Boolean.FALSE, Phone.get(e, "finished"));
    }

    @Test
    public void aBikeBelowTheTrackHasFallen() throws Exception {
        Object e = engine();
        double[] pos = (double[]) Phone.get(e, "pos"), old = (double[]) Phone.get(e, "old");
        // Odd indices are the y values, so all three points are set to -5000 in y.
        for (int i = 1; i < 6; i += 2)
            pos[i] = old[i] = -5000;
        assertEquals(5, ride(e, 0, 1));
    }

    @Test
    public void noInputDrivesTheBikeAfterACrash() throws Exception {
        Object still = engine(), driven = engine();
        assertEquals(3, ride(still, 3, 200));
        assertEquals(3, ride(driven, 3, 200));
        // After the crash, one engine gets 90 steps with no action and the other gets 30 steps
        // each of actions 4, 3 and 2. Equal pos arrays, with no tolerance, show that the input had
        // no effect.
        ride(still, 0, 90);
        ride(driven, 4, 30);
        ride(driven, 3, 30);
        ride(driven, 2, 30);
        assertArrayEquals((double[]) Phone.get(still, "pos"),
                          (double[]) Phone.get(driven, "pos"), 0);
    }
}
