import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless host inside the test JVM: the host constructs and
 * starts the MIDlet, and keys reach the canvas through the host's display, as a player's do.
 */
final class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static boolean launched;

    private static DisplayAccess display;

    /** A fresh MIDlet on an empty record store, waited for until the title menu is up. */
    static void start() throws Exception {
        stop();
        if (launched) {
            try {
                RecordStore.deleteRecordStore("Tag Heuer Indy 500");
            } catch (RecordStoreNotFoundException e) {
            }
        }
        restart();
    }

    /** A fresh MIDlet on the record store as the last one left it. */
    static void restart() throws Exception {
        stop();
        if (!launched) {
            launched = true;
            Headless.main(new String[] {"--appclassloader", "system", "TagHeuerIndy500"});
        } else {
            // A phone loads the MIDlet's classes anew at each start; in this one JVM the flag
            // that ended the last game loop is cleared as that load would clear it.
            Field stop = GameCanvas.class.getDeclaredField("stopRequested");
            stop.setAccessible(true);
            stop.setBoolean(null, false);
            ((Common) field(Common.class, "instance")).initMIDlet(true);
        }
        await("the title menu", () -> GameCanvas.state == 1 && MenuScreen.menuState == 1);
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A started MIDlet whose game loop idles, for tests that drive the game's classes directly. */
    static void freeze() throws Exception {
        start();
        GameCanvas.state = 0;
        Thread.sleep(50);
    }

    /** The host's destroyApp, where the game is running. */
    static void stop() throws Exception {
        if (gameRunning()) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        }
    }

    static boolean gameRunning() {
        return MIDletBridge.getCurrentMIDlet() instanceof TagHeuerIndy500;
    }

    /**
     * Taken once a start, as MicroEmulator's map of MIDlets is not safe to read while the game
     * thread hands the screen back to the launcher.
     */
    static DisplayAccess display() {
        return display;
    }

    /** Presses the key that ends the MIDlet and waits until its game thread has handed over. */
    static void pressToExit(int key) throws Exception {
        Thread loop = (Thread) field(GameCanvas.class, "gameThread");
        press(key);
        loop.join(10000);
        if (loop.isAlive()) {
            throw new AssertionError("the game loop did not end");
        }
    }

    /** A key pressed and let go at a player's pace, a few game frames after the last one. */
    static void press(int key) throws InterruptedException {
        Thread.sleep(80);
        display().keyPressed(key);
        display().keyReleased(key);
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    /** Pauses the race with the left soft key, runs the change, and resumes with the right one. */
    static void duringPause(Runnable change) throws InterruptedException {
        press(LEFT_SOFT);
        await("the pause", () -> Game.paused);
        change.run();
        press(RIGHT_SOFT);
        await("the resume", () -> !Game.paused);
    }

    /** A static field the game keeps private, read as the game holds it. */
    static Object field(Class type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int intField(Class type, String name) {
        return ((Integer) field(type, name)).intValue();
    }
}
