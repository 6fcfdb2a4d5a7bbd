package game.ui;

/**
 * Told by a model when what it shows has changed.
 */
public interface Repainter {
    /**
     * source is the model whose shown state has changed.
     */
    void repaint(Object source);
}
