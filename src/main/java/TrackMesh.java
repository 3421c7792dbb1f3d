/*
 * Builds M3G geometry for track segments. loadTrack creates the shared texture-coordinate arrays,
 * the strip layouts and the textured appearance once. fillTrackBuffer then builds a new position
 * array for each call from a slice of Track.vertices and hands the result to a RenderPart. A
 * straightFlag of 0 selects the 8-vertex layout, and any other value selects the 10-vertex one.
 * loadTrack must run first, because fillTrackBuffer reuses what it creates.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

final class TrackMesh
{
    /**
     * Texture coordinates for the 8-vertex layout, as two shorts (s, t) per vertex, giving 16
     * values. fillTrackBuffer scales them by 1/255.
     */
    private static final short[] trackTexCoords =
    {
        255, 0, 255, 255,
        240, 0, 240, 255,
        14, 0, 14, 255,
        0, 0, 0, 255
    };

    /**
     * The 10-vertex layout adds a column at s = 61, between 240 and 14.
     */
    private static final short[] trackTexCoordsAlt =
    {
        255, 0, 255, 255,
        240, 0, 240, 255,
        61, 0, 61, 255,
        14, 0, 14, 255,
        0, 0, 0, 255
    };


    /**
     * One strip each: 8 vertices make 6 triangles and 10 make 8.
     */
    private static final int[] stripLengthsA = { 8 };

    private static final int[] stripLengthsB = { 10 };

    private static VertexArray vertexArrayA;

    private static VertexArray vertexArrayB;

    private static TriangleStripArray stripsA;

    private static TriangleStripArray stripsB;

    private static Appearance trackAppearance;

    static final void loadTrack()
    {
        // 8 vertices, 2 components each, 2 bytes per component, to match the short data.
        vertexArrayA = new VertexArray(8, 2, 2);
        vertexArrayA.set(0, 8, trackTexCoords);

        vertexArrayB = new VertexArray(10, 2, 2);
        vertexArrayB.set(0, 10, trackTexCoordsAlt);

        // Index 0 with implicit indices: the strip walks the vertices in array order.
        stripsA = new TriangleStripArray(0, stripLengthsA);
        stripsB = new TriangleStripArray(0, stripLengthsB);

        trackAppearance = new Appearance();
        trackAppearance.setPolygonMode(GameRenderer.perspectivePolygonMode);

        trackAppearance.setTexture(0, GameRenderer.loadTexture("/track.png"));
    }

    static final void unloadTrack()
    {
        trackAppearance = null;
        stripsB = null;
        stripsA = null;
        vertexArrayB = null;
        vertexArrayA = null;
    }

    static final void fillTrackBuffer(RenderPart part, int straightFlag, int vertexOffset)
    {
        VertexBuffer buffer = new VertexBuffer();

        VertexArray positionSet;
        VertexArray texCoordSet;
        TriangleStripArray topology;
        
        if (straightFlag == 0)
        {
            positionSet = new VertexArray(8, 3, 2);

            // 8 vertices × 3 components = 24 shorts. Track.vertices must hold vertexOffset + 24
            // entries. GameRenderer.positionScratch is overwritten on every call.
            System.arraycopy(Track.vertices, vertexOffset,
                              GameRenderer.positionScratch, 0, 24);

            positionSet.set(0, 8, GameRenderer.positionScratch);

            texCoordSet = vertexArrayA;
            topology = stripsA;
        }
        else
        {
            // 10 vertices × 3 components means 30 shorts are copied.
            positionSet = new VertexArray(10, 3, 2);

            System.arraycopy(Track.vertices, vertexOffset,
                              GameRenderer.positionScratch, 0, 30);

            positionSet.set(0, 10, GameRenderer.positionScratch);

            texCoordSet = vertexArrayB;
            topology = stripsB;
        }

        // Positions are scaled by 0.1, so a stored 250 becomes 25.0 units.
        buffer.setPositions(positionSet, 0.1F, null);

        // With this scale, s = 14 maps to about 0.055 and 255 maps to 1.0.
        buffer.setTexCoords(0, texCoordSet, 0.003921569F, null);

        // The buffer is new for each call, while the strips and appearance are shared by every
        // part.
        part.vertexBuffer = buffer;
        part.stripArray = topology;
        part.appearance = trackAppearance;
    }
}
