import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas plus game-loop thread. State 0 draws and updates nothing, 1 runs the menu, 2 runs the
 * race. All state is static, so only one instance is expected.
 */
final class GameCanvas extends Canvas
    implements Runnable
{
    volatile static int state;

    static boolean lagging;

    private static MIDlet midlet;

    static long lastFrameTime;

    private static GameCanvas instance;

    private static Thread gameThread;

    private static volatile boolean stopRequested;

    private static boolean fullRedraw;

    public GameCanvas(MIDlet parent)
    {
        GameCanvas.midlet = parent;
        GameCanvas.instance = this;
        GameCanvas.gameThread = new Thread(this);
        // State stays 0 while the subsystems load, so paint draws nothing before they exist.
        GameCanvas.state = 0;
        GameCanvas.fullRedraw = true;

        setFullScreenMode(true);

        GameUtils.initRandom();
        VibrationControl.initDisplay(parent, true);
        AudioPlayer.init(true);
        MenuScreen.loadMenu();
        Game.initGame();

        // Set before the thread starts, so its first dispatch goes to the menu.
        GameCanvas.state = 1;
        gameThread.start();
    }

    static final void pauseGame()
    {
        // The pause start is taken once, as the left soft key does, so resuming keeps the whole
        // pause out of the lap time.
        if (state == 2 && !Game.paused)
        {
            Game.paused = true;
            Game.pauseStart = System.currentTimeMillis();
        }
    }

    static final void shutdown()
    {
        // State 0 stops dispatch and drawing. stopRequested ends the loop after the current pass.
        state = 0;
        stopRequested = true;

        // The menu calls shutdown from the game thread itself. Joining the own thread would never
        // return.
        if (Thread.currentThread() != gameThread)
        {
            try
            {
                gameThread.join();
            }
            catch (InterruptedException e) { }
        }

        // From another thread, resources are released only after the loop has ended.
        Game.releaseGame();
        MenuScreen.unloadMenu();
        AudioPlayer.close();
        VibrationControl.releaseDisplay();
        GameUtils.releaseRandom();

        gameThread = null;
        instance = null;

        midlet.notifyDestroyed();
        midlet = null;
    }

    public final void run()
    {
        // Milliseconds gathered since the last update, one frame budget a pass, handed over as
        // the update delta.
        int accumulatedDelta = 0;
        // 25 ms per frame targets 40 updates per second.
        final int FRAME_BUDGET = 25;

        lastFrameTime = System.currentTimeMillis();

        do
        {
            long now = System.currentTimeMillis();
            long nextFrame = lastFrameTime + FRAME_BUDGET;

            int sleepTime = (int)(nextFrame - now);

            if (sleepTime < 0)
            {
                // Far behind schedule: resynchronise instead of catching up
                if (sleepTime < -500)
                {
                    // Over 500 ms late, the backlog is dropped and one frame budget is credited.
                    // Without this, one huge delta would reach the update.
                    nextFrame = System.currentTimeMillis();
                    lagging = false;
                    accumulatedDelta = FRAME_BUDGET;
                }
                else
                {
                    // Up to 500 ms late, this update is skipped and its frame budget is kept for
                    // the next one. The schedule still advances by only 25 ms, so later passes run
                    // without sleeping until it catches up.
                    lagging = true;
                    accumulatedDelta += FRAME_BUDGET;
                }
            }
            else
            {
                try
                {
                    Thread.sleep(sleepTime);
                }
                catch (InterruptedException e) { }

                lagging = false;
                accumulatedDelta += FRAME_BUDGET;
            }

            // Advancing by the fixed budget rather than to the current time keeps frames from
            // drifting.
            lastFrameTime = nextFrame;

            switch (state)
            {
                case 1:
                    if (!lagging)
                    {
                        MenuScreen.update(accumulatedDelta);
                        accumulatedDelta = 0;
                    }

                break;

                case 2:
                    if (!lagging)
                    {
                        Game.tick(accumulatedDelta);
                        accumulatedDelta = 0;
                    }

                break;
            }
        }
        while (!stopRequested);
    }

    protected final void showNotify()
    {
        // A request, not repaintNow: MicroEmulator calls showNotify before the canvas is current,
        // and serviceRepaints there fails on the event thread and stops it.
        repaint();
    }

    protected final void hideNotify()
    {
        // Hiding the canvas pauses a running race.
        pauseGame();
    }

    protected final void paint(Graphics gfx)
    {
        switch (state)
        {
            case 0:

                return;

            case 1:
                MenuScreen.render(gfx, fullRedraw);
                return;

            case 2:
                Game.render(gfx, fullRedraw);

                break;
        }
    }

    protected final void keyPressed(int key)
    {
        int gameCode;

        try
        {
            // getGameAction throws for key codes it does not know. Those keys are passed on with
            // game action 0.
            gameCode = getGameAction(key);
        }
        catch (Exception e)
        {
            gameCode = 0;
        }

        EventFlags.set(key, gameCode);
    }

    protected final void keyReleased(int key)
    {
        int gameCode;

        try
        {
            gameCode = getGameAction(key);
        }
        catch (Exception e)
        {
            gameCode = 0;
        }

        EventFlags.clear(key, gameCode);
    }

    static final void repaintPartial()
    {
        // serviceRepaints blocks until paint has run, so paint sees false only for this call. It
        // is reset to true so system-requested paints redraw everything.
        fullRedraw = false;
        instance.repaint();
        instance.serviceRepaints();
        fullRedraw = true;
    }

    static final void repaintNow()
    {
        instance.repaint();
        instance.serviceRepaints();
    }
}
