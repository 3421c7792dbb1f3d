/*
 * Checks how RecordStorage writes the best times as one 10-byte record and reads them back,
 * deleting what it reads and skipping records of any other length.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The best times in one 10-byte record of the host's record store. */
public class RecordStorageTest extends IdleGame {
    private static final String NAME = "Tag Heuer Indy 500";


    /** Closes the store the game holds open and starts from none. */
    @Before
    public void noStore() throws Exception {
        RecordStorage.save();
        // Each test then starts with no store at all.
        RecordStore.deleteRecordStore(NAME);
    }

    @Test
    public void bestTimesAreWrittenAndReadBack() throws Exception {
        RecordStorage.load();
        // Distinct byte values show the order in which each field is written.
        MenuScreen.bestTimeMs = 0x01020304;
        MenuScreen.bestTimeTag = 7;
        MenuScreen.bestLapMs = 0xABCDEF;
        MenuScreen.bestLapTag = 9;
        RecordStorage.save();

        RecordStore store = RecordStore.openRecordStore(NAME, false);
        assertEquals(1, store.getNumRecords());
        byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        // Each time is written as four bytes, low byte first, followed by its tag byte: 04 03 02
        // 01 then 7, and EF CD AB 00 then 9.
        assertArrayEquals(new byte[] {4, 3, 2, 1, 7, (byte) 0xEF, (byte) 0xCD, (byte) 0xAB, 0, 9}, record);

        MenuScreen.bestTimeMs = 1;
        MenuScreen.bestLapMs = 1;
        // load overwrites the 1s set above with the stored values.
        RecordStorage.load();
        assertEquals(0x01020304, MenuScreen.bestTimeMs);
        assertEquals(7, MenuScreen.bestTimeTag);
        assertEquals(0xABCDEF, MenuScreen.bestLapMs);
        assertEquals(9, MenuScreen.bestLapTag);
        // load also empties the store.
        assertEquals("read records are deleted", 0, RecordStore.openRecordStore(NAME, false).getNumRecords());
    }

    @Test
    public void anEmptyStoreKeepsTheDefaults() {
        // With no store at all, load leaves both times at their defaults.
        MenuScreen.bestTimeMs = 268435455;
        MenuScreen.bestLapMs = 268435455;
        RecordStorage.load();
        assertEquals(268435455, MenuScreen.bestTimeMs);
        assertEquals(268435455, MenuScreen.bestLapMs);
    }

    @Test
    public void recordsOfAnotherLengthAreSkipped() throws Exception {
        RecordStore store = RecordStore.openRecordStore(NAME, true);
        store.addRecord(new byte[] {1, 0, 0, 0, 2, 3, 0, 0, 0, 4}, 0, 10);
        store.addRecord(new byte[] {9, 9, 9}, 0, 3);
        store.closeRecordStore();
        // The 3-byte record is passed over; the 10-byte one gives a time of 1 and a lap of 3.
        RecordStorage.load();
        assertEquals(1, MenuScreen.bestTimeMs);
        assertEquals(3, MenuScreen.bestLapMs);
    }
}
