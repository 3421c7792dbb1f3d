/*
 * Entry point for the device: the constructor builds the canvas, startApp shows it, and pause and
 * destroy events are forwarded to GameCanvas once a canvas exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TagHeuerIndy500 extends MIDlet {
    private static GameCanvas canvas;

    public TagHeuerIndy500() {
        canvas = new GameCanvas(this);
    }

    public final void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void pauseApp() {
        if (canvas != null) {
            GameCanvas.pauseGame();
        }
    }

    public final void destroyApp(boolean unconditional) {
        if (canvas != null) {
            GameCanvas.shutdown();
        }
    }
}
