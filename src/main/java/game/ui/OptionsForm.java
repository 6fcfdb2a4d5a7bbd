/*
 * Base options form that is loaded from and saved to record 1 and handed to createScreen as its
 * configuration; any command returns to the menu.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

abstract public class OptionsForm extends Form implements CommandListener, Persistable, Configurable {
    private GameMidlet midlet;

    abstract public void load(DataInputStream in);

    abstract public void save(DataOutputStream out);

    public OptionsForm(GameMidlet midlet) {
        super(midlet.getTextOrKey("options.title"));
        this.midlet = midlet;
        // Needs midlet.closeCommand to exist already; startApp creates it before initialize builds
        // this form.
        this.addCommand(midlet.closeCommand);
        this.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        this.midlet.showMenu();
    }
}
