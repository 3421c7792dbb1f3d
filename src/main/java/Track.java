/*
 * Loads the track geometry into 80 slots of 51200 distance each, exactly one lap of 4096000, and
 * draws the six slots nearest the player. load creates the shared model resources, reads the
 * vertex data, then reads each slot's parts and links them together. updateSlot picks the player's
 * slot from distance. render walks six slots from the far end toward that slot, so nearer parts
 * are drawn after farther ones.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.m3g.Graphics3D;

final class Track {
    /** Vertex coordinates for mesh construction, loaded from vertices.data and dropped after loading. */
    static short[] vertices;
    static int sectionCount;
    /**
     * sections owns every RenderPart; slots holds the head of each slot's list, linked through
     * next.
     */
    static RenderPart[] sections;
    static RenderPart[] slots;
    private static int currentSlot;
    private static int frameCount;

    static final void load() {
        // The models and grass resources are created before any section is populated, because
        // populate and buildSection hand out those shared objects.
        TrackMesh.loadTrack();
        MoundModel.create();
        TowerModel.create();
        FenceModel.create();
        ControlTowerModel.create();
        GrassMesh.init();

        InputStream is = GameUtils.openResource("vertices.data");
        // The file starts with a vertex count, and each vertex is three big-endian shorts read
        // byte by byte.
        vertices = new short[GameUtils.readUnsignedShort(is) * 3];
        for (int i = 0; i < vertices.length; i++) {
            try {
                int hi = is.read() & 0xFF;
                int lo = is.read() & 0xFF;
                vertices[i] = (short) (hi << 8 | lo);
            } catch (IOException e) {
            }
        }
        GameUtils.closeStream(is);

        InputStream mainIn = GameUtils.openResource("/sections.data");
        sectionCount = GameUtils.readUnsignedShort(mainIn);
        sections = new RenderPart[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            sections[i] = new RenderPart();
        }

        slots = new RenderPart[80];
        int index = 0;
        for (int slot = 0; slot < 80; slot++) {
            try {
                // Each slot has a part-count byte, then for each part a type byte and a big-endian
                // 16-bit offset into vertices. The do-while reads one part before testing count,
                // so every slot gets at least one part, and render needs that non-null head.
                int count = mainIn.read();

                do {
                    RenderPart section = sections[index++];
                    int type = mainIn.read();
                    int dataHi = mainIn.read() & 0xFF;
                    int offset = dataHi << 8 | mainIn.read() & 0xFF;
                    switch (type) {
                        case 0:
                        case 1:
                            TrackMesh.fillTrackBuffer(section, type, offset);
                            break;
                        case 2:
                            FenceModel.populate(section, type, offset);
                            break;
                        case 3:
                            MoundModel.populate(section, type, offset);
                            break;
                        case 4:
                        // Type 4 and any unknown type build nothing but are still linked into the
                        // slot.
                        default:
                            break;
                        case 5:
                            TowerModel.populate(section, type, offset);
                            break;
                        case 6:
                            ControlTowerModel.populate(section, type, offset);
                            break;
                        case 7:
                            GrassMesh.buildSection(section, type, offset);
                    }

                    // each slot keeps a linked list of the parts placed in it
                    section.next = slots[slot];
                    slots[slot] = section;
                } while (--count != 0);
            } catch (IOException e) {
            }
        }
        GameUtils.closeStream(mainIn);
        vertices = null;
    }

    static final void unload() {
        slots = null;
        sections = null;
        FenceModel.destroy();
        TowerModel.destroy();
        ControlTowerModel.destroy();
        MoundModel.destroy();
        TrackMesh.unloadTrack();
        GrassMesh.release();
    }

    static final void updateSlot() {
        // Example: distance 1024000 gives slot 20.
        currentSlot = Game.player.distance / 51200;
    }

    static final void render(Graphics3D g3d) {
        int slot;
        int remaining;
        if (Car.spun) {
            if (Car.spinTime >= 92160 && Car.spinTime <= 276480) {
                // car faces backwards: draw the slots behind it, walking forward
                remaining = 6;
                // Starts five slots behind and walks forward, wrapping from 79 to 0, so the
                // farthest slot behind is drawn first.
                slot = currentSlot - 5;
                if (slot < 0) {
                    slot += 80;
                }

                do {
                    RenderPart part = slots[slot];

                    do {
                        g3d.render(part.vertexBuffer, part.stripArray, part.appearance, null);
                    } while ((part = part.next) != null);

                    slot = slot >= 79 ? 0 : slot + 1;
                } while (--remaining != 0);
            } else {
                // Outside that spin window the view is drawn the same way as when not spun.
                remaining = 6;
                slot = currentSlot + 5;
                if (slot >= 80) {
                    slot -= 80;
                }

                do {
                    RenderPart part = slots[slot];

                    do {
                        g3d.render(part.vertexBuffer, part.stripArray, part.appearance, null);
                    } while ((part = part.next) != null);

                    slot = slot == 0 ? 79 : slot - 1;
                } while (--remaining != 0);
            }
        } else {
            // draw the slots ahead of the car, farthest first
            remaining = 6;
            // Example: currentSlot 77 starts at slot 2 and walks 2, 1, 0, 79, 78, 77.
            slot = currentSlot + 5;
            if (slot >= 80) {
                slot -= 80;
            }

            do {
                RenderPart part = slots[slot];

                do {
                    g3d.render(part.vertexBuffer, part.stripArray, part.appearance, null);
                } while ((part = part.next) != null);

                slot = slot == 0 ? 79 : slot - 1;
            } while (--remaining != 0);
        }

        ++frameCount;
    }
}
