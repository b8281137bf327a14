/*
 * Checks that keying 97103 on the levels menu unlocks the third level for that run without writing
 * a maxlevel record.
 */
package app.sync;

import static app.sync.GameHost.*;
import static app.sync.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class CheatTest {
    @Test
    public void keys97103UnlockAllLevels() throws Exception {
        start();
        toMainMenu();
        toLevels(); // levels 2 and 3 locked (MenusTest)
        digits("97103");
        // Down twice reaches the third item.
        tap(DOWN, DOWN, FIRE);
        waitForMenu(6);
        assertEquals("the third level", 2, BowlingCanvas.difficulty);
        assertNull("the cheat unlocks for this run only", record("maxlevel"));
    }
}
