/*
 * Keeps the best race time and best lap time, each with a tag byte, in one 10-byte record: an int
 * in little-endian order, its tag, then the second int and its tag. load opens the store and
 * leaves it open, reading and then deleting every record; save adds one fresh record and closes
 * the store. save therefore depends on an earlier load having opened the store.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class RecordStorage
{
    private static RecordStore store;

    private static byte[] buffer;

    static final void load()
    {
        try
        {
            store = RecordStore.openRecordStore("Tag Heuer Indy 500", true);

            RecordEnumeration enumerator = store.enumerateRecords(null, null, false);

            if (enumerator.numRecords() == 0)
            {
                return;
            }

            // A record of exactly 10 bytes is the only kind read; the buffer is sized to match.
            buffer = new byte[10];

            while (enumerator.hasNextElement())
            {
                int id = enumerator.nextRecordId();

                if (store.getRecord(id, buffer, 0) == 10)
                {
                    MenuScreen.bestTimeMs = readInt(0);
                    MenuScreen.bestTimeTag = buffer[4];

                    MenuScreen.bestLapMs = readInt(5);
                    MenuScreen.bestLapTag = buffer[9];
                }

                // Every record is deleted once read, whatever its length, so the store holds only
                // the record from the latest save; if several valid ones exist, the last one read
                // wins.
                store.deleteRecord(id);
            }
        }
        catch (RecordStoreException e)
        {
            // With the store null, a later save does nothing.
            store = null;

            MenuScreen.bestTimeMs = 268435455;
            MenuScreen.bestLapMs = 268435455;
        }

        buffer = null;
    }

    static final void save()
    {
        if (store == null)
        {
            return;
        }

        try
        {
            buffer = new byte[10];

            writeInt(0, MenuScreen.bestTimeMs);
            buffer[4] = (byte) MenuScreen.bestTimeTag;

            writeInt(5, MenuScreen.bestLapMs);
            buffer[9] = (byte) MenuScreen.bestLapTag;

            store.addRecord(buffer, 0, 10);
        }
        catch (RecordStoreException e)
        {
            // Save failures are ignored
        }
        finally
        {
            // The store is closed even where the record could not be added.
            try
            {
                store.closeRecordStore();
            }
            catch (RecordStoreException e) { }
        }

        buffer = null;
    }

    /**
     * Least significant byte first: bytes 0x10, 0x27, 0x00, 0x00 give 10000.
     */
    private static int readInt(int offset)
    {
        int b0 = buffer[offset] & 0xFF;
        int b1 = buffer[offset + 1] & 0xFF;
        int b2 = buffer[offset + 2] & 0xFF;
        int b3 = buffer[offset + 3] & 0xFF;

        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    /**
     * Writes the least significant byte first, the order readInt expects.
     */
    private static void writeInt(int offset, int value)
    {
        buffer[offset] = (byte) (value & 0xFF);
        buffer[offset + 1] |= (byte) ((value >> 8) & 0xFF);
        buffer[offset + 2] |= (byte) ((value >> 16) & 0xFF);
        buffer[offset + 3] |= (byte) ((value >> 24) & 0xFF);
    }
}
