/*
 * Plays a two-player game in which both players pick characters and each throws a strike in turn.
 * Then "7" is typed on player 1's turn and scene 14 must show "PLAYER 2 WINS". After leaving the
 * results, no status.dat record may exist.
 */
package app.sync;

import static app.sync.GameHost.*;
import static app.sync.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class TwoPlayersTest {
    @Test
    public void bothPickCharactersTakeTurnsAndTheResultsNameTheWinner() throws Exception {
        start();
        toMainMenu();
        digits("97103");
        choose(13);
        waitForMenu(4);
        choose(26);
        waitForMenu(7);
        // RIGHT then FIRE gives player 1 character 1, while player 2 takes character 0 with FIRE
        // alone.
        tap(RIGHT, FIRE); // player 1: character 1
        waitForMenu(8);
        tap(FIRE); // player 2: character 0
        waitForScene(0);
        assertEquals(1, player(1).avatar);
        assertEquals(0, player(2).avatar);
        assertTrue(player(1).human && player(2).human);
        tap(FIRE);
        strike();
        waitForScene(11);
        tap(FIRE);
        waitFor("player 2's turn at the keys", () -> canvas().currentPlayer == 2 && scene() == 1);
        strike();
        waitForScene(11);
        assertEquals("X", player(2).rollValues[0]);
        tap(FIRE);
        waitFor("player 1's turn", () -> canvas().currentPlayer == 1 && scene() == 1);
        digits("7");
        waitForScene(14);
        // The caption is looked up at index 30 plus winner, so this checks that winner selects
        // player 2's line.
        assertEquals("PLAYER 2 WINS", BowlingCanvas.langStrings[30 + BowlingCanvas.winner]);
        leaveResults();
        waitForMenu(0);
        assertNull("two players save no tournament", record("status.dat"));
    }
}
