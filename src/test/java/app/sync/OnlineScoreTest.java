/*
 * Checks that the end of a tournament sends the player's total and opens table 1 with the player's
 * row selected. The server holds the alias ME and another player's 40 at level 1. A refused table
 * request comes first, so the upload must still happen after a failure.
 */
package app.sync;

import static app.sync.GameHost.*;
import static app.sync.Online.*;
import static app.sync.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class OnlineScoreTest {
    @Test
    public void theTournamentsEndSendsTheTotalAndShowsItsRank() throws Exception {
        StandIn standIn = standIn("A " + ZEDID + " ME", "A " + id(1) + " P1", "S " + id(1) + " 40 1 1");
        startOnline(standIn.port, "imsi: 0440A1B2C3D4E5F");
        waitForMenu(2); // the prefix 044 chose English
        tap(DOWN, FIRE);
        waitForMenu(0);
        writeRecord("Alias", alias("ME"));
        standIn.refuse(6); // a table that failed and was not tried again
        openTable(65);
        dialog();
        tap(RIGHT_SOFT);
        waitForMenu(0);
        standIn.refuse(0);
        // Per the cheat in MatchEndTest, "97103" lets '7' lose the match at once, which ends the
        // tournament before any ball is thrown.
        digits("97103");
        newTournament();
        tap('7');
        leaveResults();
        assertEquals(line(0), dialog());
        tap(FIRE);
        waitFor("table 1", () -> BowlingCanvas.gameState == 3);
        waitFor("the upload in the stand-in's log", () -> standIn.log.contains(request(74, 0)));
        // total 0 (no ball thrown) at level 1, after P1's 40
        assertEquals(2, BowlingCanvas.highScores.length);
        assertEquals(1, canvas().selectedEntry);
        assertEquals("ME", BowlingCanvas.highScores[1].name);
        assertEquals("L1 ", BowlingCanvas.highScores[1].initials);
        assertEquals(0, BowlingCanvas.highScores[1].points);
        tap(FIRE);
        waitForMenu(0);
    }
}
