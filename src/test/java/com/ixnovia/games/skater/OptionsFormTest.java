/*
 * Checks the options form through the running game. Its effects choice starts with music, sound
 * and vibrate all on, its level choice lists only the levels reached, and Close returns to the
 * same menu. Turning music off stops the intro, and turning sound and vibrate off leaves a second
 * fall silent and still.
 */
package com.ixnovia.games.skater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import game.Phone;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class OptionsFormTest {
    /**
     * These are class-name prefixes for Phone.get and Phone.set, which read or write a static
     * field of that game class; the text after the colon is the field name.
     */
    static final String SOUND = "app.audio.SoundPlayer:";
    static final String VIBRA = "com.nokia.mid.ui.DeviceControl:";

    @Test
    public void optionsOfferTheEffectsAllOnAndTheLevelsReachedAndCloseReturnsToTheMenu() throws Exception {
        Phone phone = Phone.start();
        Object menu = phone.current();
        phone.choose("Options");
        Form form = (Form) phone.current();
        assertEquals("Options", form.getTitle());
        ChoiceGroup effects = (ChoiceGroup) form.get(0);
        assertEquals("Effects", effects.getLabel());
        assertArrayEquals(new String[] {"Music", "Sound", "Vibrate"}, Phone.strings(effects));
        boolean[] flags = new boolean[3];
        effects.getSelectedFlags(flags);
        assertArrayEquals(new boolean[] {true, true, true}, flags);
        assertEquals("Level", form.get(1).getLabel());
        // A fresh start has reached only the first level, so the level choice holds just "1".
        assertArrayEquals(new String[] {"1"}, Phone.strings((ChoiceGroup) form.get(1)));
        phone.close();
        assertSame(menu, phone.current());
    }

    @Test
    public void theIntroPlaysAndFollowsTheMusicChoice() throws Exception {
        Phone phone = Phone.start();
        // The intro player is a static field of the sound class; its playing flag follows the
        // music choice each time setEffect opens, changes and closes Options.
        Object intro = phone.get(SOUND + "introPlayer");
        assertEquals(true, phone.get(intro, "playing"));
        assertEquals(0, phone.get(intro, "loops"));
        phone.setEffect(0, false);
        assertEquals(false, phone.get(intro, "playing"));
        phone.setEffect(0, true);
        assertEquals(true, phone.get(intro, "playing"));
    }

    @Test
    public void aFallSoundsAndVibratesOnlyWhileSoundAndVibrateAreChosen() throws Exception {
        Phone phone = Phone.start().play().stop();
        SkaterScreenTest.keys(phone, -1);
        // This sends the game its first key code and runs level updates until the skater's state
        // is 29, when the fall's sound and vibration have been recorded.
        SkaterScreenTest.update(phone, () -> SkaterScreenTest.state(phone) == 29);
        Object effect = phone.get(SOUND + "currentEffect");
        assertSame(phone.get(SOUND + "fallData"), phone.get(effect, "data"));
        assertEquals(true, phone.get(effect, "playing"));
        assertEquals(100, phone.get(VIBRA + "frequency"));
        assertEquals(200L, phone.get(VIBRA + "duration"));

        phone.setEffect(1, false);
        phone.setEffect(2, false);
        // The recorded effect and frequency are cleared so that the asserts below can tell whether
        // the second fall produced new ones.
        phone.set(SOUND + "currentEffect", null);
        phone.set(VIBRA + "frequency", 0);
        // The skater is set moving again, and the test waits for frame 2 so that the later state
        // 29 comes from a new fall.
        phone.set(phone.skater(), "nextState", (short) 2);
        SkaterScreenTest.update(phone, () -> SkaterScreenTest.frame(phone) == 2);
        SkaterScreenTest.update(phone, () -> SkaterScreenTest.state(phone) == 29);
        assertNull(phone.get(SOUND + "currentEffect"));
        assertEquals(0, phone.get(VIBRA + "frequency"));
    }
}
