/*
 * Points the game at a port where nothing listens. The table request must show the -5 error with
 * its retry line, and show it again after the FIRE retry.
 */
package app.sync;

import static app.sync.GameHost.*;
import static app.sync.Online.*;
import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

public class OnlineDownTest {
    @Test
    public void aServiceThatIsNotRunningOffersRetries() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing the socket at once leaves that port unused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        startOnline(port);
        toMainMenu();
        writeRecord("Alias", alias("ME"));
        openTable(65);
        String error = says("-5: " + line(7) + ". " + line(14));
        assertEquals(error, dialog());
        tap(FIRE);
        assertEquals("the retry's", error, dialog());
        tap(RIGHT_SOFT);
        waitForMenu(0);
    }
}
