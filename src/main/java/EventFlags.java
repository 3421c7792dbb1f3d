/**
 * Per-event counters, plus a bit mask of which event kinds were set since their bit was last
 * cleared.
 */
final class EventFlags {
    static boolean changed;
    static volatile boolean resetting;
    static int dirtyMask;

    static int minusSevenCount;
    static int minusSixCount;
    static int thirtyFiveCount;
    static int fortyTwoCount;
    static int typeEightCount;
    static int typeFiveCount;
    static int typeTwoCount;
    static int typeSixCount;
    static int typeOneCount;

    /**
     * resetting is raised first, so a set arriving during the zeroing neither counts nor marks
     * changed.
     */
    public static final void reset() {
        resetting = true;
        changed = false;
        dirtyMask = 0;
        minusSevenCount = 0;
        minusSixCount = 0;
        thirtyFiveCount = 0;
        fortyTwoCount = 0;
        typeEightCount = 0;
        typeFiveCount = 0;
        typeTwoCount = 0;
        typeSixCount = 0;
        typeOneCount = 0;
        resetting = false;
    }

    /**
     * Outside a reset, any call marks changed, even when the type and code match nothing.
     */
    public static final void set(int code, int type) {
        int delta;
        if (resetting) {
            delta = 0;
        } else {
            delta = 1;
            changed = true;
        }

        // Type is checked first; code matters only when type is not 1, 2, 5, 6 or 8. Bits: type
        // 1→1, 6→2, 2→4, 5→8, 8→16; code 42→32, 35→64, -6→128, -7→256.
        switch (type) {
            case 1:
                typeOneCount += delta;
                dirtyMask |= 1;
                return;
            case 2:
                typeTwoCount += delta;
                dirtyMask |= 4;
                return;
            case 5:
                typeFiveCount += delta;
                dirtyMask |= 8;
                return;
            case 6:
                typeSixCount += delta;
                dirtyMask |= 2;
                return;
            case 8:
                typeEightCount += delta;
                dirtyMask |= 16;
                return;
            default:
                if (code == 42) {
                    fortyTwoCount += delta;
                    dirtyMask |= 32;
                    return;
                }
                if (code == 35) {
                    thirtyFiveCount += delta;
                    dirtyMask |= 64;
                    return;
                }
                if (code == -6) {
                    minusSixCount += delta;
                    dirtyMask |= 128;
                    return;
                }
                if (code == -7) {
                    minusSevenCount += delta;
                    dirtyMask |= 256;
                }
        }
    }

    /**
     * Drops only the mask bit, using the same mapping as set; counters and changed are kept. Each
     * constant is the complement of the bit, e.g. -5 is ~4.
     */
    public static final void clear(int code, int type) {
        switch (type) {
            case 1:
                dirtyMask &= -2;
                return;
            case 2:
                dirtyMask &= -5;
                return;
            case 5:
                dirtyMask &= -9;
                return;
            case 6:
                dirtyMask &= -3;
                return;
            case 8:
                dirtyMask &= -17;
                return;
            default:
                if (code == 42) {
                    dirtyMask &= -33;
                    return;
                }
                if (code == 35) {
                    dirtyMask &= -65;
                    return;
                }
                if (code == -6) {
                    dirtyMask &= -129;
                    return;
                }
                if (code == -7) {
                    dirtyMask &= -257;
                }
        }
    }
}
