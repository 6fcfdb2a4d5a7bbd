/*
 * Checks saving across starts. Each test starts a Phone on one in-memory record store, exits, and
 * starts again on the same store. A game left running comes back under Continue with its options,
 * level, place, time and score, while a game that ended in a result leaves only its high score.
 */
package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import game.Phone;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

public class RecordManagerTest {
    static final String WORLD = "com.ixnovia.games.skater.SkaterWorld:";

    /** Exit, the menu's last item: the store is closed and the MIDlet ends. */
    static void exit(Phone phone) throws Exception {
        phone.choose("Exit");
        phone.waitFor(() -> (Boolean) phone.get(phone.midlet, "destroyed"));
        assertNull(phone.get("records.store"));
    }

    @Test
    public void exitSavesTheGameAndTheOptionsAndTheNextStartContinuesThem() throws Exception {
        MemoryRecordStoreManager store = new MemoryRecordStoreManager();
        Phone phone = Phone.start(store).play();
        phone.key(-1);
        // The test waits until the skater has moved up from its start at 488, so the saved
        // position differs from that of a fresh level.
        phone.waitFor(() -> phone.y() < 470);
        phone.stop();
        phone.set(WORLD + "score", 12);
        phone.setEffect(1, false);
        // The values are read before exit, and the second start must give back the same values in
        // the same order.
        Object[] saved = {phone.get("game.loader.levelId"), phone.call(phone.skater(), "getX"), phone.y(),
                phone.get(WORLD + "timeRemaining"), phone.get(WORLD + "score")};
        exit(phone);

        Phone again = Phone.start(store);
        assertEquals("Continue", again.menu()[0]);
        boolean[] flags = new boolean[3];
        ((ChoiceGroup) again.get("options.effectsGroup")).getSelectedFlags(flags);
        // Only Sound was turned off, by setEffect(1, false).
        assertArrayEquals(new boolean[] {true, false, true}, flags);
        assertArrayEquals(saved, new Object[] {again.get("game.loader.levelId"), again.call(again.skater(), "getX"),
                again.y(), again.get(WORLD + "timeRemaining"), again.get(WORLD + "score")});
        again.choose("Continue");
        assertSame(again.get("game"), again.current());
        // The continued game runs again, moving the skater above the saved y.
        again.waitFor(() -> again.y() < (Short) saved[2]);
    }

    @Test
    public void aGameThatEndedInAResultLeavesNothingToContinueAndItsScoreIsKept() throws Exception {
        MemoryRecordStoreManager store = new MemoryRecordStoreManager();
        Phone phone = Phone.start(store).play().stop();
        // With 150 left, the game ends in a result once Continue restarts the loop; the two keys
        // then get past the message and the high score table.
        phone.set(WORLD + "timeRemaining", 150L);
        phone.choose("Continue");
        phone.waitFor(() -> phone.get("game.messageLines") != null);
        phone.key('1');
        phone.waitFor(() -> phone.current() == phone.get("highScores"));
        phone.key('1');
        phone.waitFor(() -> phone.current() == phone.get("menu"));
        exit(phone);

        Phone again = Phone.start(store);
        assertEquals("New game", again.menu()[0]);
        // Nothing is left to continue, so no level is loaded on the new start.
        assertNull(again.get("game.loader.level"));
        assertEquals("Level 1 - K.O.    0", ((String[]) again.get("highScores.names"))[0]);
    }
}
