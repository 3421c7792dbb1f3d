/*
 * Holds one drawable piece (vertex buffer, strips and appearance) with a next reference for
 * chaining parts.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexBuffer;

final class RenderPart {

    VertexBuffer vertexBuffer;
    TriangleStripArray stripArray;
    Appearance appearance;
    RenderPart next;

    RenderPart() {
    }
}
