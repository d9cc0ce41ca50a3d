/*
 * Checks the menus as a user meets them: the splash order at boot, cursor movement with wrapping
 * and blinking, scrolling through and leaving the Help text, and the Fast option's effect on
 * physics loops. It also checks rules of MenuList and MenuOption objects built directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.boot();
    }

    @Test
    public void startShowsBothSplashesThenTheMainMenu() throws Exception {
        // The screen states end with splash 1, splash 2, then 0 for the menu or the ride.
        assertTrue(Phone.states.toString().endsWith("1, 2, 0]"));
        assertEquals(Boolean.TRUE, Phone.get("inMenu"));
        assertEquals("Main Menu", Phone.title());
    }

    @Test
    public void upAndDownMoveTheAnimatedCursorAndWrap() throws Exception {
        Phone.choose(0);
        // Main Menu has five buttons, so Up from row 0 wraps to row 4.
        Phone.key(Phone.UP);
        assertEquals(4, Phone.selected());
        Phone.key(Phone.DOWN);
        assertEquals(0, Phone.selected());
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.selected());
        // The cursor's blink counter must move on its own within 100 ms.
        Object tick = Phone.get("menu.current.blinkTick");
        Thread.sleep(100);
        assertNotEquals(tick, Phone.get("menu.current.blinkTick"));
    }

    @Test
    public void helpScrollsItsWrappedTextLineByLine() throws Exception {
        Phone.choose(3);
        Phone.key(Phone.FIRE);
        assertEquals("Help", Phone.title());
        // Help rows are text lines, not selectable, so Down scrolls the top row instead of moving
        // a cursor.
        assertEquals(0, Phone.get("menu.current.topIndex"));
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.get("menu.current.topIndex"));
        int last = ((java.util.Vector) Phone.get("menu.current.items")).size() - 1;
        assertTrue(last > 6);
        // The last row is the shared backButton, which returns to the Help page's parent.
        Phone.choose(last);
        Phone.key(Phone.FIRE);
        assertEquals("Main Menu", Phone.title());
    }

    @Test
    public void fastSwitchesThePhysicsStepsAFrame() throws Exception {
        Phone.choose(1);
        Phone.key(Phone.FIRE);
        assertEquals("Options", Phone.title());
        // Fire toggles Fast; On gives 3 physics loops and Off gives 2.
        Phone.key(Phone.FIRE);
        assertEquals("On", Phone.get("menu.fastOption.valueText"));
        assertEquals(3, Phone.get("physicsLoops"));
        Phone.key(Phone.FIRE);
        assertEquals("Off", Phone.get("menu.fastOption.valueText"));
        assertEquals(2, Phone.get("physicsLoops"));
        Phone.command("back");
        assertEquals("Main Menu", Phone.title());
    }

    @Test
    public void downStopsAtTextLinesThatEndAList() throws Exception {
        Object list = Phone.make("MenuList", "List", Phone.midlet, null, null);
        Object line = Phone.make("TextLine", "text");
        for (Object item : new Object[] {Phone.get("menu.backButton"), line, line})
            Phone.call(list, "addItem", item);
        // A button followed only by text lines: Down has nothing selectable to reach, so the
        // selection stays on row 0.
        Phone.call(list, "moveDown");
        assertEquals(0, Phone.get(list, "selected"));

        // A list of text lines alone, all shown, has nothing to scroll to
        Phone.call(list, "clear");
        for (int i = 0; i < 3; i++)
            Phone.call(list, "addItem", line);
        Phone.call(list, "moveDown");
        assertEquals(2, Phone.get(list, "bottomIndex"));
    }

    @Test
    public void aToggleWithNoValuesStartsAtItsIndex() throws Exception {
        // A toggle built with no values and index 1 must report 1, and show On after an action.
        Object toggle = Phone.make("MenuOption", "Sound", 1, Phone.get("menu"), null,
                             true, Phone.midlet, null, false);
        assertEquals(1, Phone.call(toggle, "getSelectedIndex"));
        Phone.call(toggle, "onAction", 1);
        assertEquals("On", Phone.get(toggle, "valueText"));
    }
}
