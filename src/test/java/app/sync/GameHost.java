package app.sync;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import z.playw.bowling.GameMIDlet;

/**
 * Starts the real GameMIDlet in MicroEmulator's headless host, with a JAD of the test's own settings, and
 * drives it by the device's key codes. Each test class runs in a JVM of its own (see the pom).
 */
final class GameHost {
    /**
     * These are the MIDP device key codes that the host sends for the soft keys, fire and the
     * arrows.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2;
    static final String ZEDID = "PLAYWBOWLING-0000-0000-0000-0000001";
    /** What the host was asked to show, such as a platformRequest's URL. */
    static final List<String> hostMessages = new CopyOnWriteArrayList<>();

    private GameHost() {}

    /** Starts the game; extra JAD lines such as "imsi: 0440A1B2C3D4E5F". */
    static void start(String... jadLines) throws Exception {
        File jad = File.createTempFile("bowling", ".jad");
        jad.deleteOnExit();
        // These are the JAD lines the host needs to launch GameMIDlet. Extra lines follow them.
        StringBuilder text = new StringBuilder("MIDlet-Name: Playw Bowling\nMIDlet-Vendor: Playw\n"
                + "MIDlet-Version: 1.1.0\nMIDlet-1: Playw Bowling,,z.playw.bowling.GameMIDlet\n");
        for (String line : jadLines) {
            text.append(line).append('\n');
        }
        try (FileOutputStream out = new FileOutputStream(jad)) {
            out.write(text.toString().getBytes("UTF-8"));
        }
        // A listener is added on every start. The list keeps messages from every game started in
        // this JVM.
        Message.addListener((level, title, message, error) -> hostMessages.add(message));
        // Loading the game with the system class loader makes the test read the same static fields
        // as the running game.
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad.getPath(),
                "z.playw.bowling.GameMIDlet"});
        // The wait is for the canvas to exist, since the game keeps starting after the host's main
        // has returned.
        waitFor("the game canvas", () -> GameMIDlet.gameCanvas != null);
    }

    /** Starts the game with the online service at this machine's port. */
    static void startOnline(int port, String... more) throws Exception {
        String[] lines = new String[more.length + 4];
        lines[0] = "zedid: " + ZEDID;
        lines[1] = "pg_url: localhost:" + port;
        lines[2] = "sflags: 11";
        lines[3] = "pw_cu: NONE";
        System.arraycopy(more, 0, lines, 4, more.length);
        start(lines);
    }

    /** Runs the README's stand-in server (stubs/PlaywServer.java) on a free port of this machine. */
    static StandIn startStandIn(String... options) throws Exception {
        int port;
        // Binding port 0 picks a port that is free at that moment. The port is released before the
        // server takes it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "stubs/PlaywServer.java", "--port", String.valueOf(port)));
        command.addAll(Arrays.asList(options));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The hook makes sure the server process ends with the JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String line;
        // Startup output is skipped up to the "listening" line. If the process exits first, line
        // is null and the assertion fails.
        while ((line = out.readLine()) != null && !line.contains("listening")) {
            // what it loaded from its data file
        }
        assertTrue("stand-in did not start", line != null);
        StandIn standIn = new StandIn(process, port);
        // A daemon thread keeps reading the output, so the child never blocks on a full pipe, and
        // each line goes to log.
        Thread reader = new Thread(() -> {
            try {
                for (String next; (next = out.readLine()) != null;) {
                    standIn.log.add(next);
                }
            } catch (IOException e) {
                // the stand-in stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
        return standIn;
    }

    static final class StandIn {
        final Process process;
        final int port;
        /** The stand-in's request log, a line a request. */
        final List<String> log = new CopyOnWriteArrayList<>();

        StandIn(Process process, int port) {
            this.process = process;
            this.port = port;
        }

        /** Makes every request answer this status (0 = normal again). */
        void refuse(int status) throws IOException {
            // Opening the URL sends the request. The response body is not read.
            URL url = new URL("http://localhost:" + port + "/admin/refuse?n=" + status);
            url.openStream().close();
        }
    }

    static BowlingCanvas canvas() {
        return GameMIDlet.gameCanvas;
    }

    /** A tap: press and release through the host, as the phone's keypad sends them. */
    static void tap(int... keyCodes) {
        for (int keyCode : keyCodes) {
            // Press and release are sent back to back. KeyInput queues both, so the game still
            // sees the press.
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
            pause(100);
        }
    }

    /** Taps the number keys of the text, e.g. "97103". */
    static void digits(String keys) {
        for (char key : keys.toCharArray()) {
            // The char is passed as the key code, which matches KeyInput's check for number keys.
            // For example, '9' is code 57.
            tap(key);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // The wait gives up after 20 s, checking every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            pause(20);
        }
    }

    /** Waits for the menu; menuId as in BowlingCanvas (0 main, 1 language, 2 sound ...). */
    static void waitForMenu(int menuId) {
        // introState 1 is required too; menuId alone is not enough here.
        waitFor("menu " + menuId, () -> BowlingCanvas.gameState == 1 && BowlingCanvas.introState == 1
                && canvas().menuId == menuId);
    }

    /** Goes from the first start's language menu, English and sound off, to the main menu. */
    static void toMainMenu() {
        waitForMenu(1);
        tap(FIRE);
        waitForMenu(2);
        tap(DOWN, FIRE);
        waitForMenu(0);
    }

    /** The text of the current menu's item at the cursor. */
    static String itemAtCursor() {
        return BowlingCanvas.langStrings[canvas().menuItems[canvas().cursorPos]];
    }

    /** Opens the item of the current menu whose text is the lang line given. */
    static void choose(int langLine) {
        short[] items = canvas().menuItems;
        int target = -1;
        // If the lang line appears more than once, the last matching item is chosen.
        for (int i = 0; i < items.length; i++) {
            if (items[i] == langLine) {
                target = i;
            }
        }
        assertTrue("no item " + langLine + " in menu " + canvas().menuId, target >= 0);
        // The cursor is moved one tap at a time toward the target, rereading cursorPos after each
        // tap.
        while (canvas().cursorPos > target) {
            tap(UP);
        }
        while (canvas().cursorPos < target) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    static byte[] record(String name) {
        try {
            // Opening with create = true makes a missing store an empty one, so absent and empty
            // both give null.
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                return store.getNumRecords() == 0 ? null : store.enumerateRecords(null, null, false).nextRecord();
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            throw new AssertionError(e);
        }
    }

    static void writeRecord(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        // addRecord appends, so writing to a store that already holds records adds one more.
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
