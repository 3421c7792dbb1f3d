/*
 * Builds the textured grass quads that Track.load places. init makes one set of texture
 * coordinates, one four-vertex strip and one appearance that every section shares, so it must run
 * before buildSection. buildSection then adds only a position array for each section.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

final class GrassMesh {
    private static final short[] texCoordValues = {0, 0, 0, 255, 255, 0, 255, 255};
    private static final int[] stripLengths = {4};
    private static VertexArray texCoords;
    private static TriangleStripArray strip;
    private static Appearance appearance;

    static final void init() {
        // Four vertices of two short components each; the 0..255 values become 0..1 through the
        // 1/255 scale in buildSection.
        texCoords = new VertexArray(4, 2, 2);
        texCoords.set(0, 4, texCoordValues);
        // A single strip of 4 vertices forms two triangles.
        strip = new TriangleStripArray(0, stripLengths);
        appearance = new Appearance();
        appearance.setPolygonMode(GameRenderer.perspectivePolygonMode);
        appearance.setTexture(0, GameRenderer.loadTexture("/grass.png"));
    }

    static final void release() {
        appearance = null;
        strip = null;
        texCoords = null;
    }

    static final void buildSection(RenderPart section, int type, int vertexOffset) {
        VertexBuffer buffer = new VertexBuffer();
        VertexArray positions = new VertexArray(4, 3, 2);
        // This copies 4 vertices × 3 shorts from Track.vertices, so it only works during
        // Track.load. GameRenderer.positionScratch serves as scratch because set() copies the
        // values.
        System.arraycopy(Track.vertices, vertexOffset, GameRenderer.positionScratch, 0, 12);
        positions.set(0, 4, GameRenderer.positionScratch);
        // Positions are scaled by 0.1 with no bias.
        buffer.setPositions(positions, 0.1F, null);
        buffer.setTexCoords(0, texCoords, 0.003921569F, null);
        section.vertexBuffer = buffer;
        section.stripArray = strip;
        section.appearance = appearance;
    }
}
