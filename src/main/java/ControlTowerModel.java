/*
 * Builds a textured mesh of two triangle strips from eight vertex positions taken out of
 * Track.vertices. create makes the texture coordinates, the strip layout and the appearance once.
 * populate gives each RenderPart a new vertex buffer but shares those three objects, so it belongs
 * between create and destroy.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

final class ControlTowerModel {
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
		strip = new TriangleStripArray(0, stripLengths);
		appearance = new Appearance();
		appearance.setPolygonMode(GameRenderer.flatPolygonMode);
		appearance.setTexture(0, GameRenderer.loadTexture("/control_tower.png"));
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
		// Eight vertices of three shorts each are the 24 values copied above; set copies them in,
		// so the shared scratch buffer can be reused by the next call.
		posArray.set(0, stripLengths[0] + stripLengths[1], GameRenderer.positionScratch);
		vertexBuffer.setPositions(posArray, 0.1F, null);
		// 0.003921569 is about 1/255, so a stored 255 becomes texture coordinate 1.0.
		vertexBuffer.setTexCoords(0, texCoords, 0.003921569F, null);

		renderPart.vertexBuffer = vertexBuffer;
		renderPart.stripArray = strip;
		renderPart.appearance = appearance;
	}
}
