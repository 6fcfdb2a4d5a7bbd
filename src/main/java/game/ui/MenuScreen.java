/*
 * Shows the menu items under the app's name as an implicit list that is its own command listener;
 * any command it gets sends the selected index and that item's label to the midlet.
 */
package game.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The main menu; choosing an item hands its index and label to the midlet.
 */
public class MenuScreen extends List implements CommandListener {
    private GameMidlet midlet;

    public MenuScreen(GameMidlet midlet) {
        super(midlet.getAppName(), List.IMPLICIT);
        this.midlet = midlet;
        this.setCommandListener(this);
    }

    public final void clear() {
        this.deleteAll();
    }

    public final void addItem(String label) {
        this.append(label, null);
    }

    /**
     * The command itself is not checked, because choosing an item on an implicit list fires the
     * list's select command.
     */
    public void commandAction(Command command, Displayable displayable) {
        int index = this.getSelectedIndex();
        this.midlet.onMenuItem(index, this.getString(index));
    }
}
