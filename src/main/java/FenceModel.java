/*
 * Builds a textured quad, one strip of four vertices, from positions in Track.vertices. create
 * sets up the texture coordinates, the strip and the appearance once. populate gives each
 * RenderPart a new vertex buffer that shares those objects, so it must follow create. The texture
 * comes through this class's own loadTexture.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

final class FenceModel {
    /**
     * Corners in texture space with t=0 on the first pair; the scale in populate, about 1/255,
     * maps 255 to 1.0.
     */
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
        strip = new TriangleStripArray(0, stripLengths);
        appearance = new Appearance();
        appearance.setPolygonMode(GameRenderer.flatPolygonMode);
        appearance.setTexture(0, loadTexture("/fence.png"));
    }

    final static void destroy() {
        appearance = null;
        strip = null;
        texCoords = null;
    }

    final static void populate(RenderPart renderPart, int type, int vertexOffset) {
        VertexBuffer vertexBuffer = new VertexBuffer();
        VertexArray posArray = new VertexArray(4, 3, 2);
        // Four vertices times three coordinates gives 12 values, starting at vertexOffset.
        System.arraycopy(Track.vertices, vertexOffset, GameRenderer.positionScratch, 0, 12);
        posArray.set(0, stripLengths[0], GameRenderer.positionScratch);
        vertexBuffer.setPositions(posArray, 0.1F, null);
        vertexBuffer.setTexCoords(0, texCoords, 0.003921569F, null);

        renderPart.vertexBuffer = vertexBuffer;
        renderPart.stripArray = strip;
        renderPart.appearance = appearance;
    }
    
    final static Texture2D loadTexture(final String resource) {
		// Image2D.RGB keeps no alpha, and FUNC_REPLACE makes the texel colour replace the incoming
		// colour.
		final Texture2D texture = new Texture2D(new Image2D(Image2D.RGB, GameUtils.loadImage(resource)));
		texture.setBlending(Texture2D.FUNC_REPLACE);
		return texture;
	}
}
