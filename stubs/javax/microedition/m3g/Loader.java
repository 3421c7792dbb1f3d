/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no package registry serves. It lets the game
 * build and run in MicroEmulator and draws nothing; on a phone, the phone's own JSR 184 is used.
 */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads an uncompressed M3G file as far as the game's car model needs: Groups and Meshes with
 * their references, and blank VertexBuffers, VertexArrays, TriangleStripArrays and Appearances.
 * Values are little-endian; objects are numbered in file order from 1, the header.
 */
public class Loader {
    private static final byte[] IDENTIFIER = {
        (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A
    };

    private final byte[] file;
    private int pos;
    /** Object n of the file at index n - 1; the header is null. */
    private final Vector objects = new Vector();
    private final Vector referenced = new Vector();

    private Loader(byte[] file) {
        this.file = file;
    }

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("No resource " + name);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        in.close();
        return new Loader(out.toByteArray()).readFile();
    }

    private Object3D[] readFile() throws IOException {
        for (int i = 0; i < IDENTIFIER.length; i++) {
            if (u8() != (IDENTIFIER[i] & 0xFF)) {
                throw new IOException("Not an M3G file");
            }
        }
        while (pos < file.length) {
            int start = pos;
            if (u8() != 0) {
                throw new IOException("Compressed section");
            }
            // The total length runs from the compression byte to the checksum, inclusive.
            int end = start + u32();
            u32();
            while (pos < end - 4) {
                readObject();
            }
            pos = end;
        }
        // The root-level objects are those no other object refers to, in file order.
        Vector roots = new Vector();
        for (int i = 0; i < objects.size(); i++) {
            Object object = objects.elementAt(i);
            if (object != null && !referenced.contains(object)) {
                roots.addElement(object);
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    private void readObject() throws IOException {
        int type = u8();
        int length = u32();
        int end = pos + length;
        Object3D object;
        switch (type) {
            case 0:
                // The header is counted but not returned.
                object = null;
                break;
            case 3:
                object = new Appearance();
                break;
            case 9: {
                skipNode();
                Group group = new Group();
                group.children = new Object3D[u32()];
                for (int i = 0; i < group.children.length; i++) {
                    group.children[i] = reference();
                }
                object = group;
                break;
            }
            case 11:
                object = new TriangleStripArray(0, null);
                break;
            case 14: {
                skipNode();
                VertexBuffer vertices = (VertexBuffer) reference();
                int count = u32();
                IndexBuffer[] submeshes = new IndexBuffer[count];
                Appearance[] appearances = new Appearance[count];
                for (int i = 0; i < count; i++) {
                    submeshes[i] = (IndexBuffer) reference();
                    appearances[i] = (Appearance) reference();
                }
                object = new Mesh(vertices, submeshes, appearances);
                break;
            }
            case 20:
                object = new VertexArray(0, 0, 0);
                break;
            case 21:
                object = new VertexBuffer();
                break;
            default:
                throw new IOException("Unsupported object type " + type);
        }
        objects.addElement(object);
        pos = end;
    }

    /** Skips the Object3D, Transformable and Node fields that open a Group or a Mesh. */
    private void skipNode() throws IOException {
        // user ID and animation tracks; u32 moves pos, so it is read before pos is added to
        pos += 4;
        int skip = 4 * u32();
        pos += skip;
        // user parameters: an ID and a length-prefixed value each
        for (int n = u32(); n > 0; n--) {
            pos += 4;
            skip = u32();
            pos += skip;
        }
        // component transform (translation, scale, angle, axis), then general matrix
        if (u8() != 0) {
            pos += 40;
        }
        if (u8() != 0) {
            pos += 64;
        }
        // rendering and picking flags, alpha factor, scope, then alignment
        pos += 7;
        if (u8() != 0) {
            pos += 10;
        }
    }

    private Object3D reference() throws IOException {
        int index = u32();
        if (index == 0) {
            return null;
        }
        if (index > objects.size()) {
            throw new IOException("Reference to object " + index + " before it is read");
        }
        Object3D object = (Object3D) objects.elementAt(index - 1);
        referenced.addElement(object);
        return object;
    }

    private int u8() throws IOException {
        if (pos >= file.length) {
            throw new IOException("Truncated M3G file");
        }
        return file[pos++] & 0xFF;
    }

    private int u32() throws IOException {
        return u8() | u8() << 8 | u8() << 16 | u8() << 24;
    }
}
