/*
 * Starts the game and checks that both intro logos load, and that after toMainMenu the main menu
 * holds items 13, 14, 17, 18 and 19 with PLAY under the cursor.
 */
package app.sync;

import static app.sync.GameHost.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void introThenLanguageThenSoundThenMainMenu() throws Exception {
        start();
        waitFor("the intro's first logo", () -> BowlingCanvas.gameState == 0 && BowlingCanvas.introStep >= 1);
        assertNotNull(BowlingCanvas.zedImage);
        waitFor("the second logo", () -> BowlingCanvas.introStep >= 5);
        assertNotNull(BowlingCanvas.playwLogo);
        toMainMenu();
        assertArrayEquals(new short[] {13, 14, 17, 18, 19}, canvas().menuItems);
        assertEquals("PLAY", itemAtCursor());
    }
}
