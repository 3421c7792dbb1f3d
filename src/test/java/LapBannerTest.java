/*
 * Traces a banner's x position through show and update, with times in milliseconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A banner slides in from the right, holds, and slides out to the left. */
public class LapBannerTest extends IdleGame {
    private static int x() {
        return Host.intField(LapBanner.class, "imageX");
    }

    @Test
    public void slideInHoldSlideOut() throws Exception {
        // Banner 1, held for 1000 ms, starts 176 pixels right of its centred position.
        LapBanner.show(1, 1000);
        int centre = (176 - LapBanner.currentImage.getWidth()) >> 1;
        assertEquals(centre + 176, x());
        // 100 ms moves it 50 pixels; another 400 ms would overshoot, so it stops at the centre.
        LapBanner.update(100);
        assertEquals("half a pixel a millisecond", centre + 176 - 50, x());
        LapBanner.update(400);
        assertEquals("stops at the centre", centre, x());
        // 999 + 0 ms still holds; the last 1 ms ends the hold, and 100 ms more moves it 50 pixels
        // left.
        LapBanner.update(999);
        LapBanner.update(0);
        assertEquals("holds", centre, x());
        LapBanner.update(1);
        LapBanner.update(100);
        assertEquals(centre - 50, x());
        assertNotNull(LapBanner.currentImage);
        // Another 1000 ms takes it past the left edge and clears the image.
        LapBanner.update(1000);
        assertNull("gone past the left edge", LapBanner.currentImage);
    }
}
