/*
 * A loopback HttpServer is started on first use and then shared by every test in the class. It
 * answers each request with whatever the static reply and code fields hold at that moment.
 * fetchTable runs a SyncTask on the test thread against that server, while the rank test lets the
 * running game fetch a table through it. Because these fields are static and shared, a test must
 * set them before the exchange and restore code afterwards.
 */
package app.sync;

import static app.sync.GameHost.*;
import static app.sync.Online.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** SyncTask's reading of replies and the game's reading of tables, against a server answering given bytes. */
public class SyncRulesTest {
    /**
     * These are volatile because the server's handler thread reads them while the test thread
     * writes them.
     */
    private static volatile byte[] reply;
    private static volatile int code = 200;
    private static HttpServer server;

    /**
     * Synchronized so that two first calls create only one server. Port 0 lets the system pick a
     * free port, which is read back from the bound address.
     */
    private static synchronized int port() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                while (exchange.getRequestBody().read() >= 0) {
                    // the request is not looked at
                }
                exchange.sendResponseHeaders(code, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            });
            server.start();
        }
        return server.getAddress().getPort();
    }

    /**
     * Each int is cast to a byte to build the reply. SyncTask's static server URL is pointed at
     * the local server, and the task runs on this thread, so its status and response are ready
     * when it returns.
     */
    private static SyncTask fetchTable(int... body) throws IOException {
        reply = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            reply[i] = (byte) body[i];
        }
        SyncTask.zedId = ZEDID;
        SyncTask.serverUrl = "http://localhost:" + port() + "/pg/mi";
        SyncTask task = new SyncTask(1, new ByteArrayOutputStream());
        task.run();
        return task;
    }

    @Test
    public void theReplyFollowsTheMarkerAndWithoutItIsNotRead() throws Exception {
        // bytes before 5 5 5 (a broken marker among them), length 3: status 0 and 2 bytes; what follows is not read
        SyncTask task = fetchTable(9, 5, 5, 9, 5, 5, 5, 0, 0, 0, 3, 0, 7, 8, 99);
        assertEquals(0, task.status);
        assertEquals(2, task.response.available());
        assertEquals(7, task.response.read());
        assertEquals(8, task.response.read());

        SyncTask unframed = fetchTable(1);
        assertEquals("a reply without the marker is a failed exchange", 6, unframed.status);
        assertNull(unframed.response);
    }

    @Test
    public void aNon200AnswerIsStatus6WithCodeMinus8() throws Exception {
        // code is set back right after the fetch so that later exchanges in this class get 200
        // again.
        code = 500;
        SyncTask task = fetchTable(0);
        code = 200;
        assertEquals(6, task.status);
        // The response holds the error byte. Casting read()'s 0..255 result back to byte recovers
        // the signed -8.
        assertEquals(-8, (byte) task.response.read());
    }

    @Test
    public void aRankPastTheRowsIsShownSelectedOnTheLastRow() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Bytes 3..6 hold the big-endian length, zero for now. After them come status 0, the row
        // count 3, and then an int that the assertions below read as the caller's rank, 12.
        out.write(new byte[] {5, 5, 5, 0, 0, 0, 0, 0, 3}); // length set below, status 0, 3 rows
        out.writeInt(12);
        for (String name : new String[] {"P1", "P2", "ME"}) {
            out.writeByte(name.length());
            // Each row starts with a length byte that counts only the name, then the name followed
            // by the tag "L1 ", then two ints.
            out.writeBytes(name + "L1 ");
            out.writeInt(100);
            out.writeInt(1);
        }
        reply = bytes.toByteArray();
        // The length counts everything after the 7 header bytes: here 1 status, 1 count, 4 rank
        // and three 14-byte rows, which makes 48. That fits in one byte, so only the low byte is
        // set.
        reply[6] = (byte) (reply.length - 7);
        startOnline(port());
        toMainMenu();
        // Storing the alias ME is what ties the third row to this player.
        writeRecord("Alias", alias("ME"));
        openTable(65);
        waitFor("table 1", () -> BowlingCanvas.gameState == 3);
        assertEquals(3, BowlingCanvas.highScores.length);
        assertEquals(2, BowlingCanvas.highScores[1].rank);
        // Rank 12 lies past the three rows, yet the caller's row stays third and becomes the
        // selected entry.
        assertEquals(12, BowlingCanvas.highScores[2].rank);
        assertEquals("ME", BowlingCanvas.highScores[2].name);
        assertEquals(2, canvas().selectedEntry);
    }
}
