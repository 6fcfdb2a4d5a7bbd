package com.ixnovia.games.skater;

import game.sprite.ResourceLoader;
import sprite.Sprite;
import sprite.SpriteCanvas;

import game.ui.Configurable;
import ui.GameScreen;
import ui.ProgressForm;
import game.ui.Screen;
import game.ui.TextMidlet;

public class Skater extends TextMidlet {

	/**
	 * Instances are made only to get their Class objects, which the resource loader uses to create
	 * worlds and sprites by type.
	 */
	public static final Class[] worldTypes = { new SkaterWorld().getClass() };
	public static final Class[] entityTypes = { new PlayState().getClass(),
			new Sprite().getClass() };

	private ResourceLoader gameWorld;

	public final ProgressForm createProgress() {
		return new OptionsForm(this);
	}

	public final void initWorld() {
		gameWorld = new ResourceLoader(worldTypes, entityTypes);
		// Loads image sets 0 to 3; set 1 uses 16x22 cells, the others 16x16.
		SpriteCanvas.preloadImages(this, 0, 16, 16);
		SpriteCanvas.preloadImages(this, 1, 16, 22);
		SpriteCanvas.preloadImages(this, 2, 16, 16);
		SpriteCanvas.preloadImages(this, 3, 16, 16);
	}

	public final Screen createLevel(Configurable listener) {
		ResourceLoader level = new ResourceLoader(worldTypes, entityTypes);
		level.setListener(listener);
		return level;
	}

	public final GameScreen createScreen(Screen level) {
		return new SkaterScreen(this, (ResourceLoader) level);
	}
}
