/*
 * Contract for objects that RecordManager serialises into one record; save may throw IOException,
 * but load may not.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {
    void save(DataOutputStream out) throws IOException;

    void load(DataInputStream in);
}
