/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no package registry serves. It lets the game
 * build and run in MicroEmulator and draws nothing; on a phone, the phone's own JSR 184 is used.
 */
package javax.microedition.m3g;

public class Mesh extends Object3D {
    private final VertexBuffer vertices;
    private final IndexBuffer[] submeshes;
    private final Appearance[] appearances;

    Mesh(VertexBuffer vertices, IndexBuffer[] submeshes, Appearance[] appearances) {
        this.vertices = vertices;
        this.submeshes = submeshes;
        this.appearances = appearances;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }

    public int getSubmeshCount() {
        return submeshes.length;
    }

    public IndexBuffer getIndexBuffer(int index) {
        return submeshes[index];
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }
}
