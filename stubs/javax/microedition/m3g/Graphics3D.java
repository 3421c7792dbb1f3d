/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no package registry serves. It lets the game
 * build and run in MicroEmulator and draws nothing; on a phone, the phone's own JSR 184 is used.
 */
package javax.microedition.m3g;

public class Graphics3D {
    private static Graphics3D instance;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
    }

    public void clear(Background background) {
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
    }

    public void releaseTarget() {
    }
}
