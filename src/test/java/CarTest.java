/*
 * Checks Car's movement rules against worked numbers by calling update and steer directly on a
 * started but idle game: the speed change by row and throttle, the off-track cost, lap counting,
 * race start and finish with best lap and race times, the sector for a distance, steering, wall
 * hits and spins. Much of this state sits in static fields of Car, Game, LapBanner and MenuScreen
 * that outlive a test, so newPlayer resets them and every test builds on that state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The player's and the rivals' car: speed table, laps, race start and finish, sectors, walls. */
public class CarTest extends IdleGame {
    /**
     * Made Game.player in each test, so the checks that only the player's car triggers (race
     * start, banners, times, braking after the finish) apply to it.
     */
    private Car car;


    /**
     * Every static that a test here changes is put back, since all tests of the class share one
     * started game and a spin or a finish would otherwise carry into the next test.
     */
    @Before
    public void newPlayer() {
        car = new Car();
        Game.player = car;
        // -10000 is on the track: a spin puts the car back at this height, while the -22000 in
        // leavingTheTrackCostsSpeed is off it.
        car.height = -10000;
        // Sector 1 gives the straight-wall behaviour; curveWallNeverSpins sets 2 instead.
        car.sector = 1;
        // As the tests below use it, raceState 0 is before the start, 1 is racing and 2 is
        // finished.
        Game.raceState = 1;
        Game.readyShown = false;
        Car.spun = false;
        Car.yawRate = 0;
        Car.rollAngle = 0;
        Car.slideAngle = 0;
        Car.spinTime = 0;
        LapBanner.currentImage = null;
        // 268435455 is the default that no recorded time has yet replaced, so the first lap or
        // race beats it.
        MenuScreen.bestTimeMs = 268435455;
        MenuScreen.bestLapMs = 268435455;
    }

    /**
     * LapBanner's private images, read by reflection. As the tests show, 0 is the ready banner, 1
     * the start (shown again when a spin ends), 2 the final lap, 3 race over and 4 the spin.
     */
    private static Image banner(int index) throws Exception {
        return ((Image[]) Host.field(LapBanner.class, "images"))[index];
    }

    /** One second of update: each table value is added once. */
    private int afterOneSecond(int speed, int throttle) {
        // An update of 1024 is one second, so the speed moves by exactly one table value; throttle
        // 3 accelerates, 2 is neutral and 1 brakes.
        car.speed = speed;
        car.update(throttle, 1024);
        return car.speed;
    }

    @Test
    public void speedTableRowAndThrottleColumn() {
        // The starting speed chooses the row: 30000 gains 12288, 50000 in neutral loses 13312,
        // 70000 braking loses 24576, and 200000 gains only 1024.
        assertEquals("row 0, accelerate", 30000 + 12288, afterOneSecond(30000, 3));
        assertEquals("row 4, neutral", 50000 - 13312, afterOneSecond(50000, 2));
        assertEquals("row 8, brake", 70000 - 24576, afterOneSecond(70000, 1));
        assertEquals("last row", 200000 + 1024, afterOneSecond(200000, 3));
        // 10000 less a braking value would drop below 0, so the speed is held at 0.
        assertEquals("braking stops at 0", 0, afterOneSecond(10000, 1));
        // boost is added along with the table value, so row 0's gain of 12288 is cut by 8192.
        car.boost = -8192;
        assertEquals("a rival's boost slows it", 30000 + 12288 - 8192, afterOneSecond(30000, 3));
    }

    @Test
    public void leavingTheTrackCostsSpeed() {
        // At -22000 the car is off the track and loses 15360 on top of row 0's gain of 12288,
        // ending at 26928.
        car.height = -22000;
        assertEquals(30000 - 15360 + 12288, afterOneSecond(30000, 3));
    }

    @Test
    public void firstCrossingStartsTheRace() throws Exception {
        // Before the start (raceState 0), the car is 10 short of 4096000 at speed 46792, and one
        // step of 25 carries it past the line. The distance then reads 0 rather than the
        // overshoot, the lap becomes 1, banner 1 shows and startTime is set to now.
        Game.raceState = 0;
        car.distance = 4096000 - 10;
        car.speed = 46792;
        car.update(2, 25);
        assertEquals(1, Game.raceState);
        assertEquals(1, car.lap);
        assertEquals(0, car.distance);
        assertSame(banner(1), LapBanner.currentImage);
        assertTrue(System.currentTimeMillis() - Game.startTime < 1000);
    }

    @Test
    public void readyBannerShowsOnceBeforeTheStart() throws Exception {
        Game.raceState = 0;
        // 3850 << 10 is 3942400, short of the line and inside the stretch that shows the ready
        // banner; readyShown stops the second update from showing it again.
        car.distance = 3850 << 10;
        car.update(2, 25);
        assertTrue(Game.readyShown);
        assertSame(banner(0), LapBanner.currentImage);
        LapBanner.currentImage = null;
        car.update(2, 25);
        assertNull(LapBanner.currentImage);
    }

    @Test
    public void aRivalCrossingStartsNothing() {
        Game.raceState = 0;
        // A rival that is not Game.player counts its lap but leaves raceState at 0.
        Car rival = new Car();
        rival.height = -10000;
        rival.distance = 4096000 - 10;
        rival.speed = 46792;
        rival.update(3, 25);
        assertEquals(1, rival.lap);
        assertEquals(0, Game.raceState);
    }

    /**
     * Backdating startTime makes the lap just ending measure lapTimeMs; the car then crosses the
     * line as in firstCrossingStartsTheRace.
     */
    private void crossLine(int lapTimeMs) {
        Game.startTime = System.currentTimeMillis() - lapTimeMs;
        car.distance = 4096000 - 10;
        car.speed = 46792;
        car.update(2, 25);
    }

    @Test
    public void lapTimesKeepTheBest() {
        // The 50000 ms lap beats the default and becomes the best lap; the 60000 ms lap does not,
        // while raceTime adds both laps to 110000. The tolerances allow for clock time passing
        // during the test.
        car.lap = 2;
        Car.raceTime = 0;
        crossLine(50000);
        assertEquals(3, car.lap);
        assertTrue(Math.abs(MenuScreen.bestLapMs - 50000) < 100);
        crossLine(60000);
        assertTrue("a slower lap is not the best", Math.abs(MenuScreen.bestLapMs - 50000) < 100);
        assertTrue(Math.abs(Car.raceTime - 110000) < 200);
    }

    @Test
    public void finalLapAndFinish() throws Exception {
        // From lapsTotal - 2, one crossing reaches the final lap and the next one finishes:
        // raceState becomes 2, and the race time of 500000 + 40000 + 40000 = 580000 beats 600000.
        car.lap = Game.lapsTotal - 2;
        Car.raceTime = 500000;
        crossLine(40000);
        assertSame("final lap", banner(2), LapBanner.currentImage);
        assertEquals(1, Game.raceState);
        MenuScreen.bestTimeMs = 600000;
        crossLine(40000);
        assertEquals(2, Game.raceState);
        assertSame("race over", banner(3), LapBanner.currentImage);
        assertTrue(Math.abs(MenuScreen.bestTimeMs - 580000) < 200);
    }

    @Test
    public void slowerRaceKeepsTheBestTime() {
        // 700000 + 40000 = 740000 is slower than 600000, so the best time stays.
        car.lap = Game.lapsTotal - 1;
        Car.raceTime = 700000;
        MenuScreen.bestTimeMs = 600000;
        crossLine(40000);
        assertEquals(2, Game.raceState);
        assertEquals(600000, MenuScreen.bestTimeMs);
    }

    @Test
    public void afterTheFinishOnlyThePlayerBrakes() {
        // Once the race is finished, the player's car loses 23552 a second even at throttle 3,
        // until it is below 30720, where it keeps its speed; a rival's speed is left untouched.
        Game.raceState = 2;
        assertEquals(50000 - 23552, afterOneSecond(50000, 3));
        assertEquals("below 30720 it coasts", 20000, afterOneSecond(20000, 3));
        Car rival = new Car();
        rival.speed = 50000;
        rival.update(3, 1024);
        assertEquals(50000, rival.speed);
    }

    @Test
    public void sectorsFollowTheDistanceAndWrap() {
        // Each distance lies in the next sector, from 1 to 9. Setting 1000 afterwards, with the
        // sector still at 9, gives 1, so the lookup starts over after the line.
        int[] distances = {0, 600000, 1000000, 1300000, 2000000, 2700000, 3000000, 3400000, 3700000};
        for (int i = 0; i < distances.length; i++) {
            car.distance = distances[i];
            car.updateSector();
            assertEquals(i + 1, car.sector);
        }
        car.distance = 1000;
        car.updateSector();
        assertEquals("past the line the scan starts again at 1", 1, car.sector);
    }

    @Test
    public void steeringMovesAndClampsAndCentres() {
        // At speed 0, two seconds of full left reach -8192, and the roll angle follows. Centring
        // for 512 moves the car back by (7168 + 1) * 512 >> 10 = 3584, to -4608, and a longer
        // centring stops at 0 rather than passing it. At 102400, one second of steering right
        // reaches only 6144.
        car.speed = 0;
        car.steer(-1, 2048);
        assertEquals(-8192, car.lateral);
        assertEquals(-8192, Car.rollAngle);
        car.steer(0, 512);
        assertEquals(-8192 + ((7168 + 1) * 512 >> 10), car.lateral);
        car.steer(0, 2048);
        assertEquals("centring stops at 0", 0, car.lateral);
        car.speed = 102400;
        car.lateral = 0;
        car.height = -10000;
        car.steer(1, 1024);
        assertEquals("slower steering at speed", 6144, car.lateral);
    }

    @Test
    public void straightWallBouncesAndSpins() throws Exception {
        // Hitting the straight's wall at 100000 reflects the lateral position, costs 30720 of
        // speed, sets yawRate to -10240 and starts a spin, which resets height to -10000 and shows
        // banner 4.
        car.height = -1100;
        car.lateral = 8192;
        car.speed = 100000;
        car.steer(1, 25);
        assertTrue("reflected", car.lateral < 0);
        assertEquals(100000 - 30720, car.speed);
        assertEquals(-10240, Car.yawRate);
        assertTrue(Car.spun);
        assertEquals("a spin puts the car back on the track", -10000, car.height);
        assertSame(banner(4), LapBanner.currentImage);
    }

    @Test
    public void slowWallHitKeepsTheCarMovingWithoutSpin() {
        // At 20000 the hit leaves a speed of 5120 rather than a negative one, and moves height
        // from -24500 to -24575 with no spin.
        car.height = -24500;
        car.lateral = -8192;
        car.speed = 20000;
        car.steer(-1, 25);
        assertEquals(-24575, car.height);
        assertEquals(5120, car.speed);
        assertFalse(Car.spun);
    }

    @Test
    public void curveWallNeverSpins() {
        // In sector 2 the wall costs the same 30720 of speed but moves height from -2600 to -2560
        // and never spins.
        car.sector = 2;
        car.height = -2600;
        car.lateral = 8192;
        car.speed = 100000;
        car.steer(1, 25);
        assertEquals(-2560, car.height);
        assertEquals(100000 - 30720, car.speed);
        assertFalse(Car.spun);
    }

    @Test
    public void spinEndsWithTheCarStopped() throws Exception {
        // With spinTime 100 below 184320, one step of 25 ends the spin: the car stops and banner 1
        // returns.
        Car.spun = true;
        Car.spinTime = 184320 - 100;
        car.speed = 50000;
        car.steer(0, 25);
        assertFalse(Car.spun);
        assertEquals(0, car.speed);
        assertSame(banner(1), LapBanner.currentImage);
    }

    @Test
    public void speedInMph() {
        // A speed of 102400 reads as 223 mph.
        car.speed = 102400;
        assertEquals(223, car.getSpeedMph());
    }
}
