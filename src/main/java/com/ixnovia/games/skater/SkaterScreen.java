/*
 * Runs the game on a Canvas, with a worker thread from showNotify looping in run and acting on the
 * current level's levelFlags: it types the level intro, ticks the simulation, moves to the next
 * level or submits the result. keyPressed runs on the UI thread. It dismisses messages and the
 * intro, and it changes the first sprite's nextState by game action. The volatile keyReady and
 * gameThread fields pass signals between the two threads. Time and score live in static
 * SkaterWorld fields that the level also reads.
 */
package com.ixnovia.games.skater;

import app.audio.SoundPlayer;
import game.sprite.Level;
import game.sprite.ResourceLoader;
import game.sprite.GameScreen;
import game.ui.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SkaterScreen extends GameScreen implements Runnable {
	/**
	 * Static, so it persists across screen instances; while false, one key press only sets
	 * keyReady and the next one starts the level.
	 */
	private static boolean levelStarted = false;
	public static boolean demoMode = false;
	/**
	 * Level index that tick loads before its next step; -1 means none pending.
	 */
	short pendingLevel = -1;
	private int idleTicks = 0;
	private int cursor = 0;

	private static final int TIMER_INTERVAL = 100;
	/**
	 * Lines of the level intro; while non-null, run only idles and paint draws the message box.
	 */
	private String[] typedLines;
	/**
	 * Baseline of the first typed line, set by prepareLevel and lowered by 4 per paint in
	 * drawMessageBox to scroll long text.
	 */
	int textY;
	int boxWidth = 118;
	int boxHeight = 100;
	/**
	 * typeRow and typeCol mark the last revealed character; drawMessageBox draws every row before
	 * typeRow in full and typeRow up to typeCol.
	 */
	int typeRow;
	int typeCol;
	/**
	 * Written by the UI thread and read by typeText on the game thread, so a key press can cut the
	 * typing short.
	 */
	volatile boolean keyReady;
	boolean levelEnded;

	/**
	 * Each row holds two ARGB colours and a Graphics anchor; the static block installs it as the
	 * framework's dialog styles before any screen is built.
	 */
	static final int[][] dialogPalette = {
			{ 0xff000000, 0xffffffff, Graphics.HCENTER | Graphics.VCENTER },
			{ 0xff000000, 0xffffffff, Graphics.HCENTER | Graphics.BOTTOM } };
	static {
		GameScreen.dialogStyles = dialogPalette;
	}
	/**
	 * Start time in milliseconds per level index; tick subtracts 100 per step and drawTimer shows
	 * whole seconds, so 35100 first shows as 35.
	 */
	long[] levelTimes = { 35100L, 45100L, 60100L, 65100L, 100100L };

	/**
	 * run exits once this no longer refers to the running thread, so setting it to null stops the
	 * loop.
	 */
	volatile Thread gameThread;

	public SkaterScreen(GameMidlet midlet, ResourceLoader res) {
		super(midlet, res);
		SoundPlayer.reset();
		buildSprites();
	}

	public final void keyPressed(int keyCode) {
		try {
			if (handleSoftKey(keyCode))
				return;
			if (keyCode == Canvas.KEY_POUND) {
				setMessage(Level.splitBars(midlet.getTextOrKey("PAUSE")));
				PlayState.setGamePaused(true);
				pause();
				return;
			}
			int action = getGameAction(keyCode);
			// Sprite 0 is the player; its nextState drives every branch below.
			PlayState jumper = (PlayState) loader.level.getSprite(0);

			// A key while paused resumes play and is then handled like any other key.
			if (PlayState.isGamePaused()) {
				PlayState.setGamePaused(false);
				resume();
				clearMessage();
			}

			// Below level index 2 key 0 does nothing; otherwise states 2, 7, 10, 3, 4, 11, 12, 8
			// and 9 become 30, 31, 32, 22, 23, 26, 27, 24 and 25 with effect 6.
			if (keyCode == Canvas.KEY_NUM0) {
				if (loader.levelId < 2)
					return;
				if (jumper.nextState == 2) {
					jumper.nextState = 30;
					SoundPlayer.playEffect((short) 6);
					return;
				} else if (jumper.nextState == 7) {
					jumper.nextState = 31;
					SoundPlayer.playEffect((short) 6);
					return;
				} else if (jumper.nextState == 10) {
					jumper.nextState = 32;
					SoundPlayer.playEffect((short) 6);
					return;
				} else if (jumper.nextState == 3) {
					jumper.nextState = 22;
					SoundPlayer.playEffect((short) 6);
					return;
				} else if (jumper.nextState == 4) {
					jumper.nextState = 23;
					SoundPlayer.playEffect((short) 6);
					return;
				} else if (jumper.nextState == 11) {
					jumper.nextState = 26;
					SoundPlayer.playEffect((short) 6);
					return;
				} else if (jumper.nextState == 12) {
					jumper.nextState = 27;
					SoundPlayer.playEffect((short) 6);
					return;
				} else if (jumper.nextState == 8) {
					jumper.nextState = 24;
					SoundPlayer.playEffect((short) 6);
					return;
				} else if (jumper.nextState == 9) {
					jumper.nextState = 25;
					SoundPlayer.playEffect((short) 6);
					return;
				}
			}

			// After a level ends, one key only clears the result text and the started flags.
			if (levelEnded) {
				if (messageLines != null)
					messageLines = null;
				levelEnded = false;
				levelStarted = false;
				PlayState.setLevelPassed(false);
				return;
			} else {
				if (!levelStarted) {
					// The first key during the intro only sets keyReady so typeText jumps to the
					// end; the next key starts the level.
					if (!keyReady) {
						keyReady = true;
						return;
					}
					levelStarted = true;
					messageLines = null;
					typedLines = null;
				} else {
					// Once the level has started, any key forces it into the running state and clears
					// leftover text.
					if (loader.level.levelFlags != 1)
						loader.level.levelFlags = 1;
					if (messageLines != null || typedLines != null) {
						messageLines = null;
						typedLines = null;
					}
					if (!keyReady) {
						keyReady = true;
						return;
					}
				}

			}
			switch (action) {
			case Canvas.UP:
				// UP from 2 or 3 goes through advance, 4 stays, 8 or 11 go to 3, 9 or 12 go to 4,
				// any other state goes to 2.
				if (jumper.nextState == 2)
					advance(jumper, false);
				else if (jumper.nextState == 3)
					advance(jumper, true);
				else if (jumper.nextState == 4) {
				} else if (jumper.nextState == 8 || jumper.nextState == 11) {
					jumper.nextState = 3;
				} else if (jumper.nextState == 9 || jumper.nextState == 12) {
					jumper.nextState = 4;
				} else
					jumper.nextState = 2;
				break;
			// LEFT sends 10, 11, 12 to 2, 3, 4; 0, 29, 1 to 5; 2, 3, 4 to 7, 8, 9; 6 to 0; and
			// advances 7 or 8. RIGHT mirrors this with 7 and 10 swapped.
			case Canvas.LEFT:
				if (jumper.nextState == 10)
					jumper.nextState = 2;
				else if (jumper.nextState == 11)
					jumper.nextState = 3;
				else if (jumper.nextState == 12)
					jumper.nextState = 4;
				else if (jumper.nextState == 0 || jumper.nextState == 29
						|| jumper.nextState == 1)
					jumper.nextState = 5;
				else if (jumper.nextState == 2)
					jumper.nextState = 7;
				else if (jumper.nextState == 3)
					jumper.nextState = 8;
				else if (jumper.nextState == 4)
					jumper.nextState = 9;
				else if (jumper.nextState == 6)
					jumper.nextState = 0;
				else if (jumper.nextState == 7)
					advance(jumper, false);
				else if (jumper.nextState == 8)
					advance(jumper, true);
				break;
			case Canvas.RIGHT:
				if (jumper.nextState == 7)
					jumper.nextState = 2;
				else if (jumper.nextState == 8)
					jumper.nextState = 3;
				else if (jumper.nextState == 9)
					jumper.nextState = 4;
				else if (jumper.nextState == 0 || jumper.nextState == 29
						|| jumper.nextState == 1)
					jumper.nextState = 6;
				else if (jumper.nextState == 2)
					jumper.nextState = 10;
				else if (jumper.nextState == 3)
					jumper.nextState = 11;
				else if (jumper.nextState == 4)
					jumper.nextState = 12;
				else if (jumper.nextState == 5)
					jumper.nextState = 0;

				else if (jumper.nextState == 10)
					advance(jumper, false);
				else if (jumper.nextState == 11)
					advance(jumper, true);
				break;
			// DOWN lowers 4, 3, 9, 8, 12, 11 by one, turns 0 into 1, and sends every other state,
			// including 1 and 2, to 0.
			case Canvas.DOWN:
				if (jumper.nextState == 9 || jumper.nextState == 8)
					jumper.nextState--;
				else if (jumper.nextState == 12 || jumper.nextState == 11)
					jumper.nextState--;
				else if (jumper.nextState == 4 || jumper.nextState == 3)
					jumper.nextState--;
				else if (jumper.nextState == 0)
					jumper.nextState = 1;
				else
					jumper.nextState = 0;
				break;
			// FIRE does nothing on level index 0; states 2, 3, 4, 7, 8, 9, 10, 11, 12 become 13,
			// 14, 15, 16, 17, 18, 19, 20, 20 with effect 3.
			case Canvas.FIRE:
				if (loader.levelId == 0)
					return;
				if (jumper.nextState == 7) {
					jumper.nextState = 16;
					SoundPlayer.playEffect((short) 3);
				} else if (jumper.nextState == 10) {
					jumper.nextState = 19;
					SoundPlayer.playEffect((short) 3);
				} else if (jumper.nextState == 2) {
					jumper.nextState = 13;
					SoundPlayer.playEffect((short) 3);
				} else if (jumper.nextState == 8) {
					jumper.nextState = 17;
					SoundPlayer.playEffect((short) 3);
				} else if (jumper.nextState == 9) {
					jumper.nextState = 18;
					SoundPlayer.playEffect((short) 3);
				} else if (jumper.nextState == 11) {
					jumper.nextState = 20;
					SoundPlayer.playEffect((short) 3);
				} else if (jumper.nextState == 12) {
					jumper.nextState = 20;
					SoundPlayer.playEffect((short) 3);
				} else if (jumper.nextState == 3) {
					jumper.nextState = 14;
					SoundPlayer.playEffect((short) 3);
				} else if (jumper.nextState == 4) {
					jumper.nextState = 15;
					SoundPlayer.playEffect((short) 3);
				}
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void keyReleased(int keyCode) {
		try {
			switch (getGameAction(keyCode)) {
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The timer, score and intro box are drawn after super.paint so they sit over the game frame.
	 */
	public final void paint(Graphics g) {
		try {
			super.paint(g);
			drawTimer(g);
			drawScore(g);
			if (typedLines != null)
				drawMessageBox(g, boxWidth, boxHeight);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each show starts a fresh thread; any earlier thread leaves its loop because gameThread no
	 * longer refers to it.
	 */
	public final void showNotify() {
		resume();
		gameThread = new Thread(this);
		gameThread.start();
	}

	public final void hideNotify() {
		pause();
		gameThread = null;
		Thread.yield();
	}

	/**
	 * Reloads the level chosen in the options with that level's start time and zero score; the
	 * index must fall within levelTimes.
	 */
	public final void restartLevel() {
		short idx = OptionsForm.getSelectedLevel();
		messageLines = null;
		typedLines = null;
		PlayState.setGamePaused(false);
		PlayState.setLevelPassed(false);
		levelStarted = false;
		loader.loadLevel(idx);
		SkaterWorld.timeRemaining = levelTimes[idx];
		SkaterWorld.score = 0;
	}

	public final void pause() {
		if (OptionsForm.isMusicOn())
			SoundPlayer.pause();
	}

	public final void resume() {
		if (OptionsForm.isMusicOn())
			SoundPlayer.resume();
	}

	public final void prepareLevel() {
		int h = getHeight();
		textY = h / 2 - boxHeight / 2 + 6;

		typedLines = Level.splitBars(loader.level.name);

		if (loader.levelId == 0)
			SoundPlayer.playEffect((short) 5);
	}

	public final void showEnd() {
		SoundPlayer.playEffect((short) 0);
		setMessage(Level.splitBars(midlet.getTextOrKey("END")));
	}

	public final void run() {
		boolean showedEnd = false;
		try {
			while (gameThread != null && Thread.currentThread() == gameThread) {
				// While any text is shown the loop only sleeps and repaints until a key clears it.
				if (messageLines != null || typedLines != null)
					idle();
				else if (loader.level != null) {
					switch (loader.level.levelFlags) {
					case 0: // show the level intro text
						prepareLevel();
						typeText();
						break;
					case 1:
						tick();
						break;
					case 2: {// go on to the next level, or finish after the last one
						short nextLevel = (short) (loader.levelId + 1);
						// Past the last level index the game ends with a submitted result;
						// otherwise the player frame resets, the next level loads with its time
						// and becomes selectable in the options.
						if (nextLevel >= ResourceLoader.firstLevelIndex) {
							if (demoMode) {
								submitScore(SkaterWorld.score, "DEMO "
										+ SkaterWorld.score);
								gameThread = null;
							} else {
								submitScore(SkaterWorld.score, "Level "
										+ (loader.levelId + 1) + " - OK    "
										+ SkaterWorld.score);
								gameThread = null;
							}
							break;
						}
						((PlayState) loader.level.getSprite(0)).setFrame(
								(short) 0, (short) 0);
						// Here nextLevel is below firstLevelIndex, so the modulo leaves the index
						// unchanged.
						SkaterWorld.timeRemaining = levelTimes[(loader.levelId + 1)
								% ResourceLoader.firstLevelIndex];
						loader.loadLevel(nextLevel);
						OptionsForm.setMaxLevel((short) (nextLevel + 1));
						break;
					}
					case 3: // first show the end text, then the result
						// The end text is shown on one pass, and the result is submitted on a
						// later pass of the loop.
						if (!showedEnd) {
							showEnd();
							showedEnd = true;
						} else {
							if (demoMode) {
								submitScore(
										SkaterWorld.score,
										"DEMO " + SkaterWorld.score);
								gameThread = null;
							} else {
								submitScore(SkaterWorld.score,
										"Level " + (loader.levelId + 1)
												+ " - K.O.    "
												+ SkaterWorld.score);
								gameThread = null;
							}
						}
						break;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final SkaterWorld currentWorld() {
		return (SkaterWorld) loader.level;
	}

	/**
	 * A pending level is loaded first and levelStarted is cleared, so the next key restarts play.
	 */
	public final void tick() throws InterruptedException {
		if (pendingLevel >= 0) {
			loader.loadLevel(pendingLevel);
			pendingLevel = -1;
			levelStarted = false;
		}
		long time = System.currentTimeMillis();
		Level level = currentWorld();
		SkaterWorld.timeRemaining -= TIMER_INTERVAL;
		loader.updateLevel();
		long updateTime = System.currentTimeMillis() - time;
		// Sleeps for the rest of the 100 ms step, but at least 20 ms: a 30 ms update sleeps 70, a
		// 95 ms update sleeps 20.
		Thread.sleep(Math.max(TIMER_INTERVAL - updateTime, 20));

		if (level.levelFlags == 2) {
			// Bonus of 5 points per whole second left, e.g. 12345 ms adds 12 * 5 = 60.
			SkaterWorld.score += (SkaterWorld.timeRemaining / 1000)
					* 5;
			levelEnded = true;
			String description = level.description;
			if (!"".equals(description))
				setMessage(Level.splitBars(description));
		}
	}

	/**
	 * Reveals the intro one character per 80 ms and repaints after each; once keyReady is set it
	 * jumps to the last character. Either way it leaves keyReady true and levelFlags 1, so run
	 * starts ticking.
	 */
	public final void typeText() {
		try {
			keyReady = false;
			for (int i = 0; i < typedLines.length; i++) {
				for (int j = 0; j < typedLines[i].length(); j++) {
					typeRow = i;
					typeCol = j;
					if (!keyReady) {
						repaint();
						try {
							Thread.sleep(80);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						typeRow = typedLines.length - 1;
						typeCol = typedLines[typeRow].length() - 1;
						loader.level.levelFlags = 1;
						repaint();
						break;
					}
				}
			}
			keyReady = true;
			loader.level.levelFlags = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void idle() throws InterruptedException {
		Thread.sleep(200);
		repaint();
	}

	/**
	 * The timer turns red under 5 s. When it reaches zero or below, levelFlags becomes 3, so
	 * time-out is detected while painting, not in tick.
	 */
	public final void drawTimer(Graphics g) {
		String timeString = (SkaterWorld.timeRemaining / 1000) + "";
		int timeWidth = font.stringWidth(timeString);
		int fh = font.getHeight();
		int timeX = getWidth() - timeWidth - 4;
		int timeY = 4;
		g.setColor(0xffff00);
		g.fillRoundRect(timeX - 4, timeY - 4, timeWidth + 7, fh + 7, 10, 10);
		g.setColor(0);
		g.drawRoundRect(timeX - 3, timeY - 3, timeWidth + 4, fh + 4, 10, 10);
		if (SkaterWorld.timeRemaining < 5000)
			g.setColor(0xff0000);
		g.drawString(timeString, timeX, timeY, Graphics.TOP | Graphics.LEFT);
		if (SkaterWorld.timeRemaining <= 0) {
			loader.level.levelFlags = 3;
			levelEnded = true;
		}
	}

	public final void drawScore(Graphics g) {
		String scoreString = SkaterWorld.score + "";
		int scoreWidth = font.stringWidth(scoreString);
		int fh = font.getHeight();
		int scoreX = 4;
		int scoreY = 4;
		g.setColor(0xffff00);
		g.fillRoundRect(scoreX - 4, scoreY - 4, scoreWidth + 7, fh + 7, 10, 10);
		g.setColor(0x0000ff);
		g.drawRoundRect(scoreX - 3, scoreY - 3, scoreWidth + 4, fh + 4, 10, 10);
		g.drawString(scoreString, scoreX, scoreY, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawMessageBox(Graphics g, int w, int h) {
		int x = getWidth() / 2 - w / 2;
		int y = getHeight() / 2 - h / 2 - 9;
		int tx = x + 6;
		g.setColor(0xffffff);
		g.fillRoundRect(x, y, w, h, 15, 15);
		g.setColor(0);
		g.drawRoundRect(x, y, w, h, 15, 15);

		g.setClip(x + 2, y + 2, w - 2, h - 2);

		if (typeRow != 0) {
			for (int i = 0; i < typeRow; i++) {
				g
						.drawString(typedLines[i], tx, textY + 12 * i,
								Graphics.BOTTOM | Graphics.LEFT);
			}
			// Scrolling only happens once a second row is being typed, because row 0 is drawn by
			// the else branch.
			g
					.drawString(
							typedLines[typeRow].substring(0, typeCol + 1) + "_",
							tx, textY + 12 * typeRow, Graphics.BOTTOM
									| Graphics.LEFT);
			// scroll the text up once it runs past the bottom of the box
			if (textY + 12 * typeRow > (y + h - 2))
				textY -= 4;
		} else
			g
					.drawString(typedLines[typeRow].substring(0, typeCol + 1)
							+ "_", tx, textY, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Raises nextState by one only if the level allows it: callers pass true from 3, 8 and 11,
	 * which needs index above 2, and false from 2, 7 and 10, which needs index above 0. For
	 * example, UP in state 2 on index 1 gives 3.
	 */
	public final void advance(PlayState jumper, boolean jumping) {
		if (jumping && loader.levelId > 2 || !jumping && loader.levelId > 0)
			++jumper.nextState;
	}
}
