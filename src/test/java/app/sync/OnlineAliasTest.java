/*
 * Runs the game against an empty StandIn server. The first table request must ask to register,
 * offer BOWLER1, register it, and store it in the "Alias" record. A later request for the other
 * table must go out with no new dialog.
 */
package app.sync;

import static app.sync.GameHost.*;
import static app.sync.Online.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class OnlineAliasTest {
    @Test
    public void theFirstOnlineActionRegistersTheSuggestedAliasAndLaterOnesDoNotAsk() throws Exception {
        StandIn standIn = startStandIn();
        startOnline(standIn.port);
        toMainMenu();
        openTable(65);
        assertEquals(line(2), dialog());
        tap(FIRE);
        assertEquals(line(11) + " BOWLER1", dialog());
        tap(FIRE);
        waitFor("the registration", () -> standIn.log.size() == 3);
        assertEquals(Arrays.asList(request(3, 3), request(3, 0), request(1, 0)), standIn.log);
        waitFor("the alias kept", () -> Arrays.equals(alias("BOWLER1"), record("Alias")));
        waitForMenu(12);

        choose(64);
        waitFor("table 2", () -> BowlingCanvas.gameState == 3);
        // The first three log entries belong to the registration, so the sublist from index 3
        // holds only later requests.
        assertEquals("no new ask", Arrays.asList(request(74, 0)), standIn.log.subList(3, standIn.log.size()));
    }
}
