/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no package registry serves. It lets the game
 * build and run in MicroEmulator and draws nothing; on a phone, the phone's own JSR 184 is used.
 */
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    public static final int CULL_FRONT = 161;
    public static final int CULL_NONE = 162;
    public static final int SHADE_FLAT = 164;

    public void setShading(int mode) {
    }

    public void setCulling(int mode) {
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
    }
}
