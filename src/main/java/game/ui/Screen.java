/*
 * Abstract persisted game state, stored as record 2, that can notify one Repainter; initialize
 * registers the game screen, and notifyListener does nothing until a listener is set.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

abstract public class Screen implements Persistable {
    private Repainter listener;

    abstract public void load(DataInputStream in);

    abstract public void save(DataOutputStream out) throws IOException;

    public final void setListener(Repainter listener) {
        this.listener = listener;
    }

    protected final void notifyListener(Object source) {
        if (this.listener != null)
            this.listener.repaint(source);
    }
}
