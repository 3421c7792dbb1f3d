/*
 * Checks the digits formatTime writes and the computers' times in the standings, by calling
 * MenuScreen's private and static methods.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** The time format and the computers' times around the player in the standings. */
public class MenuScreenTest extends IdleGame {
    /**
     * Calls the private formatTime by reflection.
     */
    private static String format(int ms, int tag) throws Exception {
        Method m = MenuScreen.class.getDeclaredMethod("formatTime", int.class, int.class);
        m.setAccessible(true);
        return (String) m.invoke(null, ms, tag);
    }

    @Test
    public void formatTimePadsEachField() throws Exception {
        // The tag is the fourth decimal digit: 83456 ms with tag 7 is 1 minute 23.456 seconds,
        // written 01:23.4567.
        assertEquals("01:23.4567", format(83456, 7));
        assertEquals("00:00.0050", format(5, 0));
        assertEquals("12:05.0651", format(725065, 1));
        // 6000000 ms is 100 minutes; the minutes are not limited to two digits.
        assertEquals("100:00.0002", format(6000000, 2));
    }

    @Test
    public void computersAreFasterAboveAndSlowerBelowThePlayer() throws Exception {
        MenuScreen.bestTimeMs = 60000;
        // For every place from 0 to 7, the player's 60000 ms sits at that place, and the times
        // rise by less than 2000 from one place to the next.
        for (int place = 0; place < 8; place++) {
            MenuScreen.randomizeComputers(place);
            int[] times = (int[]) Host.field(MenuScreen.class, "computerTimes");
            assertEquals(60000, times[place]);
            for (int i = 1; i < 8; i++) {
                int gap = times[i] - times[i - 1];
                assertTrue("gap " + gap + " above place " + i, gap >= 0 && gap < 2000);
            }
        }
    }
}
