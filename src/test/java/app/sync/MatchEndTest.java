package app.sync;

import static app.sync.GameHost.*;
import static app.sync.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

import z.playw.bowling.GameMIDlet;

public class MatchEndTest {
    @Test
    public void aWinMeetsTheNextRivalALossEndsTheFinalsWinUnlocksTheNextLevel() throws Exception {
        start();
        toMainMenu();
        digits("97103"); // 3 wins and 7 loses a match at once
        GameMIDlet.unlockedLevel = 0; // the cheat's unlock of all levels, undone: the cup must earn it
        BowlingCanvas.totalScore = 30; // left by a tournament lost before anything was saved
        newTournament();
        // Read before the win, which gives player 2 the next rival.
        int rival = player(2).avatar;
        digits("3");
        waitForScene(14);
        assertEquals(1, BowlingCanvas.winner);
        leaveResults();
        waitForScene(0);
        assertEquals(1, BowlingCanvas.tournamentRound);
        // Rivals run 1 to 4 and wrap back to 1, never 0: after 4 comes 1, after 2 comes 3.
        int next = (rival + 1) % 5 == 0 ? 1 : (rival + 1) % 5; // the human plays character 0
        assertEquals(next, player(2).avatar);
        // Avatar 0, round 1, level 0, total 0 and the new rival. The leftover 30 is not carried
        // into the save.
        assertArrayEquals(new int[] {0, 1, 0, 0, next}, savedStatus());

        tap(FIRE);
        waitForScene(1);
        digits("7");
        waitForScene(14);
        assertEquals(2, BowlingCanvas.winner);
        leaveResults();
        waitForMenu(0);
        // A lost match deletes the saved tournament.
        assertNull(record("status.dat"));

        writeRecord("status.dat", status(0, 3, 0, 0, 1)); // the final, round 4
        continueTournament();
        tap(FIRE);
        waitForScene(1);
        digits("3");
        leaveResults();
        waitForScene(15); // the trophy
        tap(RIGHT_SOFT); // no pause on the trophy's screen
        tap(FIRE);
        waitForMenu(0);
        // Winning the final unlocks exactly one more level and saves it as a one-byte record.
        assertEquals(1, GameMIDlet.unlockedLevel);
        assertArrayEquals(new byte[] {1}, record("maxlevel"));
        assertNull(record("status.dat"));
        toLevels();
        // Two downs aim at the third level, but the bar cannot pass the last unlocked one.
        tap(DOWN, DOWN, FIRE);
        waitForMenu(6);
        assertEquals("the second level, not the third", 1, BowlingCanvas.difficulty);
    }
}
