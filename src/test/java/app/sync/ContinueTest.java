/*
 * Drives the continue and new-game choices of the tournament menu against a saved status record.
 * Continue must restore the character, rival, round, level and score, and quitting must save the
 * record unchanged. New asks first, keeps the record on no and deletes it on yes.
 */
package app.sync;

import static app.sync.GameHost.*;
import static app.sync.Play.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueResumesTheSavedTournamentNewAsksBeforeDroppingIt() throws Exception {
        start();
        toMainMenu();
        byte[] saved = status(3, 2, 1, 480, 4); // character 3, the semifinal, level 2, 480 so far, rival 4
        writeRecord("status.dat", saved);
        choose(13);
        waitForMenu(4);
        choose(25);
        waitForMenu(3);
        assertArrayEquals(new short[] {24, 23}, canvas().menuItems);
        choose(24);
        waitForScene(0);
        assertEquals(3, player(1).avatar);
        assertEquals(4, player(2).avatar);
        assertFalse(player(2).human);
        assertEquals(2, BowlingCanvas.tournamentRound);
        assertEquals(1, BowlingCanvas.difficulty);
        assertEquals(480, BowlingCanvas.totalScore);
        tap(FIRE);
        waitForScene(1);
        tap(RIGHT_SOFT);
        waitForScene(19);
        choose(39);
        waitForMenu(0);
        assertArrayEquals("saved again as it was", saved, record("status.dat"));

        choose(13);
        waitForMenu(4);
        choose(25);
        waitForMenu(3);
        choose(23);
        waitFor("the question", () -> BowlingCanvas.gameState == 2);
        Field lines = Dialog.class.getDeclaredField("lines");
        lines.setAccessible(true);
        assertEquals(BowlingCanvas.langStrings[66], String.join("\n", (String[]) lines.get(canvas().dialog)));
        tap(RIGHT_SOFT); // no
        waitForMenu(3);
        assertArrayEquals(saved, record("status.dat"));
        choose(23);
        waitFor("the question", () -> BowlingCanvas.gameState == 2);
        tap(FIRE); // yes
        // Yes drops the save and moves on to menu 5.
        waitForMenu(5);
        assertNull(record("status.dat"));
    }
}
