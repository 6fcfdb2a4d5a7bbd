/*
 * Checks that New game loads the first level, with the play-state sprite first and the game
 * holding one sprite more than the level. It also checks that a paint shows the map's grey and,
 * somewhere, the skater's colour.
 */
package game.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.Phone;

import org.junit.Test;

public class ResourceLoaderTest {
    @Test
    public void newGameLoadsLevelOneAndDrawsItsMapAndSprites() throws Exception {
        Phone phone = Phone.start();
        phone.choose("New game");
        assertEquals((short) 0, phone.get("game.loader.levelId"));
        assertTrue(((String) phone.get("game.loader.level.name")).startsWith("Level 1|"));
        Object[] sprites = (Object[]) phone.get("game.loader.level.sprites");
        assertEquals("PlayState", sprites[0].getClass().getSimpleName());
        // The game's sprite array has exactly one entry more than the level's.
        assertEquals(sprites.length + 1, ((Object[]) phone.get("game.sprites")).length);

        int[] pixels = phone.paint();
        assertEquals(0xc8c8c8, pixels[100 * 176 + 10] & 0xffffff);
        boolean skater = false;
        // Any pixel of 0x2040ff counts; where it appears on screen is not checked.
        for (int pixel : pixels)
            skater |= (pixel & 0xffffff) == 0x2040ff;
        assertTrue(skater);
    }
}
