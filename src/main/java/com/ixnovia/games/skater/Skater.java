/*
 * Supplies the skater game's parts to the TextMidlet framework: an options form, a ResourceLoader
 * built from the SkaterWorld class and the PlayState and Sprite entity classes, four preloaded
 * image sets, and a SkaterScreen that plays on the loader.
 */
package com.ixnovia.games.skater;

import game.sprite.ResourceLoader;
import game.sprite.GameScreen;
import game.sprite.Sprite;

import game.ui.Configurable;
import game.ui.Screen;
import game.ui.TextMidlet;

public class Skater extends TextMidlet {

	public static final Class[] worldTypes = { new SkaterWorld().getClass() };
	public static final Class[] entityTypes = { new PlayState().getClass(),
			new Sprite().getClass() };

	private ResourceLoader resources;

	public final OptionsForm createOptions() {
		return new OptionsForm(this);
	}

	public final void initResources() {
		resources = new ResourceLoader(worldTypes, entityTypes);
		GameScreen.preloadImages(this, 0, 16, 16);
		GameScreen.preloadImages(this, 1, 16, 22);
		GameScreen.preloadImages(this, 2, 16, 16);
		GameScreen.preloadImages(this, 3, 16, 16);
	}

	public final Screen createScreen(Configurable options) {
		ResourceLoader loader = new ResourceLoader(worldTypes, entityTypes);
		loader.setOptions(options);
		return loader;
	}

	/**
	 * The cast only holds for screens returned by createScreen, which are ResourceLoader
	 * instances.
	 */
	public final GameScreen createGameScreen(Screen screen) {
		return new SkaterScreen(this, (ResourceLoader) screen);
	}
}
