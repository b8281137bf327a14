/*
 * Seeds a StandIn server with two scores for the player (120 and 110) and one score of 50·i for
 * each of five other players. Table 1 lists every score, highest first. Table 2 sums each player's
 * scores, so the player has one row of 120+110=230. Each table must select the player's row, and
 * table 1 must scroll on DOWN.
 */
package app.sync;

import static app.sync.GameHost.*;
import static app.sync.Online.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class OnlineTablesTest {
    @Test
    public void bothTablesShowTheirRowsScrollAndMarkThePlayersRank() throws Exception {
        String[] records = new String[13];
        records[0] = "A " + ZEDID + " ME";
        records[1] = "S " + ZEDID + " 120 1 1";
        records[2] = "S " + ZEDID + " 110 2 2";
        // For i from 1 to 5 this fills records 3 to 12 with an alias line and a score line each.
        // For example, i=5 writes records 11 and 12 with a score of 250.
        for (int i = 1; i <= 5; i++) {
            records[1 + 2 * i] = "A " + id(i) + " P" + i;
            records[2 + 2 * i] = "S " + id(i) + " " + 50 * i + " 1 " + (10 + i);
        }
        StandIn standIn = standIn(records);
        startOnline(standIn.port);
        toMainMenu();
        writeRecord("Alias", alias("ME"));

        // table 1, every score: 250 200 150 120 110 100 50, the player's best 4th
        openTable(65);
        waitFor("table 1", () -> BowlingCanvas.gameState == 3);
        // Five other players plus the player's two scores make seven rows, and 120 is the fourth.
        assertEquals(7, BowlingCanvas.highScores.length);
        assertEquals(3, canvas().selectedEntry);
        assertEquals("ME", BowlingCanvas.highScores[3].name);
        assertEquals(120, BowlingCanvas.highScores[3].points);
        assertEquals("P5", BowlingCanvas.highScores[0].name);
        tap(DOWN);
        waitFor("the rows to scroll", () -> BowlingCanvas.highScoreScroll == 2);
        tap(RIGHT_SOFT);
        waitForMenu(0);

        // table 2, per player: 250 230 200 150 100 50, the player 2nd
        openTable(64);
        waitFor("table 2", () -> BowlingCanvas.gameState == 3);
        // Six rows: the five others plus the player's single summed row of 230.
        assertEquals(6, BowlingCanvas.highScores.length);
        assertEquals(1, canvas().selectedEntry);
        assertEquals("ME", BowlingCanvas.highScores[1].name);
        assertEquals(230, BowlingCanvas.highScores[1].points);
        tap(RIGHT_SOFT);
        waitForMenu(0);
    }
}
