/*
 * Builds a textured quad, one strip of four vertices, from twelve position values in
 * Track.vertices. create prepares the texture coordinates, the strip and the appearance. populate
 * shares these across every RenderPart it fills, each with a new vertex buffer, and destroy clears
 * them.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

final class MoundModel {
    private static final short[] texCoordValues = {0, 0,
                                            255, 0,
                                            0, 255,
                                            255, 255};

    private static final int[] stripLengths = {4};

    private static VertexArray texCoords;
    private static TriangleStripArray strip;
    private static Appearance appearance;

    final static void create() {
        texCoords = new VertexArray(4, 2, 2);
        texCoords.set(0, texCoordValues.length / 2, texCoordValues);
        // First index 0 with one strip of four implicit vertices yields two triangles.
        strip = new TriangleStripArray(0, stripLengths);
        appearance = new Appearance();
        appearance.setPolygonMode(GameRenderer.flatPolygonMode);
        appearance.setTexture(0, GameRenderer.loadTexture("/mound.png"));
    }

    final static void destroy() {
        appearance = null;
        strip = null;
        texCoords = null;
    }

    final static void populate(RenderPart renderPart, int type, int vertexOffset) {
        VertexBuffer vertexBuffer = new VertexBuffer();
        VertexArray posArray = new VertexArray(4, 3, 2);
        System.arraycopy(Track.vertices, vertexOffset, GameRenderer.positionScratch, 0, 12);
        posArray.set(0, stripLengths[0], GameRenderer.positionScratch);
        // A scale of 0.1 turns a stored coordinate of 100 into 10.0.
        vertexBuffer.setPositions(posArray, 0.1F, null);
        vertexBuffer.setTexCoords(0, texCoords, 0.003921569F, null);

        renderPart.vertexBuffer = vertexBuffer;
        renderPart.stripArray = strip;
        renderPart.appearance = appearance;
    }
}
