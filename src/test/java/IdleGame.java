import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the tests that drive the game's classes directly: the game is started, so its images,
 * random numbers, record store and vibration are there, and its loop idles, so it takes no flags.
 */
public abstract class IdleGame {
    @BeforeClass
    public static void loadGame() throws Exception {
        Host.freeze();
    }

    @AfterClass
    public static void stopGame() throws Exception {
        Host.stop();
    }
}
