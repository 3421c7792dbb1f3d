/*
 * Checks RivalCars against the shared static state in Game and RivalCars, rebuilt before each test
 * by a fresh player, Game.resetGame() and raceState 1. The tests cover the starting grid, the
 * ranking, which rivals are drawn, and a collision with a rival.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The grid, the ranking, which rivals are drawn, and the player running into one. */
public class RivalCarsTest extends IdleGame {
    @Before
    public void grid() {
        Game.player = new Car();
        Game.resetGame();
        Game.raceState = 1;
    }

    @Test
    public void rivalsFillTheGridAroundThePlayer() {
        int[] places = {1, 2, 3, 4, 5, 6, 8};
        // Rows step back 20480 at a time, two cars to a row, so place 8, the player's, shares the
        // last row with the rival in place 6.
        int[] rows = {3686400, 3686400, 3665920, 3665920, 3645440, 3645440, 3624960};
        for (int i = 0; i < 7; i++) {
            Car rival = RivalCars.rivals[i];
            assertEquals(places[i], rival.place);
            assertEquals(rows[i], rival.distance);
            assertEquals((places[i] & 1) == 0 ? -6144 : -16384, rival.height);
        }
        assertEquals("the player shares the last row", 3624960, Game.player.distance);
        assertEquals(-16384, Game.player.height);
    }

    @Test
    public void rankingCountsRivalsBehind() {
        Game.player.lap = 2;
        Game.player.distance = 1000000;
        for (int i = 0; i < 7; i++) {
            RivalCars.rivals[i].lap = 2;
            RivalCars.rivals[i].distance = 2000000;
        }
        RivalCars.rivals[0].lap = 1;
        RivalCars.rivals[1].distance = 999999;
        RivalCars.rivals[2].distance = 1000000;
        RivalCars.updateRanking();
        assertEquals("two behind, a tie ahead", 5, Game.player.place);
        Game.raceState = 2;
        RivalCars.rivals[3].lap = 0;
        RivalCars.updateRanking();
        // At raceState 2 the ranking is not recomputed, so the place stays 5 even though rival 3
        // drops a lap.
        assertEquals("no ranking after the finish", 5, Game.player.place);
    }

    /**
     * Distances are given in units of 1024, and all speeds are zero, so updateRivals(0) moves no
     * car. Returns visibleMask, where bit i stands for rival i.
     */
    private static int visibleWith(int playerUnits, int[] rivalUnits) {
        Game.player.distance = playerUnits << 10;
        for (int i = 0; i < 7; i++) {
            RivalCars.rivals[i].distance = rivalUnits[i] << 10;
            RivalCars.rivals[i].speed = 0;
            RivalCars.rivals[i].height = -30000;
        }
        Game.player.speed = 0;
        RivalCars.updateRivals(0);
        return RivalCars.visibleMask;
    }

    @Test
    public void visibleRivalsAreUpTo50UnitsAhead() {
        // From 1000, rivals at 1010 and 1049 are within 50 units ahead; 1051 is 51 ahead and 990
        // is behind.
        assertEquals(1 | 2, visibleWith(1000, new int[] {1010, 1049, 1051, 990, 3000, 0, 2000}));
        // Rivals at 10 and 28 count as just ahead of 3980 past the finish line, while 40 does not.
        assertEquals("across the finish line", 1 | 2 | 4, visibleWith(3980, new int[] {3990, 10, 28, 40, 3900, 2000, 1000}));
    }

    @Test
    public void runningIntoARivalStaysBehindIt() {
        Car rival = RivalCars.rivals[0];
        rival.distance = 2000000;
        rival.height = -10000;
        rival.speed = 60000;
        rival.sector = 5;
        Game.player.distance = 2000000 + 1000;
        Game.player.height = -11000;
        Game.player.speed = 90000;
        RivalCars.updateRivals(0);
        // The player is put 5120 (five units) behind the rival and slowed to 5120.
        assertEquals(2000000 - 5120, Game.player.distance);
        assertEquals(5120, Game.player.speed);
        rival.speed = 1000;
        Game.player.distance = 2000000;
        RivalCars.updateRivals(0);
        assertEquals("a rival standing still stops the player", 0, Game.player.speed);
    }
}
