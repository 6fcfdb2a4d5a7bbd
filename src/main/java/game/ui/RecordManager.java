/*
 * Keeps one record store named game, in which records 1, 2 and 3 each hold a Persistable. open
 * creates missing records, and readRecord and writeRecord move a whole object into or out of one
 * record. Any failure comes back as false rather than as an exception.
 */
package game.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordManager {
    private RecordStore store = null;
    protected GameMidlet midlet;

    RecordManager(GameMidlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Adds to - from + 1 empty records, with both ends included: a new store with count 0 gets
     * four.
     */
    private void padRecords(int from, int to) throws RecordStoreException {
        byte[] empty = new byte[0];
        for (int i = from; i <= to; i++)
            this.store.addRecord(empty, 0, empty.length);
    }

    /**
     * If padding fails, the store stays open and assigned while false is returned.
     */
    public final boolean open() {
        this.store = null;
        try {
            this.store = RecordStore.openRecordStore("game", true);
            int count = this.store.getNumRecords();
            if (count < 3) {
                this.padRecords(count, 3);
            }
        } catch (RecordStoreException e) {
            return false;
        }

        return true;
    }

    public final boolean readRecord(int id, Persistable target) {
        if (target != null && this.store != null)
            try {
                byte[] data = this.store.getRecord(id);
                // An empty record counts as absent, which is how clearRecord marks a missing save.
                if (data == null || data.length == 0)
                    return false;
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(data));
                target.load(in);
                in.close();
                return true;
            } catch (Throwable t) {
                return false;
            }

        return false;
    }

    public final void clearRecord(int id) {
        try {
            byte[] empty = new byte[0];
            if (this.store != null)
                this.store.setRecord(id, empty, 0, empty.length);
        } catch (Exception e) {
        }
    }

    public final boolean writeRecord(int id, Persistable source) {
        if (source != null && this.store != null)
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                source.save(out);
                // The object is serialised completely in memory before a single setRecord replaces
                // the record.
                byte[] data = bytes.toByteArray();
                this.store.setRecord(id, data, 0, data.length);
                out.close();
                return true;
            } catch (Throwable t) {
                return false;
            }

        return false;
    }

    public final void close() {
        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            } catch (Throwable t) {
            }

            // With the store cleared, later reads and writes return false and close does nothing.
            this.store = null;
        }
    }
}
