/*
 * Checks the main menu of a fresh start and that each item opens its screen, with Close bringing
 * back the very same menu object. It also checks that leaving a started game puts Continue at the
 * top of the menu.
 */
package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.Phone;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class GameMidletTest {
    @Test
    public void menuHasAnItemForEachPartAndEachOpensItsScreen() throws Exception {
        Phone phone = Phone.start();
        assertArrayEquals(new String[] {"New game", "Options", "High scores", "Instructions", "About", "Exit"},
                phone.menu());
        Object menu = phone.current();

        phone.choose("Instructions");
        Form form = (Form) phone.current();
        assertEquals("Instructions", form.getTitle());
        // The instructions text is checked only for mentioning Fire.
        assertTrue(((StringItem) form.get(0)).getText().contains("Fire"));
        phone.close();
        assertSame(menu, phone.current());

        phone.choose("About");
        assertEquals("About", phone.current().getTitle());
        phone.close();

        phone.choose("Options");
        assertSame(phone.get("options"), phone.current());
        phone.close();

        phone.choose("High scores");
        assertSame(phone.get("highScores"), phone.current());
    }

    @Test
    public void aGameInProgressPutsContinueFirst() throws Exception {
        Phone phone = Phone.start();
        phone.choose("New game");
        assertSame(phone.get("game"), phone.current());
        // Soft key -6 leaves the game for the menu.
        phone.key(-6);
        phone.waitFor(() -> phone.current() instanceof List);
        assertEquals("Continue", phone.menu()[0]);
        // Adding Continue turns the six items into seven, so Exit moves to index 6.
        assertEquals("Exit", phone.menu()[6]);
        phone.choose("Continue");
        assertSame(phone.get("game"), phone.current());
    }
}
