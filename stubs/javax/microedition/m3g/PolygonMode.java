/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no package registry serves. It lets the game
 * build and run in MicroEmulator and draws nothing; on a phone, the phone's own JSR 184 is used.
 */
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    public void setShading(int mode) {
    }

    public void setCulling(int mode) {
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
    }
}
