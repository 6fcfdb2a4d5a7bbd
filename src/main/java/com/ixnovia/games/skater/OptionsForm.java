/*
 * Builds the options screen and owns the music, sound and vibrate switches that SoundPlayer and
 * the game read through static getters. The flags sit in a static array whose indexes match the
 * order of the choice items, so they stay readable after the form is gone. Settings, remaining
 * time and score are saved and loaded together in one fixed field order. The level list grows as
 * setMaxLevel unlocks levels.
 */
package com.ixnovia.games.skater;

import app.audio.SoundPlayer;
import game.ui.Configurable;
import game.ui.GameMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class OptionsForm extends game.ui.OptionsForm implements Configurable {

    /**
     * Index 0 is music, 1 is sound and 2 is vibrate, the same order as the items appended to
     * effectsGroup.
     */
    private static boolean[] optionFlags = {
        true, 
        true,
        true
    };

    ChoiceGroup effectsGroup;

    private static boolean ready = true;

    static short maxLevel = 1;

    /**
     * This is static and is created only by the constructor, so setMaxLevel and getSelectedLevel
     * need a form built first.
     */
    static ChoiceGroup levelGroup;

    public OptionsForm(GameMidlet midlet) {
        super(midlet);
        effectsGroup = new ChoiceGroup(midlet.getTextOrKey("effects"), 
                ChoiceGroup.MULTIPLE);
        effectsGroup.append(midlet.getTextOrKey("music"), null);
        effectsGroup.append(midlet.getTextOrKey("sound"), null);
        effectsGroup.append(midlet.getTextOrKey("vibrate"), null);
        effectsGroup.setSelectedFlags(optionFlags);
        if (isMusicOn()) {
            SoundPlayer.playIntro();
        }

        // make effects choice
        append(effectsGroup);

        // make levels list
        levelGroup = new ChoiceGroup(midlet.getTextOrKey("level"),
                ChoiceGroup.EXCLUSIVE);
        levelGroup.append(Integer.toString(1), null);
        append(levelGroup);
    }

    /**
     * The read order must match save: three flags, then a long for time and an int for score.
     */
    public final void load(DataInputStream dis) {
        try {
            optionFlags[0] = dis.readBoolean();
            optionFlags[1] = dis.readBoolean();
            optionFlags[2] = dis.readBoolean();
            effectsGroup.setSelectedFlags(optionFlags);
            SkaterWorld.timeRemaining = dis.readLong();
            SkaterWorld.score = dis.readInt();
            if (isMusicOn()) {
                SoundPlayer.playIntro();
            } else {
                SoundPlayer.pause();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void save(DataOutputStream dos) {
        try {
            effectsGroup.getSelectedFlags(optionFlags);
            dos.writeBoolean(optionFlags[0]);
            dos.writeBoolean(optionFlags[1]);
            dos.writeBoolean(optionFlags[2]);
            dos.writeLong(SkaterWorld.timeRemaining);
            dos.writeInt(SkaterWorld.score);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        // The selection is copied into the static flags before the music check, so isMusicOn sees
        // the choice just made.
        effectsGroup.getSelectedFlags(optionFlags);
        if (isMusicOn()) {
            SoundPlayer.resume();
        } else {
            SoundPlayer.pause();
        }
        super.commandAction(c, d);
    }

    public static final void setMaxLevel(short nLevel) {
        if (nLevel > maxLevel) {
            // With maxLevel 1 and nLevel 3, this appends "2" and "3" and then selects index 2, the
            // newest level.
            for (int i = maxLevel; i < nLevel; i++) {
                levelGroup.append(Integer.toString(i + 1), null);
            }
            maxLevel = nLevel;
            levelGroup.setSelectedIndex(nLevel - 1, true);
        }
    }

    public static final short getSelectedLevel() {
        // The value is a zero-based index, so the list item "1" gives 0, and the -1 returned when
        // nothing is selected is clamped to 0.
        short level = (short) levelGroup.getSelectedIndex();
        if (level < 0) level = 0;
        return level;
    }

    public static final boolean isMusicOn() {
        return optionFlags[0];
    }

    public static final boolean isSoundOn() {
        return optionFlags[1];
    }

    public static final boolean isVibrateOn() {
        return optionFlags[2];
    }

    // passes the caught exception on unchanged, checked or not
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
