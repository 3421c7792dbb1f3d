/*
 * Runs the race screen as static state: initGame loads images and creates the cars, resetGame puts
 * them on the grid, tick advances one frame, render draws it, and releaseGame drops the
 * references. raceState is 0 before the start, 1 during the race and 2 after the finish, and
 * Car.update moves it forward. When not paused, tick reads the held keys and updates the player,
 * rivals, ranking, renderer and banner in that order, then asks for a repaint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Game {
    static volatile int raceState;
    static volatile boolean paused;
    static int lapsTotal;
    static long startTime;
    static int elapsedMs;
    static Car player;
    static boolean readyShown;
    private static Image pauseImage;
    private static Image menuImage;
    private static int pauseX;
    private static int pauseY;
    private static int menuY;

    static long pauseStart;

    static final void initGame() {
        lapsTotal = 10;
        GameRenderer.init();
        LapBanner.loadImages();
        RivalCars.createRivals();
        player = new Car();
        pauseImage = GameUtils.loadImage("/pause.png");
        menuImage = GameUtils.loadImage("/game_menu.png");
        // The shift binds after the subtraction, so this is (176 - width) / 2, centering the image
        // on a 176 by 220 screen.
        pauseX = 176 - pauseImage.getWidth() >> 1;
        pauseY = 220 - pauseImage.getHeight() >> 1;
        menuY = 220 - menuImage.getHeight();
    }

    static final void releaseGame() {
        menuImage = null;
        pauseImage = null;
        player = null;
        RivalCars.releaseRivals();
        LapBanner.releaseImages();
        GameRenderer.release();
    }

    static final void resetGame() {
        initPlayer(7);
        RivalCars.placeRivals();
        readyShown = false;
        paused = false;
        raceState = 0;
    }

    static final void tick(int delta) {
        if (paused) {
            if (EventFlags.leftSoftKeyCount != 0) {
                GameCanvas.state = 0;
                AudioPlayer.stopSound();
                MenuScreen.loadImages();
                GameCanvas.state = 1;
                GameCanvas.repaintNow();
                return;
            }

            if (EventFlags.rightSoftKeyCount != 0) {
                paused = false;
                // Moving startTime forward by the pause length keeps paused time out of lap and
                // race times.
                startTime += System.currentTimeMillis() - pauseStart;
                EventFlags.reset();
            }
        } else {
            // After the finish, control returns to the menu only once the last banner has gone.
            if (raceState == 2 && LapBanner.currentImage == null) {
                GameCanvas.state = 0;
                AudioPlayer.stopSound();
                MenuScreen.loadImages();
                MenuScreen.randomizeComputers(player.place);
                MenuScreen.menuState = 3;
                GameCanvas.state = 1;
                GameCanvas.repaintNow();
                EventFlags.reset();
                return;
            }

            if (EventFlags.leftSoftKeyCount != 0) {
                paused = true;
                pauseStart = System.currentTimeMillis();
                EventFlags.reset();
            } else {
                if (raceState == 1) {
                    int held = EventFlags.heldMask;
                    int throttle = 2;
                    if ((held & 1) != 0) {
                        throttle = 3;
                    }

                    // Bit 2 is tested after bit 1, so holding both gives throttle 1; holding bits
                    // 4 and 8 together cancels to no steering.
                    if ((held & 2) != 0) {
                        throttle = 1;
                    }

                    player.update(throttle, delta);
                    player.updateSector();
                    int steer = 0;
                    if ((held & 4) != 0) {
                        --steer;
                    }

                    if ((held & 8) != 0) {
                        ++steer;
                    }

                    player.steer(steer, delta);
                    elapsedMs = (int) (System.currentTimeMillis() - startTime);
                } else {
                    // Before the start and after the finish the player runs without steering, and
                    // the elapsed time stays 0.
                    player.update(2, delta);
                    player.updateSector();
                    elapsedMs = 0;
                }

                RivalCars.updateRivals(delta);
                RivalCars.updateRanking();
                GameRenderer.update();
                LapBanner.update(delta);
            }
        }

        GameCanvas.repaintPartial();
    }

    static final void render(Graphics g, boolean fullRedraw) {
        GameRenderer.paint(g, fullRedraw);
        if (paused) {
            g.drawImage(pauseImage, pauseX, pauseY, 20);
            g.drawImage(menuImage, 0, menuY, 20);
        } else {
            LapBanner.draw(g);
        }
    }

    private static void initPlayer(int place) {
        player.speed = 46792;
        player.boost = 0;
        // Grid rows are 20 units apart with two cars per row: place 7 gives (6 & 14) >> 1 = 3, so
        // 3600 - 60 = 3540, shifted to 3624960. Odd places sit at height -16384 and even ones at
        // -6144, as in placeRivals.
        player.distance = 3600 - ((place - 1 & 14) >> 1) * 20 << 10;
        player.lateral = 0;
        player.height = ((place & 1) == 0 ? -6 : -16) << 10;
        player.sector = 9;
        player.place = place;
        player.lap = 0;
        player.travelled = 0;
    }
}
