/*
 * Fills a RenderPart with a mesh of two textured strips, eight vertices read from Track.vertices.
 * The mesh shares the texture coordinates, the strip layout and the appearance that create builds
 * and destroy clears.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

final class TowerModel {
	/**
	 * Each four-corner group starts at t=255 and ends at t=0, the reverse of FenceModel's order.
	 */
	private static final short[] texCoordValues = { 0, 255,
			255, 255,
			0, 0,
			255, 0,
			0, 255,
			255, 255,
			0, 0,
			255, 0 };

	private static final int[] stripLengths = { 4, 4 };

	private static VertexArray texCoords;
	private static TriangleStripArray strip;
	private static Appearance appearance;

	final static void create() {
		texCoords = new VertexArray(8, 2, 2);
		texCoords.set(0, texCoordValues.length / 2, texCoordValues);
		// Two strips of four vertices, indices 0-3 and 4-7, each drawn as two triangles.
		strip = new TriangleStripArray(0, stripLengths);
		appearance = new Appearance();
		appearance.setPolygonMode(GameRenderer.flatPolygonMode);
		appearance.setTexture(0, GameRenderer.loadTexture("/tower.png"));
	}

	final static void destroy() {
		appearance = null;
		strip = null;
		texCoords = null;
	}

	final static void populate(RenderPart renderPart, int type, int vertexOffset) {
		VertexBuffer vertexBuffer = new VertexBuffer();
		VertexArray posArray = new VertexArray(8, 3, 2);
		System.arraycopy(Track.vertices, vertexOffset, GameRenderer.positionScratch, 0, 24);
		posArray.set(0, stripLengths[0] + stripLengths[1], GameRenderer.positionScratch);
		vertexBuffer.setPositions(posArray, 0.1F, null);
		vertexBuffer.setTexCoords(0, texCoords, 0.003921569F, null);

		renderPart.vertexBuffer = vertexBuffer;
		renderPart.stripArray = strip;
		renderPart.appearance = appearance;
	}
}
