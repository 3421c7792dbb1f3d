/*
 * Keeps one random generator and one class handle for resource lookup, and adds helpers to load
 * images, open and close resource streams and read big-endian unsigned shorts. initRandom must run
 * before randomInt, randomSigned or openResource use that state, and releaseRandom clears it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

final class GameUtils
{
    private static Class loaderClass;

    private static Random random;

    static final void initRandom()
    {
        random = new Random();

        try
        {
            // This class is looked up by its own name for resource loading
            loaderClass = Class.forName("GameUtils");
        }
        catch (ClassNotFoundException e) { }
    }

    static final void releaseRandom()
    {
        loaderClass = null;
        random = null;
    }

    /**
     * The remainder of nextInt runs from -(bound-1) to bound-1, and Math.abs folds it into
     * 0..bound-1; for example, bound 10 and nextInt -23 give -3, then 3.
     */
    static final int randomInt(int bound)
    {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Unlike randomInt the sign is kept, so results span -(bound-1) to bound-1.
     */
    static final int randomSigned(int bound)
    {
        return random.nextInt() % bound;
    }

    /**
     * A failed read gives null instead of an exception, so callers must expect null images.
     */
    static final Image loadImage(String resourcePath)
    {
        try
        {
            return Image.createImage(resourcePath);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    static final InputStream openResource(String resourcePath)
    {
        return loaderClass.getResourceAsStream(resourcePath);
    }

    static final void closeStream(InputStream stream)
    {
        try
        {
            stream.close();
        }
        catch (IOException e) { }
    }

    /**
     * The high byte comes first: bytes 0x01 then 0x02 give 258. An I/O error gives 0.
     */
    static final int readUnsignedShort(InputStream stream)
    {
        int result;

        try
        {
            result = (stream.read() & 0xFF) << 8 | stream.read() & 0xFF;
        }
        catch (IOException e)
        {
            result = 0;
        }

        return result;
    }
}
