/*
 * Plays a single-player match from the level menus: the human's first frame is thrown by keys,
 * then the CPU throws without any key. Each step taps a key and waits for the scene that should
 * follow. Along the way it checks the ball position, the power-meter frame, the aim angle and the
 * spin, and finally that each player's first roll is recorded as X or a digit.
 */
package app.sync;

import static app.sync.GameHost.*;
import static app.sync.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ThrowByKeysTest {
    @Test
    public void theHumanThrowsByKeysThenTheCpuThrowsByItself() throws Exception {
        start();
        toMainMenu();
        toLevels();
        tap(FIRE);
        waitForMenu(6);
        tap(FIRE);
        waitForScene(0);
        waitForScene(1);
        // The versus screen must last at least 5000 ms, counted from the canvas' matchStartTime.
        assertTrue("the versus screen left early",
                System.currentTimeMillis() - canvas().matchStartTime >= 5000);
        tap(LEFT);
        waitFor("the ball moves left", () -> canvas().ballScreenX < 88);
        tap(FIRE);
        waitForScene(4);
        // FIRE is pressed only once the meter frame for the current power lies within 20..35.
        waitFor("a strong power", () -> BowlingCanvas.powerMeter.frameAt(1, canvas().powerValue, true) >= 20
                && BowlingCanvas.powerMeter.frameAt(1, canvas().powerValue, true) <= 35);
        tap(FIRE);
        waitForScene(2);
        waitFor("the arrow swings", () -> BowlingCanvas.aimAngle != 270);
        tap(FIRE);
        waitForScene(6);
        tap(RIGHT);
        waitFor("spin to the right", () -> BowlingCanvas.lateralSpeed > 0);
        waitForScene(7); // the countdown ran out
        waitForScene(9); // the pin machine
        Player human = player(1);
        waitFor("the first ball on the sheet", () -> human.rollIndex > 0);
        assertTrue(human.rollValues[0], human.rollValues[0].matches("X|\\d"));
        // FIRE is pressed only in the scenes listed; otherwise the loop waits 20 ms. The test
        // fails if player 1 still holds the turn after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (canvas().currentPlayer == 1) { // the frame's second ball, as fast as the keys go
            assertTrue("the human's frame did not end", System.currentTimeMillis() < end);
            int scene = scene();
            if (scene == 1 || scene == 2 || scene == 4 || scene == 6 || scene == 9 || scene == 11) {
                tap(FIRE);
            } else {
                pause(20);
            }
        }
        waitFor("the CPU's ball at the pins, no key pressed", () -> scene() == 9);
        tap(FIRE); // the machine's sweep, skipped
        Player cpu = player(2);
        waitFor("the CPU's first ball on the sheet", () -> cpu.rollIndex > 0);
        assertTrue(cpu.rollValues[0], cpu.rollValues[0].matches("X|\\d"));
    }
}
