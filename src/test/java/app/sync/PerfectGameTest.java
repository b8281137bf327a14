/*
 * Strikes on every human ball through a whole match against the CPU. The loop taps FIRE past the
 * scoreboard scenes and the CPU's balls until the results scene 14 appears, with a 50-second
 * limit. It then checks twelve strikes for 300, a full CPU sheet, and player 1 as the winner.
 */
package app.sync;

import static app.sync.GameHost.*;
import static app.sync.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class PerfectGameTest {
    @Test
    public void strikingEveryBallScores300AgainstTheCpuThenTheResults() throws Exception {
        start();
        toMainMenu();
        digits("97103");
        newTournament();
        strike();
        waitForScene(11);
        assertEquals(1, canvas().frameNumber);
        tap(RIGHT);
        waitFor("the frames scroll right", () -> canvas().frameNumber == 2);
        tap(LEFT);
        waitFor("the frames scroll left", () -> canvas().frameNumber == 1);
        long end = System.currentTimeMillis() + 50000;
        while (scene() != 14) {
            assertTrue("the match did not end", System.currentTimeMillis() < end);
            int scene = scene();
            boolean cpu = canvas().currentPlayer == 2;
            if (scene == 1 && !cpu) {
                strike();
            } else if (scene == 11 || scene == 21 || scene == 7 && cpu) {
                tap(FIRE); // goes on from the scoreboard, skips the CPU's ball
            } else {
                pause(20);
            }
        }
        Player human = player(1);
        assertEquals("X X X X X X X X X XXX", String.join("", human.rollValues));
        assertEquals(300, human.total);
        // A rollIndex of 21 means the CPU's sheet is full too, as ScoringTest's bowl also
        // requires.
        assertEquals(21, player(2).rollIndex);
        assertEquals(1, BowlingCanvas.winner);
    }
}
