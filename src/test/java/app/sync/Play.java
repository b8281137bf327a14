package app.sync;

import static app.sync.GameHost.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

/** Match steps that the gameplay tests share, by the keys a player presses. */
final class Play {
    private Play() {}

    static int scene() {
        return BowlingCanvas.scene;
    }

    static void waitForScene(int scene) {
        // A scene value counts only while gameState is 4, so an old scene number left behind in a
        // menu is not taken for it.
        waitFor("scene " + scene, () -> BowlingCanvas.gameState == 4 && BowlingCanvas.scene == scene);
    }

    /** The score sheet of player 1 or 2. */
    static Player player(int slot) throws Exception {
        Field players = BowlingCanvas.class.getDeclaredField("players");
        players.setAccessible(true);
        // Slot 0 is unused; the sheets are in slots 1 and 2.
        return ((Player[]) players.get(canvas()))[slot];
    }

    /** Main menu > PLAY > TOURNAMENT, with no saved tournament: the level menu. */
    static void toLevels() {
        choose(13);
        waitForMenu(4);
        choose(25);
        waitForMenu(5);
    }

    /** Main menu > PLAY > TOURNAMENT > CONTINUE: the saved tournament's versus screen. */
    static void continueTournament() {
        choose(13);
        waitForMenu(4);
        choose(25);
        // With a tournament saved, TOURNAMENT opens menu 3 and not the level menu.
        waitForMenu(3);
        choose(24);
        waitForScene(0);
    }

    /** A new tournament at the first level with the first character, up to the first ball. */
    static void newTournament() {
        toLevels();
        tap(FIRE);
        waitForMenu(6);
        tap(FIRE);
        waitForScene(0);
        tap(FIRE);
        waitForScene(1);
    }

    /** The human's ball by keys, the power meter, aim and spin all stopped at once, then the cheat's 1. */
    static void strike() {
        waitForScene(1);
        // FIRE starts the throw, and every later sighting of scene 4, 2 or 6 gets FIRE at once.
        // The wait gives up after 20 seconds.
        tap(FIRE);
        long end = System.currentTimeMillis() + 20000;
        while (scene() != 7) {
            assertTrue("the ball did not roll", System.currentTimeMillis() < end);
            int scene = scene();
            if (scene == 4 || scene == 2 || scene == 6) {
                tap(FIRE);
            } else {
                pause(20);
            }
        }
        // Sent in scene 7, while the ball rolls.
        digits("1");
    }

    /** Waits out the results' five seconds and goes on with FIRE. */
    static void leaveResults() {
        waitForScene(14);
        // Measured from phaseStartTime. 5300 ms leaves 300 past the five seconds, so the FIRE is
        // not sent before they end.
        while (System.currentTimeMillis() - canvas().phaseStartTime < 5300) {
            pause(50);
        }
        tap(FIRE);
    }

    /** status.dat: avatar, round, level, total, opponent. */
    static byte[] status(int... values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int value : values) {
            // Big-endian four-byte ints: five values give the 20 bytes savedStatus expects.
            out.writeInt(value);
        }
        return bytes.toByteArray();
    }

    static int[] savedStatus() throws Exception {
        byte[] data = record("status.dat");
        assertNotNull("no saved tournament", data);
        assertEquals(20, data.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int[] values = new int[5];
        for (int i = 0; i < 5; i++) {
            values[i] = in.readInt();
        }
        return values;
    }
}
