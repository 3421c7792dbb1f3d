/*
 * Checks how EventFlags records keys. A game action picks its count and held bit, and a key code
 * counts only when no game action comes with it. clear drops a bit but no count, reset zeroes
 * everything, and a set made while resetting is true marks its bit without counting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Which key sets which count and bit; what clear and reset drop. */
public class EventFlagsTest extends IdleGame {
    @Before
    public void clean() {
        // Counts and bits survive between tests, so each test starts from a reset.
        EventFlags.reset();
    }

    @Test
    public void gameActionsSetTheirCountAndBit() {
        // Game actions 1, 6, 2, 5 and 8 give up, down, left, right and fire, bits 1 to 16. A
        // repeated down counts twice but sets its bit only once.
        EventFlags.set(-1, 1);
        EventFlags.set(-2, 6);
        EventFlags.set(-3, 2);
        EventFlags.set(-4, 5);
        EventFlags.set(-5, 8);
        EventFlags.set(-2, 6);
        assertEquals(1 | 2 | 4 | 8 | 16, EventFlags.heldMask);
        assertEquals(1, EventFlags.upCount);
        assertEquals(2, EventFlags.downCount);
        assertEquals(1, EventFlags.leftCount);
        assertEquals(1, EventFlags.rightCount);
        assertEquals(1, EventFlags.fireCount);
        assertTrue(EventFlags.changed);
    }

    @Test
    public void keyCodesCountOnlyWithoutAGameAction() {
        // With game action 0, keys 42, 35, -6 and -7 count as star, pound, left soft key and right
        // soft key, bits 32 to 256.
        EventFlags.set(42, 0);
        EventFlags.set(35, 0);
        EventFlags.set(-6, 0);
        EventFlags.set(-7, 0);
        assertEquals(32 | 64 | 128 | 256, EventFlags.heldMask);
        assertEquals(1, EventFlags.starCount);
        assertEquals(1, EventFlags.poundCount);
        assertEquals(1, EventFlags.leftSoftKeyCount);
        assertEquals(1, EventFlags.rightSoftKeyCount);
        // -6 with game action 1 counts as up, not as the soft key.
        EventFlags.set(-6, 1);
        assertEquals("the game action wins", 1, EventFlags.leftSoftKeyCount);
        // 99 with no game action adds nothing; bit 1 comes from the up just before it.
        EventFlags.set(99, 0);
        assertEquals(32 | 64 | 128 | 256 | 1, EventFlags.heldMask);
    }

    @Test
    public void clearDropsOnlyTheBit() {
        EventFlags.set(-1, 1);
        EventFlags.set(-7, 0);
        // clear removes the bit, whether the key came as a game action or as a key code, but
        // leaves the counts and changed as they were.
        EventFlags.clear(-1, 1);
        assertEquals(256, EventFlags.heldMask);
        EventFlags.clear(-7, 0);
        assertEquals(0, EventFlags.heldMask);
        assertEquals(1, EventFlags.upCount);
        assertEquals(1, EventFlags.rightSoftKeyCount);
        assertTrue(EventFlags.changed);
    }

    @Test
    public void resetZeroesAllAndASetDuringItDoesNotCount() {
        EventFlags.set(-5, 8);
        EventFlags.set(-6, 0);
        EventFlags.reset();
        assertFalse(EventFlags.changed);
        assertEquals(0, EventFlags.heldMask);
        assertEquals(0, EventFlags.fireCount + EventFlags.leftSoftKeyCount);
        // While resetting is true, set marks the bit but neither counts the key nor sets changed.
        EventFlags.resetting = true;
        EventFlags.set(-5, 8);
        EventFlags.resetting = false;
        assertFalse(EventFlags.changed);
        assertEquals(0, EventFlags.fireCount);
        assertEquals("the bit is still marked", 16, EventFlags.heldMask);
    }
}
