/*
 * Exit from the main menu must stop the loop and destroy the app, saving Fast so that a newly made
 * menu controller sets it back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEndsTheLoopAndKeepsFastForTheNextStart() throws Exception {
        Phone.boot();
        Phone.set(Phone.midlet, "physicsLoops", 3);
        // Row 4 of the main menu is Exit.
        Phone.choose(4);
        Phone.display().keyPressed(Phone.FIRE);
        Thread.sleep(500);
        assertEquals(Boolean.FALSE, Phone.get("running"));
        assertEquals(Boolean.TRUE, Phone.get("destroyed"));

        // The next start's menu reads Fast back from the record store
        Phone.set(Phone.midlet, "physicsLoops", 2);
        Phone.make("MenuController", Phone.midlet);
        assertEquals(3, Phone.get("physicsLoops"));
    }
}
