package com.ixnovia.games.skater;

import game.sprite.Level;
import game.sprite.Sprite;

/**
 * Time left and score are static, so they carry over between levels and are shared by all the
 * screens.
 */
public class SkaterWorld extends Level {
	public static long timeRemaining;
	public static int score;

	public final void update() {
		super.update();

		// Passing the level marks it as finished, and the screen then moves to the next
		// level.
		if (PlayState.isLevelPassed())
			levelFlags = 2;
	}

	public final void checkCollisions() {
		PlayState jumper = (PlayState) getSprite(0);
		int count = getSpriteCount();
		// Sprite 0 is the skater and is not tested against itself.
		for (int k = 1; k < count; k++) {
			Sprite other = getSprite(k);
			if (jumper.overlaps(other))
				handleHit(jumper, other);
		}
	}

	public final void handleHit(PlayState jumper, Sprite other) {
		// Only frames below 13 are hit; the hit frame starts once, then the skater moves to state
		// 29.
		if (jumper.getFrame() < 13)
			{
				if (jumper.nextState != 28)
					jumper.setFrame((short) 28, (short) 0);
				jumper.nextState = 29;
			}
	}
}
