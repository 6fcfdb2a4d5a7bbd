/*
 * Drives the skater level through the Phone harness. Keys change the skater's state and position,
 * the view scrolls with it, falls and ramp tricks change the score, the timer turns red and ends
 * the level, and finishing a level leads to the next one or to the high scores. Pause and the
 * soft-key menu suspend play and resume it. With the game stopped, the helpers step it by hand:
 * move shifts the skater, update runs the level's update, keys sends key codes straight to the
 * game, and expect presses a key through the display and waits for a state.
 */
package com.ixnovia.games.skater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.Phone;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

public class SkaterScreenTest {
    /**
     * This prefix names the static fields of the world class, which the tests read and set through
     * Phone.get and Phone.set.
     */
    static final String WORLD = "com.ixnovia.games.skater.SkaterWorld:";

    /**
     * Reads the skater's nextState field, which is the value the tests compare against state
     * numbers.
     */
    static short state(Phone phone) throws Exception {
        return (Short) phone.get(phone.skater(), "nextState");
    }

    /** Moves the skater as the game does, a few pixels a step, so that its tile updater follows. */
    static void move(Phone phone, int dx, int dy) throws Exception {
        // Each pass moves one pixel on every axis that still has distance left. With dx -30 and dy
        // -142, the first 30 steps are diagonal and the last 112 change y only.
        for (int x = dx, y = dy; x != 0 || y != 0; x -= Integer.signum(x), y -= Integer.signum(y))
            phone.call(phone.skater(), "moveBy", (short) Integer.signum(x), (short) Integer.signum(y));
    }

    /** Runs the level's update, as the game loop's tick does, until the condition holds. */
    static void update(Phone phone, Phone.Check until) throws Exception {
        // The loop gives up after 300 updates, and then the assert fails if the condition still
        // does not hold.
        for (int i = 0; i < 300 && !until.holds(); i++)
            phone.call(phone.get("game.loader"), "updateLevel");
        assertTrue(until.holds());
    }

    static void keys(Phone phone, int... keyCodes) throws Exception {
        // keyPressed is called on the game directly rather than through the display, so the key
        // reaches the game even while the menu is the screen shown.
        for (int keyCode : keyCodes)
            phone.call(phone.get("game"), "keyPressed", keyCode);
    }

    static void expect(Phone phone, int key, int state) throws Exception {
        // The key goes through the display, so the game must be on screen; the method then waits
        // until the skater's state equals the expected one.
        phone.key(key);
        phone.waitFor(() -> state(phone) == state);
    }

    static int frame(Phone phone) throws Exception {
        return (Integer) phone.call(phone.skater(), "getFrame");
    }

    /** Whether the timer at the top right is written in red, smoothed or not. */
    static boolean redText(int[] pixels) {
        // Scans the 46x20 block at the top right of the 176-pixel-wide screen. The mask keeps red,
        // the high bit of green, and blue, so 0xff4000 matches, while yellow 0xffff00 becomes
        // 0xff8000 and does not.
        for (int y = 0; y < 20; y++)
            for (int x = 130; x < 176; x++)
                if ((pixels[y * 176 + x] & 0xff80ff) == 0xff0000)
                    return true;
        return false;
    }

    @Test
    public void arrowsAndDigitsSteerTheSkaterUpTheMapAndTheViewFollows() throws Exception {
        Phone phone = Phone.start().play();
        short start = phone.y();
        // Each expect pairs a key with the state it must lead to; after the first one the skater
        // moves and its y drops below the start.
        expect(phone, -1, 2);
        phone.waitFor(() -> phone.y() < start);
        phone.key(-1); // level 1 allows no more speed
        phone.key(-5); // nor tricks
        expect(phone, '4', 7);
        expect(phone, -4, 2);
        expect(phone, '6', 10);
        expect(phone, -3, 2);
        expect(phone, '8', 0);
        expect(phone, -2, 1);
        expect(phone, '2', 2);

        // The loop is stopped so that ticks cannot change the moves and paints below.
        phone.stop();
        int scroll = (Integer) phone.get("game.scrollY");
        move(phone, 0, -200);
        phone.paint();
        // Painting places the view at a fixed offset from the skater's y, so after a move of 200
        // up the scroll has dropped as well.
        assertEquals(phone.y() - 6 - 99, phone.get("game.scrollY"));
        assertTrue((Integer) phone.get("game.scrollY") < scroll);
    }

    @Test
    public void obstaclesAndSpritesFellTheSkaterAndTricksOverRampsScore() throws Exception {
        Phone phone = Phone.start().play().stop();
        // The score starts at 3 so that the point lost in the fall shows as 2.
        phone.set(WORLD + "score", 3);
        keys(phone, -1);
        update(phone, () -> state(phone) == 29);
        assertEquals(2, phone.get(WORLD + "score"));
        assertEquals(28, frame(phone));
        assertEquals(416, phone.y());

        // A walker in the skater's way.
        update(phone, () -> frame(phone) == 29);
        // The state is reset after the fall, so a later frame 28 shows that the walker reached by
        // the move felled the skater.
        phone.set(phone.skater(), "nextState", (short) 0);
        update(phone, () -> frame(phone) == 0);
        // This takes the skater from y 416 to 274 and 30 pixels to the left.
        move(phone, -30, (274 - 416));
        update(phone, () -> frame(phone) == 28);

        // Level 2, below the ramps of row 16: a trick that clears them adds its bonus.
        phone.call(phone.get("game.loader"), "loadLevel", (short) 1);
        phone.set(WORLD + "score", 0);
        // Level 2 starts the skater at y 488, so this move ends at 280.
        move(phone, 0, (280 - 488));
        // State 13 is checked right after the keys; the score then goes from 0 to 5 and the skater
        // lands at 232, which is 48 above where it started.
        keys(phone, '0', -1, -5);
        assertEquals(13, state(phone));
        update(phone, () -> frame(phone) == 13);
        update(phone, () -> frame(phone) == 2);
        assertEquals(5, phone.get(WORLD + "score"));
        assertEquals(232, phone.y());

        // Started lower, the same trick lands on the ramps and falls back.
        phone.call(phone.get("game.loader"), "loadLevel", (short) 1);
        move(phone, 0, (296 - 488));
        keys(phone, -1, -5);
        update(phone, () -> frame(phone) == 13);
        update(phone, () -> state(phone) == 29);
        assertEquals(4, phone.get(WORLD + "score"));
        // From 296 the skater lands 48 higher at 248 and falls back 15 to 263; no bonus is added,
        // and the fall takes the earlier 5 down to 4.
        assertEquals(296 - 48 + 15, phone.y());

        // Key 0 turns a move special from level 3 on.
        phone.call(phone.get("game.loader"), "loadLevel", (short) 2);
        keys(phone, -1, '0');
        // Level 3 is loaded with index 2, and state 30 is the one key 0 gives there.
        assertEquals(30, state(phone));
    }

    @Test
    public void timerCountsDownTurnsRedUnderFiveAndEndsTheLevelAtZero() throws Exception {
        Phone phone = Phone.start().play();
        // Level 1 starts with 35100, and the wait shows that the running loop counts it down.
        assertEquals(35100L, phone.get(WORLD + "timeRemaining"));
        phone.waitFor(() -> (Long) phone.get(WORLD + "timeRemaining") < 35000);
        phone.stop();
        // At 9000 the top-right block has no red pixel and pixel (4, 4) is yellow; at 4000 the
        // block does hold red.
        phone.set(WORLD + "timeRemaining", 9000L);
        int[] pixels = phone.paint();
        assertFalse(redText(pixels));
        assertEquals(0xffff00, pixels[4 * 176 + 4] & 0xffffff);
        phone.set(WORLD + "timeRemaining", 4000L);
        assertTrue(redText(phone.paint()));
        // At zero a single paint ends the level, which leaves the level flags at 3.
        phone.set(WORLD + "timeRemaining", 0L);
        phone.paint();
        assertEquals(3, phone.get("game.loader.level.levelFlags"));
    }

    /** Puts the skater near the top of the map and lets the game loop run until the level is done. */
    static void finish(Phone phone) throws Exception {
        // The flags are set to 1, the value skipIntro waits for while a level runs; the time of
        // 10100 and score of 1 make the result predictable.
        phone.stop();
        phone.set("game.loader.level.levelFlags", 1);
        move(phone, 0, (40 - phone.y()));
        phone.set(phone.skater(), "nextState", (short) 2);
        phone.set(WORLD + "timeRemaining", 10100L);
        phone.set(WORLD + "score", 1);
        // Continue restarts the loop, which finds the skater near the top and shows the level's
        // message.
        phone.choose("Continue");
        phone.waitFor(() -> phone.get("game.messageLines") != null);
    }

    @Test
    public void reachingTheTopScoresTheTimeLeftAndLoadsTheNextLevelUntilTheLastGivesTheResult() throws Exception {
        Phone phone = Phone.start().play();
        finish(phone);
        assertEquals(2, phone.get("game.loader.level.levelFlags"));
        long left = (Long) phone.get(WORLD + "timeRemaining");
        // The bonus is 5 for each whole thousand left, added to the score of 1: with 9950 left
        // that gives 1 + 9 * 5 = 46.
        assertEquals((int) (1 + left / 1000 * 5), phone.get(WORLD + "score"));
        assertArrayEquals(new String[] {"Level 1 done!", "Press a key"}, (String[]) phone.get("game.messageLines"));
        // A key after the message brings up the next level's intro, and the test waits for its
        // typed lines.
        phone.key('1');
        phone.waitFor(() -> phone.get("game.typedLines") != null);
        assertEquals((short) 1, phone.get("game.loader.levelId"));
        assertTrue(((String) phone.get("game.loader.level.name")).startsWith("Level 2|"));
        assertEquals(45100L, phone.get(WORLD + "timeRemaining"));
        ChoiceGroup levels = (ChoiceGroup) phone.get("com.ixnovia.games.skater.OptionsForm:levelGroup");
        // Reaching level 2 adds it to the level choice and selects it.
        assertEquals(2, levels.size());
        assertEquals(1, levels.getSelectedIndex());

        phone.skipIntro().stop();
        // Index 4 is the fifth level; finishing it leads to the high score table instead of
        // another level.
        phone.call(phone.get("game.loader"), "loadLevel", (short) 4);
        finish(phone);
        int score = (Integer) phone.get(WORLD + "score");
        phone.key('1');
        phone.waitFor(() -> phone.current() == phone.get("highScores"));
        // The new entry gives the level, its outcome and the score, and it is highlighted as the
        // first row.
        assertEquals("Level 5 - OK    " + score, ((String[]) phone.get("highScores.names"))[0]);
        assertEquals(0, phone.get("highScores.highlightIndex"));
    }

    @Test
    public void runningOutOfTimeShowsTheEndThenTheResultAndAKeyReturnsToTheMenu() throws Exception {
        Phone phone = Phone.start().play().stop();
        // With only 150 left, time runs out soon after Continue restarts the loop.
        phone.set(WORLD + "timeRemaining", 150L);
        phone.set(WORLD + "score", 7);
        phone.choose("Continue");
        phone.waitFor(() -> phone.get("game.messageLines") != null);
        assertArrayEquals(new String[] {"Time is up!", "Press a key"}, (String[]) phone.get("game.messageLines"));
        phone.key('1');
        phone.waitFor(() -> phone.current() == phone.get("highScores"));
        // A game that runs out of time is entered as K.O., with the score of 7 set above.
        assertEquals("Level 1 - K.O.    7", ((String[]) phone.get("highScores.names"))[0]);
        phone.key('1');
        phone.waitFor(() -> phone.current() == phone.get("menu"));
        assertEquals("New game", phone.menu()[0]);
    }

    @Test
    public void poundPausesTheGameAndTheMusicUntilTheNextKey() throws Exception {
        Phone phone = Phone.start().play();
        phone.key('#');
        phone.waitFor(() -> phone.get("game.messageLines") != null);
        assertArrayEquals(new String[] {"Paused", "Press a key"}, (String[]) phone.get("game.messageLines"));
        assertEquals(true, phone.get("app.audio.SoundPlayer:paused"));
        // Two readings taken 300 apart must match, which shows that the timer stands still during
        // the pause.
        Thread.sleep(300);
        Object time = phone.get(WORLD + "timeRemaining");
        Thread.sleep(300);
        assertEquals(time, phone.get(WORLD + "timeRemaining"));
        phone.key('1');
        phone.waitFor(() -> phone.get("game.messageLines") == null);
        assertEquals(false, phone.get("app.audio.SoundPlayer:paused"));
        // After the key the timer must start moving again.
        phone.waitFor(() -> !time.equals(phone.get(WORLD + "timeRemaining")));

        // On level 3, key 0 both lifts the pause and turns the move special.
        phone.stop();
        phone.call(phone.get("game.loader"), "loadLevel", (short) 2);
        // The keys go straight to the game one after another, without waiting for the pause
        // message to appear.
        keys(phone, -1, '#', '0');
        assertEquals(null, phone.get("game.messageLines"));
        assertEquals(false, phone.get("app.audio.SoundPlayer:paused"));
        assertEquals(30, state(phone));
    }

    @Test
    public void aSoftKeyShowsTheMenuWhoseContinueResumesAndNewGameStartsAtTheChosenLevel() throws Exception {
        Phone phone = Phone.start().play();
        expect(phone, -1, 2);
        // Key -7 is the other soft key; the test waits until the menu is shown and the loop thread
        // has gone before it checks for Continue.
        phone.key(-7);
        phone.waitFor(() -> phone.current() == phone.get("menu") && phone.get("game.gameThread") == null);
        assertEquals("Continue", phone.menu()[0]);
        short y = phone.y();
        Object time = phone.get(WORLD + "timeRemaining");
        phone.choose("Continue");
        assertTrue(y - phone.y() <= 20); // where it was, give or take the ticks since
        // The timer may have lost no more than 1000 since the menu opened.
        assertTrue((Long) time - (Long) phone.get(WORLD + "timeRemaining") <= 1000);
        phone.waitFor(() -> phone.y() < y);

        phone.key(-6);
        phone.waitFor(() -> phone.current() == phone.get("menu"));
        // setMaxLevel is a static method of a class in the game's own class loader, so it is found
        // through gameClass and invoked by reflection.
        phone.gameClass("com.ixnovia.games.skater.OptionsForm").getMethod("setMaxLevel", short.class).invoke(null, (short) 3);
        ((ChoiceGroup) phone.get("com.ixnovia.games.skater.OptionsForm:levelGroup")).setSelectedIndex(1, true);
        // New game starts at the chosen index 1, which is level 2, with the start y of 488 and
        // time of 45100 that level 2 has elsewhere.
        phone.choose("New game");
        assertEquals((short) 1, phone.get("game.loader.levelId"));
        assertEquals(488, phone.y());
        assertEquals(45100L, phone.get(WORLD + "timeRemaining"));
    }
}
