/*
 * Wraps device vibration for the MIDlet's Display. vibrate requests vibration only while it is
 * enabled and still available, and a false return from Display.vibrate stops further requests
 * until initDisplay runs again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

final class VibrationControl
{
    private static Display display;

    private static boolean vibrateEnabled;

    private static boolean vibrateAvailable;

    static final void initDisplay(MIDlet midlet, boolean enabled)
    {
        display = Display.getDisplay(midlet);
        vibrateEnabled = enabled;
        vibrateAvailable = true;
    }

    static final void releaseDisplay()
    {
        display = null;
    }

    static final void vibrate(int intervalMs)
    {
        if (vibrateEnabled)
        {
            if (!vibrateAvailable)
            {
                return;
            }

            vibrateAvailable = display.vibrate(intervalMs);
        }
    }
}
