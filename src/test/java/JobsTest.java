/*
 * Runs the whole MIDlet in the headless host and checks each job by pressing keys as a player
 * would: the title menu and its screens, a race from start to finish, pausing, timing, best times
 * kept across a restart, exiting, and silent sound. The game handles keys on its own thread, so
 * after a press each test waits on game state with Host.await before it asserts. Most races are
 * shortened by moving the player near the line during a pause.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.EventDispatcher;

/** One test a job of shared/JOBS.md, with the game started by the host and driven by keys. */
public class JobsTest {
    /**
     * Before each test: a fresh MIDlet on an empty record store, with the title menu up.
     */
    @Before
    public void startGame() throws Exception {
        Host.start();
    }

    @AfterClass
    public static void stopGame() throws Exception {
        Host.stop();
    }

    /**
     * The highlighted title-menu button, read from a private field.
     */
    private static int selected() {
        return Host.intField(MenuScreen.class, "selectedIndex");
    }

    /** From the title menu, moves to the button and picks it. */
    private static void pick(int button) throws Exception {
        while (selected() != button) {
            int before = selected();
            Host.press(Host.DOWN);
            Host.await("the selection to move", () -> selected() != before);
        }
        Host.press(Host.FIRE);
    }

    /**
     * Button 0 starts a race, shown by GameCanvas.state 2; the race counts as started once
     * raceState becomes 1.
     */
    private static void startRace() throws Exception {
        pick(0);
        Host.await("the race", () -> GameCanvas.state == 2);
        // The rolling start is moved close to the line.
        Host.duringPause(() -> Game.player.distance = 4096000 - 2048);
        Host.await("the start", () -> Game.raceState == 1);
    }

    @Test
    public void start() throws Exception {
        // The canvas the host shows is the game's own, at 176 by 220.
        Canvas canvas = (Canvas) Host.display().getCurrent();
        assertTrue(canvas instanceof GameCanvas);
        assertEquals(176, canvas.getWidth());
        assertEquals(220, canvas.getHeight());
        // The menu's clock advances even with no key pressed.
        int clock = Host.intField(MenuScreen.class, "elapsedMs");
        Thread.sleep(200);
        assertTrue("the clock under the menu runs", Host.intField(MenuScreen.class, "elapsedMs") > clock);
    }

    @Test
    public void titleMenuMovesWrapsAndPicks() throws Exception {
        // UP from the first button wraps to the last, button 3, and DOWN wraps back.
        Host.press(Host.UP);
        Host.await("the wrap to the last button", () -> selected() == 3);
        Host.press(Host.DOWN);
        Host.await("the wrap to the first button", () -> selected() == 0);
        // Button 2 first slides the buttons out (menuState 2), then shows best times (5).
        pick(2);
        Host.await("the buttons to slide out", () -> MenuScreen.menuState == 2);
        Host.await("best times", () -> MenuScreen.menuState == 5);
    }

    @Test
    public void race() throws Exception {
        startRace();
        // Crossing the line from the rolling start begins lap 1.
        assertEquals(1, Game.player.lap);
        // Holding UP for half a second must raise the speed above 46792.
        Host.display().keyPressed(Host.UP);
        Thread.sleep(500);
        Host.display().keyReleased(Host.UP);
        assertTrue("UP accelerates", Game.player.speed > 46792);
        assertTrue(Game.player.getSpeedMph() > 0);
        assertTrue("the race clock runs", Game.elapsedMs > 0);
        // Holding LEFT must make the lateral position negative. Afterwards the race view is
        // painted once to an offscreen image, where any exception fails the test.
        Host.display().keyPressed(Host.LEFT);
        Thread.sleep(200);
        assertTrue("LEFT steers", Game.player.lateral < 0);
        Host.display().keyReleased(Host.LEFT);
        // The race view, HUD and banners paint through the JSR 184 stand-in.
        Game.render(Image.createImage(176, 220).getGraphics(), true);
    }

    @Test
    public void raceTimeKeepsToRealTimeWhereAPaintTakesLongerThanAFrame() throws Exception {
        // The host paints at most 25 times a second, so a paint takes up to 40 of a frame's 25 ms.
        EventDispatcher.maxFps = 25;
        // maxFps caps the host's paints; the finally block puts it back to -1 for the tests that
        // follow.
        try {
            startRace();
            // While the start banner holds (state 1), its timer counts down game time.
            Host.await("the start banner to hold", () -> Host.intField(LapBanner.class, "state") == 1);
            long begin = System.currentTimeMillis();
            int hold = Host.intField(LapBanner.class, "timer");
            Thread.sleep(600);
            // The timer's fall over a 600 ms sleep must match real time to within a fifth: 600
            // real ms allows 481 to 719 game ms, so slow paints must not slow the game clock.
            int gameMs = hold - Host.intField(LapBanner.class, "timer");
            long realMs = System.currentTimeMillis() - begin;
            assertTrue(gameMs + " ms of game time in " + realMs + " ms", Math.abs(gameMs - realMs) < realMs / 5);
        } finally {
            EventDispatcher.maxFps = -1;
        }
    }

    @Test
    public void pauseKeepsThePauseOutOfTheLapTime() throws Exception {
        startRace();
        Host.press(Host.LEFT_SOFT);
        Host.await("the pause", () -> Game.paused);
        // elapsedMs must stand still through the 400 ms pause and must have gained less than 300
        // ms after the resume.
        int clock = Game.elapsedMs;
        Thread.sleep(400);
        assertEquals("the clock stands while paused", clock, Game.elapsedMs);
        Host.press(Host.RIGHT_SOFT);
        Host.await("the resume", () -> !Game.paused);
        Thread.sleep(100);
        assertTrue(Game.elapsedMs < clock + 300);

        // The host pausing the MIDlet pauses the race in the same way.
        MIDletBridge.getMIDletAccess().pauseApp();
        // pauseApp from the host sets paused at once, and the right soft key resumes the race as
        // before.
        assertTrue(Game.paused);
        clock = Game.elapsedMs;
        Thread.sleep(400);
        Host.press(Host.RIGHT_SOFT);
        Host.await("the resume", () -> !Game.paused);
        Thread.sleep(100);
        // The clock may not go back, and it must have gained less than 300 ms, so the 400 ms pause
        // is left out.
        assertTrue("clock " + Game.elapsedMs + " after " + clock, Game.elapsedMs >= clock && Game.elapsedMs < clock + 300);

        // Left soft pauses the race; pressed again during the pause, it leaves the race for the
        // title menu.
        Host.press(Host.LEFT_SOFT);
        Host.await("the pause", () -> Game.paused);
        Host.press(Host.LEFT_SOFT);
        Host.await("the title menu", () -> GameCanvas.state == 1 && MenuScreen.menuState == 1);
    }

    @Test
    public void finishShowsStandings() throws Exception {
        startRace();
        // The race is cut to its last lap, and the car is moved near the line.
        Host.duringPause(() -> {
            Game.player.lap = Game.lapsTotal - 1;
            Game.player.distance = 4096000 - 2048;
        });
        Host.await("the race to end", () -> Game.raceState == 2);
        // After the finish the game moves on to the standings, menuState 3.
        Host.await("the standings", () -> GameCanvas.state == 1 && MenuScreen.menuState == 3);
        assertTrue("the race time is the best time", MenuScreen.bestTimeMs < 268435455);
        // The player's place in the standings matches the car's place, and the time at that place
        // is the best time just set.
        assertEquals(Game.player.place, Host.intField(MenuScreen.class, "playerPosition"));
        int[] times = (int[]) Host.field(MenuScreen.class, "computerTimes");
        assertEquals(MenuScreen.bestTimeMs, times[Game.player.place]);
        Host.press(Host.LEFT_SOFT);
        Host.await("the title menu", () -> MenuScreen.menuState == 1);
    }

    @Test
    public void bestTimesAreSavedAtExitAndLoadedAtStart() throws Exception {
        // A fresh store shows no best times.
        pick(2);
        Host.await("best times", () -> MenuScreen.menuState == 5);
        assertEquals("No Best Time", Host.field(MenuScreen.class, "bestTimeText"));
        assertEquals("No Best Time", Host.field(MenuScreen.class, "bestLapText"));
        Host.press(Host.LEFT_SOFT);
        Host.await("the title menu", () -> MenuScreen.menuState == 1);

        // As a race leaves them.
        MenuScreen.bestTimeMs = 83456;
        // The values set here are saved when left soft exits from the title menu, and read again
        // at the restart, which keeps the store.
        MenuScreen.bestTimeTag = 7;
        MenuScreen.bestLapMs = 9050;
        MenuScreen.bestLapTag = 3;
        Host.pressToExit(Host.LEFT_SOFT);
        Host.restart();
        pick(2);
        Host.await("best times", () -> MenuScreen.menuState == 5);
        // Each text shows minutes, seconds and milliseconds, with the tag as the last digit: 83456
        // with tag 7 gives 01:23.4567.
        assertEquals("01:23.4567", Host.field(MenuScreen.class, "bestTimeText"));
        assertEquals("00:09.0503", Host.field(MenuScreen.class, "bestLapText"));
    }

    @Test
    public void helpScrollsWithinItsLines() throws Exception {
        pick(1);
        Host.await("help", () -> MenuScreen.menuState == 4);
        Host.press(Host.UP);
        Thread.sleep(100);
        // UP at the first line leaves the offset at 0.
        assertEquals(0, Host.intField(MenuScreen.class, "scrollOffset"));
        Image view = Image.createImage(176, 220);
        MenuScreen.render(view.getGraphics(), true);
        // The pixel at (6, 58) takes the up arrow's colour only when there are lines above.
        assertNotEquals("no arrow above the first line", arrowColour(), pixel(view, 6, 58));
        // Fifteen DOWN presses go beyond the lines, yet the offset stops at 13.
        for (int i = 0; i < 15; i++) {
            Host.press(Host.DOWN);
        }
        Host.await("the last lines", () -> Host.intField(MenuScreen.class, "scrollOffset") == 13);
        Thread.sleep(100);
        assertEquals(13, Host.intField(MenuScreen.class, "scrollOffset"));
        MenuScreen.render(view.getGraphics(), true);
        assertEquals("the arrow above", arrowColour(), pixel(view, 6, 58));
        Host.press(Host.LEFT_SOFT);
        Host.await("the title menu", () -> MenuScreen.menuState == 1);
    }

    /**
     * The colour of the top-left pixel of the up arrow image.
     */
    private static int arrowColour() throws Exception {
        return pixel((Image) Host.field(MenuScreen.class, "arrowUpImage"), 0, 0);
    }

    /**
     * Reads one ARGB pixel with getRGB.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void credits() throws Exception {
        // Button 3 opens the credits (menuState 6), and left soft returns to the title menu.
        pick(3);
        Host.await("credits", () -> MenuScreen.menuState == 6);
        Host.press(Host.LEFT_SOFT);
        Host.await("the title menu", () -> MenuScreen.menuState == 1);
    }

    @Test
    public void exitFromTheTitleMenu() throws Exception {
        // Left soft on the title menu ends the MIDlet: state goes to 0, Game.player is released
        // and no game thread is left.
        Host.pressToExit(Host.LEFT_SOFT);
        assertFalse(Host.gameRunning());
        assertEquals(0, GameCanvas.state);
        assertNull("the game is released", Game.player);
        assertNull(Host.field(GameCanvas.class, "gameThread"));
    }

    @Test
    public void exitFromTheHost() throws Exception {
        // The thread is taken before stop, and stop must leave it ended.
        Thread loop = (Thread) Host.field(GameCanvas.class, "gameThread");
        Host.stop();
        assertFalse(Host.gameRunning());
        assertFalse("the game loop has ended", loop.isAlive());
    }

    @Test
    public void soundStaysSilentWhereTheHostListsNoPlayback() throws Exception {
        // With no playback listed by the host, sound support is off and no player is created.
        assertFalse((Boolean) Host.field(AudioPlayer.class, "audioSupported"));
        assertNull(Host.field(AudioPlayer.class, "musicPlayer"));
        assertNull(Host.field(AudioPlayer.class, "soundPlayer"));
    }
}
