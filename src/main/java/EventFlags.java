/*
 * Records key input in static fields. set counts each press per key and raises that key's bit in
 * heldMask, while clear drops only the bit. The counts therefore give presses since the last
 * reset, and heldMask gives the keys down now. changed marks that a counted press arrived, and
 * reset zeroes everything.
 */
import javax.microedition.lcdui.Canvas;

final class EventFlags {
    static boolean changed;
    /**
     * Volatile so that a set call on another thread sees a reset in progress and adds nothing to
     * the counts, though it still ORs its heldMask bit.
     */
    static volatile boolean resetting;
    /**
     * Bit set of the keys currently held, laid out as listed in set.
     */
    static int heldMask;

    /**
     * Each count grows by one per set call and is cleared only by reset, never by clear.
     */
    static int rightSoftKeyCount;
    static int leftSoftKeyCount;
    static int poundCount;
    static int starCount;
    static int fireCount;
    static int rightCount;
    static int leftCount;
    static int downCount;
    static int upCount;

    public static final void reset() {
        // Raised before the fields are zeroed, so presses arriving meanwhile are neither counted
        // nor flagged as changed.
        resetting = true;
        changed = false;
        heldMask = 0;
        rightSoftKeyCount = 0;
        leftSoftKeyCount = 0;
        poundCount = 0;
        starCount = 0;
        fireCount = 0;
        rightCount = 0;
        leftCount = 0;
        downCount = 0;
        upCount = 0;
        resetting = false;
    }

    public static final void set(int code, int type) {
        int delta;
        if (resetting) {
            delta = 0;
        } else {
            delta = 1;
            changed = true;
        }

        // Type is checked first; code matters only when type is not UP, LEFT, RIGHT, DOWN or FIRE.
        // Bits: UP→1, DOWN→2, LEFT→4, RIGHT→8, FIRE→16; code KEY_STAR→32, KEY_POUND→64, the left
        // soft key -6→128, the right soft key -7→256.
        switch (type) {
            case Canvas.UP:
                upCount += delta;
                heldMask |= 1;
                return;
            case Canvas.LEFT:
                leftCount += delta;
                heldMask |= 4;
                return;
            case Canvas.RIGHT:
                rightCount += delta;
                heldMask |= 8;
                return;
            case Canvas.DOWN:
                downCount += delta;
                heldMask |= 2;
                return;
            case Canvas.FIRE:
                fireCount += delta;
                heldMask |= 16;
                return;
            default:
                // Reached only when the game action is none of the five above, so a key whose game
                // action is FIRE counts as FIRE even if its code is KEY_STAR.
                if (code == Canvas.KEY_STAR) {
                    starCount += delta;
                    heldMask |= 32;
                    return;
                }
                if (code == Canvas.KEY_POUND) {
                    poundCount += delta;
                    heldMask |= 64;
                    return;
                }
                if (code == -6) {
                    leftSoftKeyCount += delta;
                    heldMask |= 128;
                    return;
                }
                if (code == -7) {
                    rightSoftKeyCount += delta;
                    heldMask |= 256;
                }
        }
    }

    public static final void clear(int code, int type) {
        // Matches keys the same way as set. Each constant is the complement of a bit: for example,
        // -5 is ~4, which clears LEFT and keeps every other bit. The counts and changed stay as
        // they are.
        switch (type) {
            case Canvas.UP:
                heldMask &= -2;
                return;
            case Canvas.LEFT:
                heldMask &= -5;
                return;
            case Canvas.RIGHT:
                heldMask &= -9;
                return;
            case Canvas.DOWN:
                heldMask &= -3;
                return;
            case Canvas.FIRE:
                heldMask &= -17;
                return;
            default:
                if (code == Canvas.KEY_STAR) {
                    heldMask &= -33;
                    return;
                }
                if (code == Canvas.KEY_POUND) {
                    heldMask &= -65;
                    return;
                }
                if (code == -6) {
                    heldMask &= -129;
                    return;
                }
                if (code == -7) {
                    heldMask &= -257;
                }
        }
    }
}
