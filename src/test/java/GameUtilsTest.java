/*
 * Checks GameUtils' big-endian unsigned short read, including on a short stream and on a failing
 * one, and that its random helpers stay within range.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

/** Reading the track files' shorts, and the random ranges the game draws from. */
public class GameUtilsTest {
    /**
     * Wraps the given byte values in a stream and reads one short from it.
     */
    private static int read(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return GameUtils.readUnsignedShort(new ByteArrayInputStream(data));
    }

    @Test
    public void readUnsignedShortIsBigEndianAndUnsigned() {
        assertEquals(258, read(0x01, 0x02));
        // 0xFF, 0xFE gives 65534, not a negative number.
        assertEquals(65534, read(0xFF, 0xFE));
        assertEquals("past the end reads 0xFF", 0x12FF, read(0x12));
        InputStream broken = new InputStream() {
            public int read() throws IOException {
                throw new IOException();
            }
        };
        // An IOException on read gives 0.
        assertEquals(0, GameUtils.readUnsignedShort(broken));
    }

    @Test
    public void randomRanges() {
        // randomInt and randomSigned draw from the Random that this call creates.
        GameUtils.initRandom();
        boolean[] seen = new boolean[10];
        // Over 2000 draws, every value from 0 to 9 must appear, and the signed draw must stay
        // within -8..8.
        for (int i = 0; i < 2000; i++) {
            int n = GameUtils.randomInt(10);
            assertTrue(n >= 0 && n < 10);
            seen[n] = true;
            int s = GameUtils.randomSigned(9);
            assertTrue(s > -9 && s < 9);
        }
        for (int i = 0; i < 10; i++) {
            assertTrue(seen[i]);
        }
        try {
            // A bound of 0 becomes a modulus by zero.
            GameUtils.randomInt(0);
            throw new AssertionError("a bound of 0 throws");
        } catch (ArithmeticException expected) {
        }
    }
}
