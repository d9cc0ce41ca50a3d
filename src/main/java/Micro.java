/*
 * A MIDlet that owns the game screen, message factory, physics engine and menu controller, and
 * drives them from one game thread. run first calls init, which builds those objects one per
 * startup step while splash states are shown. It then loops: it forwards changed key input to the
 * engine and the menu, updates the menu while it is shown, runs physicsLoops engine steps per
 * frame and reacts to their result codes, and paces frames to FRAME_DELAY milliseconds. The static
 * flags running, paused and inMenu are shared between the platform's lifecycle callbacks and the
 * game loop; clearing running ends the loop.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Micro extends MIDlet implements Runnable {
    public GameScreen display;
    public MessageFactory messages;
    public GameEngine engine;
    public MenuController menu;

    private Thread gameThread = null;

    public boolean destroyed = false;

    /**
     * Number of engine steps run per frame; setNumPhysicsLoops changes it.
     */
    public int physicsLoops = 2;

    /**
     * rideTime grows by 20 per physics step while riding. crashDeadline is the time at which a
     * crash restarts the level, or 0 when no restart is pending.
     */
    public long startTime = 0, rideTime = 0, crashDeadline = 0;

    public boolean initialized = false;

    public boolean started = false;

    public static  boolean running = false;
    public static  boolean paused = true;

    /**
     * Target frame length in milliseconds, used by both run and goalLoop.
     */
    public static final int FRAME_DELAY = 30;

    public static  boolean inMenu;

    /**
     * Startup stage counter; it stops at STARTUP_FRAMES.
     */
    public static  int frameCount = 0;

    public Micro() {}

    public void gameToMenu() {
        display.prepareMenu();
        inMenu = true;
        menu.show();
    }

    public void menuToGame() {
        menu.hide();
        inMenu = false;
        display.resume();
    }

    public static byte[] readBigFile(String name, int size)
    {
        byte[] dst = null;
        InputStream s;

		try
		{
			// Loads a resource from the classpath root, filling up to size bytes with repeated
			// reads because one read may return fewer bytes; a shorter resource leaves the rest of
			// the array zero.
			s = name.getClass().getResourceAsStream("/" + name);
			dst = new byte[size];
			int n = 0, r;
			while (n < size && (r = s.read(dst, n, size - n)) > 0)
				n += r;
			s.close();
		}
		catch(IOException e) { dst = null; }
        return dst;
    }

    private static byte[] byteBuffer = new byte[1];

    /**
     * Reads one byte from input stream.
     * @param is InputStream.
     * @return The byte read, or -1 at the end of the stream or on an error.
     */
    public static byte readByte(InputStream is) {
		try
		{ if (is.read(byteBuffer, 0, 1) < 1) return -1; }
		catch(IOException e) { return -1; }
        return byteBuffer[0];
    }

    public static InputStream readFile(String name)
    {
        InputStream is;
		// Prefixes '/' when missing, so both 'x' and '/x' resolve from the classpath root.
		if(name.charAt(0) == '/')
	        is = name.getClass().getResourceAsStream(name);
		else
	        is = name.getClass().getResourceAsStream("/" + name);
        return is;
    }

    public static final int STARTUP_FRAMES = 10;

    /**
     * Performs one startup stage per call, chosen by the incremented frameCount: messages, engine,
     * menu pages 1 to 7, then hooking the menu to the screen and setting engine mode 1. It returns
     * the time the stage took, including any sleep, so that init can count down its splash delays.
     */
    private long runStartupStep() {
        frameCount++;
        display.repaint();
        long startTime = System.currentTimeMillis();
        switch (frameCount) {
        case 1:
            messages = new MessageFactory();
            break;

        case 2:
            engine = new GameEngine(messages);
            display.setEngine(engine);
            break;

        case 3:
            menu = new MenuController(this);
            menu.setPage(1);
            break;

        case 4:
            menu.setPage(2);
            break;

        case 5:
            menu.setPage(3);
            break;

        case 6:
            menu.setPage(4);
            break;

        case 7:
            menu.setPage(5);
            break;

        case 8:
            menu.setPage(6);
            break;

        case 9:
			menu.setPage(7);
            break;

        case STARTUP_FRAMES:
            display.setMenu(menu);
            display.setViewOffset(-50, 150);
            setMode(1);
            break;

        // After the last stage, further calls undo the increment and sleep 100 ms, so frameCount
        // stays at STARTUP_FRAMES and each call still uses up time.
        default:
            frameCount--;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            break;
        }
        return System.currentTimeMillis() - startTime;
    }

    public void init() {

        long delay;

        Thread.yield();
        display = new GameScreen(this);

        Display.getDisplay(this).setCurrent(display);

        // Each splash state lasts until the time spent in startup steps adds up to 3000 ms; once
        // every stage is done, each step sleeps 100 ms, so the countdown always finishes.
        display.setScreenState(1);
        // Make sure initial canvas drawing happens
        while (!display.isShown())
            runStartupStep();
        delay = 3000;
        while (delay > 0)
            delay -= runStartupStep();
        display.setScreenState(2);
        delay = 3000;
        while (delay > 0)
            delay -= runStartupStep();
        // Any stages not yet run are completed before state 0 is set and initialized becomes true.
        while (frameCount < STARTUP_FRAMES)
            runStartupStep();
        display.setScreenState(0);
        initialized = true;
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        // Entering and leaving the display's monitor waits until no other thread holds it before
        // the menu is torn down.
        synchronized (display) {
        }
        destroyed = true;

        menu.destroy();

        notifyDestroyed();
    }

    protected void startApp() {
        running = true;
        paused = false;
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    protected void pauseApp() {
        paused = true;
        if (!inMenu)
            gameToMenu();
        System.gc();
    }

    public void restart(boolean canShowMessage) {
        // Resets the engine and all ride timers; the level and stage message is shown for 3
        // seconds only when canShowMessage is true.
        engine.reset(true);
        startTime = 0;
        rideTime = 0;
        crashDeadline = 0;

        if (canShowMessage)
            display.showMessage(messages.getMessage(menu.getLevel(),
                    menu.getStage()), 3000);
        display.refresh();
    }

    public void run() {

        long currTime, lastTime = 0;
        int action;

        // init runs on the game thread, so startApp returns right after starting it.
        if (!initialized)
            init();

        display.setCommandListener(display);

        // Reset timer
        restart(false);
        // Whenever consumeRestart returns true after a menu update, the level restarts with its
        // message shown.
        menu.update(0);
        if (menu.consumeRestart())
            restart(true);

        while (running) {
            // Input is forwarded only when the menu's input differs from the engine's; the
            // translated key goes to both.
            if (engine.getInput() != menu.getInput()) {
                action = display.translateKey(menu.getInput());
                engine.setInput(action);
                menu.sendKey(action);
			}

            try {
                // Update menu while it is shown
                if (inMenu) {
                    menu.update(1);
                    if (menu.consumeRestart())
                        restart(true);
                }

                // Once riding has started, each physics step adds 20 to rideTime, and the result
                // code from runStep selects the reaction below.
                for (int n = physicsLoops; n > 0; n--) {
                    if (started)
                            rideTime += 20;
                    if (startTime == 0)
                        startTime = System.currentTimeMillis();
                    // Code 3 starts a 3-second crash countdown once, showing Crashed and painting
                    // immediately; when the deadline passes, the level restarts.
                    if ((action = engine.runStep()) == 3 &&
                        crashDeadline == 0) {
                        crashDeadline = System.currentTimeMillis() + 3000;
                        display.showMessage("Crashed", 3000);
                        display.repaint();
                        display.serviceRepaints();
                    }
                    if (crashDeadline != 0 && crashDeadline < System.currentTimeMillis()) {
                        // Reset on crash here!
                        restart(true);
                    }
                    // Code 5 shows Crashed, waits up to 1 second but not past a pending crash
                    // deadline, then restarts.
                    if (action == 5) {
                        display.showMessage("Crashed", 3000);
                        display.repaint();
                        display.serviceRepaints();

                        try {
                            long delay = 1000;
                            if (crashDeadline > 0)
                                delay = Math.min(crashDeadline -
                                                 System.currentTimeMillis(),
                                                 1000);
                            if (delay > 0)
                                Thread.sleep(delay);
                        } catch (InterruptedException ie) {}

                        // Reset on crash here
                        restart(true);
                    } else if (action == 4) {
                        // Code 4 clears the timers, and started is cleared below, so rideTime
                        // stops counting.
                        startTime = 0;
                        rideTime = 0;
                    } else if (action == 1 || action == 2) {
                        // Codes 1 and 2 end the ride: code 2 takes 10 off rideTime, goalLoop plays
                        // out about one more second, and rideTime/10 becomes the progress value.
                        // For example, rideTime 12340 with code 2 gives progress 1233.
                        if (action == 2)
                            rideTime -= 10;
                        goalLoop();
                        menu.setProgress(rideTime / 10);
                        menu.update(2);
                        if (menu.consumeRestart())
                            restart(true);
                        if (!running)
                            break;
                    }

                    // Counting resumes on the next step for any code other than 4.
                    started = action != 4;
                }

                if (running) {
                    engine.tick();

                    // Sleep until next frame starts
                    if ((currTime = System.currentTimeMillis()) - lastTime < FRAME_DELAY) {
                        try {
                            synchronized (this) {
                                this.wait(Math.max(FRAME_DELAY -
                                                           (currTime - lastTime),
                                                           1));
                            }
                        } catch (InterruptedException e) {
                        }
                        lastTime = System.currentTimeMillis();
                    } else
                        lastTime = currTime;

                    display.repaint(); 
                }
            } catch (Exception e) {
            }
        }

        // Reached once running is cleared; destroyApp is called here only if it has not already
        // run.
        if (!destroyed)
            destroyApp(true);
    }

    public  void goalLoop() {
        int action;
        long currTime, lastTime = 0, delay;
        // Shows Finished when the engine reports finished, otherwise Wheelie!, then keeps stepping
        // and painting for one second.
        if (!engine.finished)
            display.showMessage("Wheelie!", 1000);
        else
            display.showMessage("Finished", 1000);
        long deadline = System.currentTimeMillis() + 1000;
        while (deadline > System.currentTimeMillis()) {
            // Opening the menu ends the goal sequence at once.
            if (inMenu) {
                display.repaint();
                return;
            }
            for (int i = physicsLoops; i > 0; i--) {
                action = engine.runStep();

                // Code 5 sleeps out the rest of the second and ends the loop early.
                if (action == 5) {
                    try {
                        if ((delay = deadline - System.currentTimeMillis()) > 0)
                            Thread.sleep(delay);
                    } catch (InterruptedException e) {}
                    return;
                }
            }

            engine.tick();

            // Sleep until next frame starts
            if ((currTime = System.currentTimeMillis()) - lastTime < FRAME_DELAY) {
                try {
                    synchronized (this) {
                        this.wait(Math.max(FRAME_DELAY - (currTime -
                                lastTime), 1));
                    }
                } catch (InterruptedException e) {}

                lastTime = System.currentTimeMillis();
            } else
                lastTime = currTime;

            display.repaint();
        }
    }

    public void setNumPhysicsLoops(int numPhysicsLoops) {
        physicsLoops = numPhysicsLoops;
    }
	public void setMode(int mode) {
		engine.setState(mode);
	}
}
