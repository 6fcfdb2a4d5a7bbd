/*
 * Shared base for the full-screen canvases: it holds the midlet and maps key codes -6 and -7 to a
 * return to the menu, while -5 is reported as unhandled.
 */
package game.ui;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;

abstract public class BaseCanvas extends FullCanvas {

    protected GameMidlet midlet;

    public BaseCanvas(GameMidlet midlet) {
        super();
        this.midlet = midlet;
    }

    public static final Image createBlankImage(int width, int height) {
        return DirectUtils.createImage(width, height, 0);
    }

    protected final boolean returnToMenu() {
        this.midlet.showMenu();
        return true;
    }

    protected final boolean onLeftSoftKey() {
        return this.returnToMenu();
    }

    protected final boolean onRightSoftKey() {
        return this.returnToMenu();
    }

    protected final boolean onFireKey() {
        return false;
    }

    /**
     * Returns true only when the key was consumed, so a caller can stop its own handling; any code
     * other than these three gives false.
     */
    protected final boolean handleSoftKey(int keyCode) {
        if (keyCode == -6)
            return onLeftSoftKey();
        if (keyCode == -7)
            return onRightSoftKey();
        if (keyCode == -5)
            return onFireKey();
        return false;
    }
}
