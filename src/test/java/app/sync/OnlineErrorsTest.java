/*
 * Starts a StandIn server that knows this device's alias when the phone holds none. It first
 * checks the status 4 flow, which must store "ME" locally and open table 1. It then makes the
 * server refuse with each other status and checks the message and the key that leads back to menu
 * 0.
 */
package app.sync;

import static app.sync.GameHost.*;
import static app.sync.Online.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class OnlineErrorsTest {
    @Test
    public void eachStatusShowsItsMessageAndLeavesThePlayerInTheMenu() throws Exception {
        StandIn standIn = standIn("A " + ZEDID + " ME");
        startOnline(standIn.port);
        toMainMenu();
        // status 4: the service knows this id's alias, the phone does not
        openTable(65);
        assertEquals(line(2), dialog());
        tap(FIRE);
        assertEquals(line(13) + " ME", dialog());
        tap(FIRE);
        waitFor("table 1", () -> BowlingCanvas.gameState == 3);
        assertArrayEquals(alias("ME"), record("Alias"));
        tap(RIGHT_SOFT);

        // The array is indexed by status. Slots 0 and 4 are null because the loop never reaches
        // them.
        String[] message = {null, line(9), line(10), line(11) + " BOWLER1", null, line(12),
                says("3: " + line(7) + ". " + line(14)), line(1)};
        for (int status : new int[] {1, 2, 3, 5, 6, 7}) {
            standIn.refuse(status);
            openTable(65);
            assertEquals("status " + status, message[status], dialog());
            // Only status 6 offers a retry: FIRE sends the request again, so the refused request
            // appears twice in the log.
            if (status == 6) {
                tap(FIRE);
                assertEquals("the retry's", message[6], dialog());
                String refused = request(74, 6) + " (refusing)";
                waitFor("the retry's request", () -> standIn.log.stream().filter(refused::equals).count() == 2);
            }
            // Statuses 3 and 6 are left with RIGHT_SOFT, all the others with FIRE.
            tap(status == 3 || status == 6 ? RIGHT_SOFT : FIRE);
            waitForMenu(0);
        }
    }
}
