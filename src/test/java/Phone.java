import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots Micro once a JVM in MicroEmulator's Headless host, sends it keys as the
 * phone does, and reads the running MIDlet's fields by reflection (its classes
 * are not the test's: the emulator loads them through its own class loader).
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    public static MIDlet midlet;
    /** The screen states seen while booting. */
    public static Vector states = new Vector();

    public static void boot() throws Exception {
        // Each test class calls boot, so returning here keeps one emulator and one MIDlet for the
        // whole JVM, and tests share its state.
        if (midlet != null)
            return;
        Headless.main(new String[] {"Micro"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // After 20 s the loop just ends without failing, and the tests' own asserts report a menu
        // that never showed.
        long deadline = System.currentTimeMillis() + 20000;
        boolean shown = false;
        while (!shown && System.currentTimeMillis() < deadline) {
            // get gives null until the field is set; equals on TRUE treats that as not shown.
            shown = Boolean.TRUE.equals(get("inMenu"));
            Object state = get("display.screenState");
            // A state is added only when it differs from the last one, so the list holds changes
            // rather than one entry per 20 ms poll. A state seen again after another is added
            // again.
            if (state != null &&
                (states.isEmpty() || !state.equals(states.lastElement())))
                states.addElement(state);
            Thread.sleep(20);
        }
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Holds a key for ms milliseconds, then lets the game see the release. */
    public static void hold(int key, long ms) throws Exception {
        display().keyPressed(key);
        Thread.sleep(ms);
        display().keyReleased(key);
        // Gives the game time to see the release before the next key arrives.
        Thread.sleep(120);
    }

    public static void key(int key) throws Exception {
        hold(key, 120);
    }

    /** Waits up to 10 s for a field to take a value, and checks that it has. */
    public static void waitFor(String path, Object value) throws Exception {
        // 100 tries at 100 ms make the 10 s. The value must not be null. The assert reads the
        // field again, so a failure shows its last value.
        for (int i = 0; i < 100 && !value.equals(get(path)); i++)
            Thread.sleep(100);
        org.junit.Assert.assertEquals(value, get(path));
    }

    /** The soft key's command: "menu" or "back". */
    public static void command(String name) throws Exception {
        display().commandAction((Command) get("display." + name + "Command"),
                                (Displayable) get("display"));
        Thread.sleep(120);
    }

    /** A field of the MIDlet, or of its fields' values: "menu.current.title". */
    public static Object get(String path) throws Exception {
        return get(midlet, path);
    }

    public static Object get(Object o, String path) throws Exception {
        int dot;
        // A null at any step ends the walk and returns null. A missing field throws, because only
        // the class's own declared fields are searched, not inherited ones.
        while (o != null && path != null) {
            dot = path.indexOf('.');
            o = field(o.getClass(), dot < 0 ? path : path.substring(0, dot)).get(o);
            path = dot < 0 ? null : path.substring(dot + 1);
        }
        return o;
    }

    public static void set(Object o, String name, Object value) throws Exception {
        field(o.getClass(), name).set(o, value);
    }

    public static Object call(Object o, String name, Object... args) throws Exception {
        // Takes the first own method with that name and argument count, so overloads of equal
        // count are told apart by nothing.
        for (Method m : o.getClass().getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        throw new NoSuchMethodException(name);
    }

    /** A new object of one of the MIDlet's classes, through its only constructor. */
    public static Object make(String name, Object... args) throws Exception {
        // The class has to come from the MIDlet's loader, since the test's loader would give a
        // different class. Only public constructors count.
        return midlet.getClass().getClassLoader().loadClass(name)
                .getConstructors()[0].newInstance(args);
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static String title() throws Exception {
        return (String) get("menu.current.title");
    }

    public static int selected() throws Exception {
        // Throws NullPointerException if the field is null.
        return (Integer) get("menu.current.selected");
    }

    /** Moves the cursor down to item n of the current page. */
    public static void choose(int n) throws Exception {
        // At most 20 presses; if n is never reached this returns without failing.
        for (int i = 0; i < 20 && selected() != n; i++)
            key(DOWN);
    }
}
