/*
 * Checks that the right soft key, or the host's pauseApp, opens the pause scene 19 with items 37,
 * 38, 20 and 39. It walks each item in turn: 37 goes back to the throw, 38 shows scene 20 (a
 * second pauseApp there reopens the pause), 20 opens the sound menu, and 39 quits to menu 0 and
 * saves status.dat. It then continues the saved tournament, leaves it with '0' twice, and paints
 * the main menu into an image to check that a pixel is drawn.
 */
package app.sync;

import static app.sync.GameHost.*;
import static app.sync.Play.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import z.playw.bowling.GameMIDlet;

public class PauseTest {
    @Test
    public void softKeyOrHostOpensPauseWhoseQuitSavesTheTournament() throws Exception {
        start();
        toMainMenu();
        toLevels();
        tap(FIRE);
        waitForMenu(6);
        tap(RIGHT, FIRE); // character 1
        waitForScene(0);
        tap(FIRE);
        waitForScene(1);
        tap(RIGHT_SOFT);
        waitForScene(19);
        assertArrayEquals(new short[] {37, 38, 20, 39}, canvas().menuItems);
        choose(37);
        waitForScene(1);

        MIDletBridge.getMIDletAccess().pauseApp(); // the phone hides the game
        waitForScene(19);
        choose(38);
        waitForScene(20); // both players' scoreboards
        MIDletBridge.getMIDletAccess().pauseApp(); // hidden on the scoreboard: the pause menu again
        waitForScene(19);
        choose(38);
        waitForScene(20);
        tap(FIRE);
        waitForScene(1);

        tap(RIGHT_SOFT);
        waitForScene(19);
        choose(20);
        waitFor("the sound menu", () -> canvas().menuId == 2);
        choose(21);
        waitForScene(1);
        assertTrue(GameMIDlet.soundOn);

        tap(RIGHT_SOFT);
        waitForScene(19);
        int rival = player(2).avatar;
        choose(39);
        waitForMenu(0);
        // The values follow Play.status's order: avatar 1, round 0, level 0, total 0, then the
        // rival.
        assertArrayEquals(new int[] {1, 0, 0, 0, rival}, savedStatus());

        continueTournament(); // left by 0 while the ball rolls and 0 again
        tap(FIRE);
        strike();
        digits("0");
        waitForScene(18);
        digits("0");
        waitForMenu(0);
        // The main menu is painted into a 176×220 image, and the pixel at x 88, y 20 is read.
        Image screen = Image.createImage(176, 220);
        canvas().paint(screen.getGraphics());
        int[] title = new int[1];
        screen.getRGB(title, 0, 1, 88, 20, 1, 1);
        // The mask drops alpha, so only a non-black RGB value passes.
        assertNotEquals("the main menu is drawn", 0, title[0] & 0xffffff);
    }
}
