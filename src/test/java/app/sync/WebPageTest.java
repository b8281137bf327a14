/*
 * Runs the game online against a local server with a given imsi line, opens menu item 16 and
 * confirms its dialog. It then checks that the game closes and asks its host to open a URL. The
 * URL's dat parameter must be 32 hex digits. The test turns these into 16 bytes and decrypts them
 * as two 8-byte blocks with the game's private xteaBlock, then compares the plaintext.
 */
package app.sync;

import static app.sync.GameHost.*;
import static app.sync.Online.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

import z.playw.bowling.GameMIDlet;

public class WebPageTest {
    @Test
    public void theWebPageGetsTheEncryptedIdAndTheGameCloses() throws Exception {
        StandIn standIn = startStandIn();
        startOnline(standIn.port, "imsi: 0440A1B2C3D4E5F");
        waitForMenu(2);
        tap(DOWN, FIRE);
        waitForMenu(0);
        choose(16);
        assertEquals(line(16), dialog());
        tap(FIRE);
        waitFor("the game to close", () -> !GameMIDlet.running);
        // hostMessages collects the text the game sends to its host; the requested address follows
        // "URL: ".
        waitFor("the host to be asked", () -> hostMessages.stream().anyMatch(m -> m.contains("URL: ")));
        String asked = hostMessages.stream().filter(m -> m.contains("URL: ")).findFirst().get();
        String prefix = "http://localhost:" + standIn.port + "/pg/gw?dat=";
        String dat = asked.substring(asked.indexOf("URL: ") + 5);
        assertTrue(dat, dat.startsWith(prefix));
        dat = dat.substring(prefix.length());
        assertEquals(32, dat.length());
        // the game's own XTEA with the placeholder key gives back: short 44, the id's bytes, 74, 1, int 1001
        Method block = BowlingCanvas.class.getDeclaredMethod("xteaBlock", byte[].class, int.class, boolean.class);
        block.setAccessible(true);
        byte[] sealed = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits becomes one byte, so 32 digits give 16 bytes.
            sealed[i] = (byte) Integer.parseInt(dat.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] plain = new byte[16];
        for (int offset = 0; offset < 16; offset += 8) {
            // xteaBlock is static, hence the null target. Here it is called with true to decrypt,
            // and each call yields one 8-byte block.
            System.arraycopy(block.invoke(null, sealed, offset, true), 0, plain, offset, 8);
        }
        assertArrayEquals(new byte[] {0, 44, 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F, 74, 1, 0, 0, 3, (byte) 0xE9, 0, 0},
                plain);
    }
}
