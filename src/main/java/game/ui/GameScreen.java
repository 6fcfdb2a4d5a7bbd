/*
 * Abstract gameplay canvas that turns repaint notifications from the game state into canvas
 * repaints and passes keys first to the shared soft-key handling.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

abstract public class GameScreen extends BaseCanvas implements Repainter {
    private boolean needsRepaint = false;
    private int counter = 0;
    private static final int[] keyCodes;
    /**
     * Sized from keyCodes, which the static block fills when the class is initialised, before any
     * instance exists.
     */
    private int[] keyStates = new int[keyCodes.length];

    abstract public void paint(Graphics g);

    abstract public void restartLevel();

    public GameScreen(GameMidlet midlet) {
        super(midlet);
    }

    public void repaint(Object source) {
        this.repaint();
    }

    public final void submitScore(long score, String name) {
        super.midlet.submitScore(score, name);
    }

    public void keyPressed(int keyCode) {
        if (this.handleSoftKey(keyCode)) return;
    }

    static {
        keyCodes = new int[] {'1', '3', '7', '9', '4', '6', '2', '8'};
    }
}
