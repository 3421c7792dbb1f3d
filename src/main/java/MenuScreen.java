/*
 * Runs the main menu as a state machine in menuState. Four buttons slide in, one is chosen, they
 * slide out, and then the game, help, best-times or credits screen is entered; a final-standings
 * screen is also drawn here. GameCanvas calls update from its loop with the milliseconds gathered
 * since the last update, and update asks for repaints that reach render through paint. When
 * repaintPartial drives the repaint, fullDraw is false and render skips the static frame. The best
 * times are read from RecordStorage in loadMenu and written back in unloadMenu.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen
{
    /**
     * Button images in slot order; a slot's index is also the selectedIndex value that update's
     * slide-out dispatch acts on.
     */
    private static final String[] menuImagePaths =
    {
        "/play.png",
        "/help.png",
        "/score.png",
        "/credit.png"
    };

    /**
     * Highlighted versions, in the same slot order as menuImagePaths.
     */
    private static final String[] menuImagePathsSelected =
    {
        "/play_over.png",
        "/help_over.png",
        "/score_over.png",
        "/credit_over.png"
    };

    /**
     * Help text shown eight lines at a time in state 4; its 21 lines set the largest scrollOffset
     * to 13.
     */
    private static final String[] helpLines =
    {
        "The race begins with a",
        "rolling start at the end",
        "of the pace lap.",
        "",
        "Each race includes 10 laps",
        "and features 7 opponents.",
        "",
        "During the race your",
        "position is displayed at",
        "the top of the screen.",
        "",
        "Your best performance is",
        "automatically recorded.",
        "",
        "Commands:",
        "",
        "-Up/down keys (or 2/8)",
        "to accelerate/brake;",
        "",
        "-Left/right keys (or",
        "4/6) to turn."
    };

    /**
     * Drawn centred, one large-font line each, in state 6.
     */
    private static final String[] creditLines =
    {
        "© ACME WATCHES 2005",
        "",
        "© Example Studio",
        "contact@studio.example"
    };

    /**
     * States: 0 slide-in, 1 choosing, 2 slide-out, 3 standings, 4 help, 5 best times, 6 credits.
     * update writes it from the game loop thread and render reads it during paint.
     */
    volatile static int menuState;

    /**
     * Best race time in milliseconds, persisted by RecordStorage; the standings also show it as
     * the player's time.
     */
    static int bestTimeMs;

    static int bestLapMs;

    /**
     * Extra digit that formatTime appends after the milliseconds; RecordStorage stores it as one
     * byte.
     */
    static int bestTimeTag;

    static int bestLapTag;

    /**
     * Horizontal offset of each button row; negative values are off-screen to the left and 0 is in
     * place.
     */
    private static int[] menuOffsets;

    /**
     * Time per finishing position for the standings, filled by randomizeComputers.
     */
    private static int[] computerTimes;

    private static Image[] menuImages;

    private static Image[] menuImagesSelected;

    private static Font fontLarge;

    private static Font fontMedium;

    private static Font fontSmall;

    private static int fontLargeHeight;

    private static int fontMediumHeight;

    private static int fontSmallHeight;

    private static Image backgroundImage;

    private static Image menuTopImage;

    private static Image menuBottomImage;

    private static Image alphaBackImage;

    private static Image menuFontImage;

    private static Image backImage;

    private static Image standingsImage;

    private static Image arrowUpImage;

    private static Image arrowDownImage;

    private static Image bestTimeImage;

    private static Image bestLapImage;

    private static DigitStrip digitRenderer;

    /**
     * Set when choosing starts; elapsedMs for the on-screen clock is measured from it.
     */
    private static long stateStartTime;

    private static int elapsedMs;

    /**
     * Random 0..9 used as the clock's last digit.
     */
    private static int subTick;

    private static int selectedIndex;

    /**
     * Row to redraw un-highlighted on the next partial render, or -1 for none.
     */
    private static int previousIndex;

    /**
     * First help line shown, from 0 to helpLines.length - 8.
     */
    private static int scrollOffset;

    /**
     * Standings row drawn as the player's.
     */
    private static int playerPosition;

    private static String bestTimeText;

    private static String bestLapText;

    /**
     * Sets up arrays and fonts, then loads the saved bests before loadImages, because loadImages
     * builds the best-time texts from them.
     */
    static final void loadMenu()
    {
        menuOffsets = new int[4];
        computerTimes = new int[8];
        menuImages = new Image[4];
        menuImagesSelected = new Image[4];

        fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontLargeHeight = fontLarge.getHeight();

        fontMedium = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontMediumHeight = fontMedium.getHeight();

        fontSmall = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontSmallHeight = fontSmall.getHeight();

        // 268435455 marks "no best time recorded"
        bestLapMs = 268435455;
        bestTimeMs = 268435455;

        // Runs after the defaults are set, so they stay in place when no valid record is found.
        RecordStorage.load();
        loadImages();
    }

    /**
     * Saves the bests and drops every resource; loadMenu must run again before update or render.
     */
    static final void unloadMenu()
    {
        releaseImages();
        RecordStorage.save();

        fontSmall = null;
        fontMedium = null;
        fontLarge = null;
        menuImagesSelected = null;
        menuImages = null;
        menuOffsets = null;
        computerTimes = null;
    }

    /**
     * Places the buttons off-screen, loads the images, formats the best-time texts, starts the
     * music and restarts the slide-in; releaseImages undoes this without freeing the arrays.
     */
    static final void loadImages()
    {
        int i;

        for (i = 0; i < 4; i++)
        {
            // The staggered start points are -176, -220, -264 and -308, so lower buttons start
            // further left and arrive later.
            menuOffsets[i] = -((i + 4) * 176) / 4;
        }

        for (i = 0; i < 4; i++)
        {
            menuImages[i] = GameUtils.loadImage(menuImagePaths[i]);
            menuImagesSelected[i] = GameUtils.loadImage(menuImagePathsSelected[i]);
        }

        backgroundImage = GameUtils.loadImage("/basic_back.png");
        menuTopImage = GameUtils.loadImage("/menu_up.png");
        menuBottomImage = GameUtils.loadImage("/menu_bottom.png");
        alphaBackImage = GameUtils.loadImage("/alpha_back.png");
        menuFontImage = GameUtils.loadImage("/menu_font.png");
        backImage = GameUtils.loadImage("/back.png");
        standingsImage = GameUtils.loadImage("/final_standings.png");
        arrowUpImage = GameUtils.loadImage("/arrow_up.png");
        arrowDownImage = GameUtils.loadImage("/arrow_down.png");
        bestTimeImage = GameUtils.loadImage("/best_time.png");
        bestLapImage = GameUtils.loadImage("/best_lap.png");

        digitRenderer = new DigitStrip(menuFontImage, 12, 15);

        subTick = 0;
        elapsedMs = 0;
        scrollOffset = 0;

        // A time at or above the marker counts as unrecorded.
        bestTimeText = (bestTimeMs < 268435455)
            ? formatTime(bestTimeMs, bestTimeTag)
            : "No Best Time";

        bestLapText = (bestLapMs < 268435455)
            ? formatTime(bestLapMs, bestLapTag)
            : "No Best Time";

        AudioPlayer.playMusic();

        menuState = 0;
    }

    static final void releaseImages()
    {
        // Stops the music that loadImages started; the arrays stay allocated so loadImages can
        // refill them.
        AudioPlayer.stopMusic();

        digitRenderer = null;
        bestLapImage = null;
        bestTimeImage = null;
        arrowDownImage = null;
        arrowUpImage = null;
        standingsImage = null;
        backImage = null;
        menuFontImage = null;
        alphaBackImage = null;
        menuBottomImage = null;
        menuTopImage = null;
        backgroundImage = null;

        int i = 3;

        do
        {
            menuImages[i] = null;
            menuImagesSelected[i] = null;
            i--;
        }
        while (i >= 0);
    }

    /**
     * Moves the state machine on by one frame. deltaMs is the time since the last update, and it
     * drives the slide animations.
     */
    static final void update(int deltaMs)
    {
        switch (menuState)
        {
            case 0:
                subTick = 0;
                elapsedMs = 0;

                // Button 3 starts furthest left and every button moves by the same amount, so once
                // it reaches 0 every other offset has already been clamped at 0.
                if (menuOffsets[3] == 0)
                {
                    selectedIndex = 0;
                    previousIndex = -1;
                    menuState = 1;
                    stateStartTime = System.currentTimeMillis();
                    GameCanvas.repaintNow();
                    // Input gathered during the slide-in is cleared before choosing starts.
                    EventFlags.reset();

                    return;
                }

                for (int i = 0; i < 4; i++)
                {
                    // The shift cancels the multiply, so a button moves one pixel per millisecond;
                    // at 25 ms a frame, button 3 needs 13 updates to cover 308 pixels.
                    menuOffsets[i] += (deltaMs * 1024) >> 10;

                    if (menuOffsets[i] >= 0)
                    {
                        menuOffsets[i] = 0;
                    }
                }

                GameCanvas.repaintPartial();

                return;

            case 1:
                // The clock shows how long the player has spent choosing.
                elapsedMs = (int)(System.currentTimeMillis() - stateStartTime);
                subTick = GameUtils.randomInt(10);

                if (EventFlags.changed)
                {
                    // Net movement since the last reset; two downs and one up move the selection
                    // one slot down.
                    int direction = EventFlags.downCount - EventFlags.upCount;
                    previousIndex = selectedIndex;
                    selectedIndex += direction;

                    // Leaving either end wraps to the opposite button.
                    if (selectedIndex < 0)
                    {
                        selectedIndex = 3;
                    }
                    else if (selectedIndex >= 4)
                    {
                        selectedIndex = 0;
                    }

                    if (EventFlags.fireCount != 0)
                    {
                        // Offsets become 0, 44, 88 and 132. Render treats positive offsets as 0,
                        // so button 0 leaves at once and each later button follows 44 ms after the
                        // one above.
                        for (int j = 0; j < 4; j++)
                        {
                            menuOffsets[j] = (j * 176) / 4;
                        }

                        menuState = 2;
                    }

                    if (EventFlags.leftSoftKeyCount != 0)
                    {
                        // When shutdown runs on the game thread, it does not wait for that thread
                        // to finish.
                        GameCanvas.shutdown();

                        return;
                    }

                    EventFlags.reset();
                }

                GameCanvas.repaintPartial();

                return;

            case 2:
                // Button 3 started last, so when it passes -176 every button has left and the
                // choice is dispatched.
                if (menuOffsets[3] <= -176)
                {
                    switch (selectedIndex)
                    {
                        case 0:
                            // State 0 makes paint draw nothing while the images are released and
                            // the game is reset; state 2 then hands the loop to Game.tick.
                            GameCanvas.state = 0;
                            releaseImages();
                            Game.resetGame();
                            GameCanvas.state = 2;
                            break;

                        case 1:
                            menuState = 4;
                            break;

                        case 2:
                            menuState = 5;
                            break;

                        case 3:
                            menuState = 6;

                            break;
                    }

                    GameCanvas.repaintNow();
                    EventFlags.reset();

                    return;
                }

                for (int i = 0; i < 4; i++)
                {
                    menuOffsets[i] -= (deltaMs * 1024) >> 10;
                }

                GameCanvas.repaintPartial();

                return;

            case 3:
                // The standings stay up until the left soft key returns to the slide-in.
                if (EventFlags.changed)
                {
                    if (EventFlags.leftSoftKeyCount != 0)
                    {
                        for (int j = 0; j < 4; j++)
                        {
                            // These are the same start points that loadImages sets.
                            menuOffsets[j] = -((j + 4) * 176) / 4;
                        }

                        menuState = 0;
                        GameCanvas.repaintNow();

                        return;
                    }

                    EventFlags.reset();
                }

            break;

            case 4:
                if (EventFlags.changed)
                {
                    if (EventFlags.upCount != 0 && scrollOffset != 0)
                    {
                        scrollOffset--;
                    }

                    if (EventFlags.downCount != 0 && scrollOffset != helpLines.length - 8)
                    {
                        scrollOffset++;
                    }

                    if (EventFlags.leftSoftKeyCount != 0)
                    {
                        for (int j = 0; j < 4; j++)
                        {
                            menuOffsets[j] = -((j + 4) * 176) / 4;
                        }

                        menuState = 0;
                        GameCanvas.repaintNow();

                        return;
                    }

                    // In a partial repaint only the text area is redrawn.
                    GameCanvas.repaintPartial();
                    EventFlags.reset();

                    return;
                }

            break;

            // States 5 and 6 share the same handling: only the left soft key leaves them.
            case 5:

            case 6:
                if (EventFlags.changed)
                {
                    if (EventFlags.leftSoftKeyCount != 0)
                    {
                        for (int i = 0; i < 4; i++)
                        {
                            menuOffsets[i] = -((i + 4) * 176) / 4;
                        }

                        menuState = 0;
                        GameCanvas.repaintNow();
                    }
                }

                break;
        }
    }

    /**
     * Draws the current state. When fullDraw is false, the static frame is skipped and only what
     * changed is redrawn. States 0 to 2 also draw the clock strip.
     */
    static final void render(Graphics gfx, boolean fullDraw)
    {
        int y;
        int i;

        switch (menuState)
        {
            case 0:
                if (fullDraw)
                {
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    gfx.drawImage(backgroundImage, 0, 33, 20);
                    gfx.drawImage(menuTopImage, 0, 0, 20);
                    gfx.drawImage(menuBottomImage, 0, 178, 20);
                }

                y = 56;

                for (i = 0; i < 4; i++)
                {
                    int xOffset = menuOffsets[i];
                    // Each button row is 19 pixels high, and rows start at y 56, 88, 120 and 152.
                    // The clip follows the button's offset, so the translucent backdrop appears
                    // only under the part of the button on screen.
                    gfx.setClip(xOffset, y, 176, 19);
                    gfx.drawImage(alphaBackImage, 0, 33, 20);
                    // Centred within its shifted 176-pixel row; rows after the first are drawn 2
                    // pixels lower.
                    gfx.drawImage(menuImages[i], xOffset + ((176 - menuImages[i].getWidth()) >> 1),

                    (i > 0) ? y + 2 : y, 20);
                    y += 32;
                }

                break;

            case 1:
                if (fullDraw)
                {
                    gfx.drawImage(backgroundImage, 0, 33, 20);

                    gfx.drawImage(menuTopImage, 0, 0, 20);

                    gfx.drawImage(menuBottomImage, 0, 178, 20);

                    y = 56;

                    for (i = 0; i < 4; i++)
                    {
                        gfx.setClip(0, y, 176, 19);
                        gfx.drawImage(alphaBackImage, 0, 33, 20);

                        Image button = (i == selectedIndex) ? menuImagesSelected[i] : menuImages[i];

                        gfx.drawImage(button, (176 - button.getWidth()) >> 1,

                        (i > 0) ? y + 2 : y, 20);
                        y += 32;
                    }
                }
                else
                {
                    y = 56;

                    for (i = 0; i < 4; i++)
                    {
                        // Only the old and new selection change, so only those two rows are
                        // repainted.
                        if (i == previousIndex || i == selectedIndex)
                        {
                            gfx.setClip(0, y, 176, 19);
                            gfx.drawImage(alphaBackImage, 0, 33, 20);

                            Image button = (i == selectedIndex) ? menuImagesSelected[i] : menuImages[i];

                            gfx.drawImage(button, (176 - button.getWidth()) >> 1,

                            (i > 0) ? y + 2 : y, 20);
                        }

                        y += 32;
                    }
                }

                // Cleared so that a later partial render does not repaint the old row again.
                previousIndex = -1;

                break;

            case 2:
                if (fullDraw)
                {
                    gfx.drawImage(backgroundImage, 0, 33, 20);

                    gfx.drawImage(menuTopImage, 0, 0, 20);

                    gfx.drawImage(menuBottomImage, 0, 178, 20);
                }

                y = 56;

                for (i = 0; i < 4; i++)
                {
                    gfx.setClip(0, y, 176, 19);

                    // The background erases the whole row first, because the button has moved left
                    // since the last frame.
                    gfx.drawImage(backgroundImage, 0, 33, 20);

                    int xOffset;

                    // Buttons that have not started leaving stay in place.
                    if ((xOffset = menuOffsets[i]) > 0)
                    {
                        xOffset = 0;
                    }

                    gfx.setClip(xOffset, y, 176, 19);
                    gfx.drawImage(alphaBackImage, 0, 33, 20);
                    gfx.drawImage(menuImages[i], xOffset + ((176 - menuImages[i].getWidth()) >> 1),

                    (i > 0) ? y + 2 : y, 20);
                    y += 32;
                }

                break;

            case 3:
                gfx.drawImage(alphaBackImage, 0, 33, 20);
                gfx.drawImage(menuTopImage, 0, 0, 20);
                gfx.drawImage(menuBottomImage, 0, 178, 20);
                gfx.drawImage(backImage, 0, 207, 20);
                gfx.drawImage(standingsImage, 0, 57, 20);
                // Eight rows in the small font, starting below the standings title.
                y = 81;
                int idx = 0;
                gfx.setFont(fontSmall);
                gfx.setColor(0);

                for (i = 0; i < 8; i++)
                {
                    int pos = i + 1;
                    String timeStr;

                    if (i == playerPosition)
                    {
                        // The player's row is drawn in pure red, and the colour is then reset to
                        // black.
                        gfx.setColor(16711680);
                        timeStr = formatTime(bestTimeMs, bestTimeTag);
                        gfx.drawString(pos + " Player", 10, y, 20);
                        gfx.drawString(timeStr, 80, y, 20);
                        gfx.setColor(0);
                    }
                    else
                    {
                        // Computer rows get a fresh random tag digit on every paint.
                        timeStr = formatTime(computerTimes[i], GameUtils.randomInt(10));
                        gfx.drawString(pos + " Computer", 10, y, 20);
                        gfx.drawString(timeStr, 80, y, 20);
                    }

                    y += fontSmallHeight;
                }

                break;

            case 4:
                if (fullDraw)
                {
                    gfx.drawImage(alphaBackImage, 0, 33, 20);
                    gfx.drawImage(menuTopImage, 0, 0, 20);
                    gfx.drawImage(menuBottomImage, 0, 178, 20);
                    gfx.drawImage(backImage, 0, 207, 20);
                }
                else
                {
                    // A partial repaint clips to the eight text lines, so the frame and the back
                    // button stay as they are.
                    gfx.setClip(0, 57, 176, 8 * fontMediumHeight);
                    gfx.drawImage(alphaBackImage, 0, 33, 20);
                }

                y = 57;
                gfx.setColor(0);
                gfx.setFont(fontMedium);
                // Draws lines scrollOffset to scrollOffset + 7; the bounds kept by update keep the
                // index inside the array.
                i = scrollOffset;
                int j = 8;

                do
                {
                    String line = helpLines[i++];
                    int xPos = (176 - fontMedium.stringWidth(line)) >> 1;
                    gfx.drawString(line, xPos, y, 20);
                    y += fontMediumHeight;
                }
                while (--j != 0);

                if (scrollOffset != 0)
                {
                    gfx.drawImage(arrowUpImage, 5, 57, 20);
                }

                if (scrollOffset != helpLines.length - 8)
                {
                    // Placed beside the last visible line.
                    gfx.drawImage(arrowDownImage, 5, y - fontMediumHeight, 20);
                }

                break;

            case 5:
                gfx.drawImage(alphaBackImage, 0, 33, 20);
                gfx.drawImage(menuTopImage, 0, 0, 20);
                gfx.drawImage(menuBottomImage, 0, 178, 20);
                gfx.drawImage(backImage, 0, 207, 20);
                gfx.setColor(0);

                int imgX = (176 - bestTimeImage.getWidth()) >> 1;
                y = 57;
                gfx.drawImage(bestTimeImage, imgX, y, 20);
                gfx.setFont(fontMedium);
                int strX = (176 - fontMedium.stringWidth(bestTimeText)) >> 1;
                gfx.drawString(bestTimeText, strX, 72, 20);

                int barX = (176 - bestLapImage.getWidth()) >> 1;
                gfx.drawImage(bestLapImage, barX, 107, 20);
                gfx.setFont(fontMedium);
                int lapX = (176 - fontMedium.stringWidth(bestLapText)) >> 1;

                gfx.drawString(bestLapText, lapX, 122, 20);

                break;

            case 6:
                gfx.drawImage(alphaBackImage, 0, 33, 20);
                gfx.drawImage(menuTopImage, 0, 0, 20);
                gfx.drawImage(menuBottomImage, 0, 178, 20);
                gfx.drawImage(backImage, 0, 207, 20);
                y = 57;
                gfx.setColor(0);
                gfx.setFont(fontLarge);
                i = 0;

                while (i < creditLines.length)
                {
                    String text = creditLines[i];
                    int w = (176 - fontLarge.stringWidth(text)) >> 1;
                    gfx.drawString(text, w, y, 20);
                    y += fontLargeHeight;
                    i++;
                }

                break;
        }

        if (menuState < 3)
        {
            // Repainting the background under the clip erases the previous clock reading.
            gfx.setClip(8, 190, 120, 15);
            gfx.drawImage(backgroundImage, 0, 33, 20);
            // For 75,432 ms elapsed and subTick 7, the clock shows 1 minute, 15 seconds, then
            // 4327.
            int ms = elapsedMs % 60000;

            digitRenderer.drawSpaced(gfx, 8, 190, 2, elapsedMs / 60000);
            digitRenderer.drawSpaced(gfx, 40, 190, 2, ms / 1000);
            digitRenderer.drawSpaced(gfx, 70, 190, 4, (ms % 1000) * 10 + subTick);
        }
    }

    /**
     * Positions above playerIdx get times below bestTimeMs and positions below get times above it.
     * Each step adds a random gap under 2000 ms, so times rise down the table; for playerIdx 2,
     * row 1 is best minus r1 and row 0 is best minus r1 minus r2.
     */
    static final void randomizeComputers(int playerIdx)
    {
        int k = playerIdx;
        int base = bestTimeMs;

        while (--k >= 0)
        {
            base -= GameUtils.randomInt(2000);
            computerTimes[k] = base;
        }

        int m = playerIdx;
        base = bestTimeMs;

        while (++m < 8)
        {
            base += GameUtils.randomInt(2000);
            computerTimes[m] = base;
        }

        computerTimes[playerIdx] = bestTimeMs;
        playerPosition = playerIdx;
    }

    /**
     * Builds mm:ss.mmm followed by the tag digit; 83,045 ms with tag 7 gives "01:23.0457". Minutes
     * of 100 or more print in full without padding.
     */
    private static String formatTime(int totalMs, int tag)
    {
        StringBuffer buf = new StringBuffer();
        int ms = totalMs % 60000;
        int mins = totalMs / 60000;
        int secs;
        int rem;

        if (mins < 10)
        {
            buf.append(0);
        }

        buf.append(mins);
        buf.append(":");

        if ((secs = ms / 1000) < 10)
        {
            buf.append(0);
        }

        buf.append(secs);
        buf.append(".");

        if ((rem = ms % 1000) < 10)
        {
            buf.append("00");
        }
        else if (rem < 100)
        {
            buf.append("0");
        }

        buf.append(rem);
        buf.append(tag);

        return buf.toString();
    }
}
