package game.ui;

/**
 * The options that a game's level loader is configured with.
 */
public interface Configurable {
}
