/*
 * Drives the game through the sound question and then the options menu, checking after each choice
 * both the GameMIDlet.soundOn flag and the state of the menu music's player. The second test exits
 * the game and checks the stored sound setting. Both tests share one running game: NAME_ASCENDING
 * makes a_ run first and leave the game at menu 0, and b_ relies on that when it chooses item 19
 * without calling start.
 */
package app.sync;

import static app.sync.GameHost.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import z.playw.bowling.GameMIDlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundExitTest {
    static final int STARTED = javax.microedition.media.Player.STARTED;

    /**
     * Reads the player state by reflection, taking the private players Vector of the SoundManager
     * singleton at index BowlingCanvas.menuSound. A reflection failure becomes an AssertionError,
     * so callers, including the lambdas passed to waitFor, need not handle checked exceptions.
     */
    static int menuMusic() {
        try {
            Field players = SoundManager.class.getDeclaredField("players");
            players.setAccessible(true);
            Vector<?> all = (Vector<?>) players.get(SoundManager.getInstance());
            return ((javax.microedition.media.Player) all.elementAt(BowlingCanvas.menuSound)).getState();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void a_soundQuestionAndOptionsTurnTheMenuMusicOnAndOff() throws Exception {
        start();
        waitForMenu(1);
        tap(FIRE);
        waitForMenu(2);
        // Before the sound question is answered, the menu music must not be playing.
        assertNotEquals(STARTED, menuMusic());
        tap(FIRE); // on
        waitForMenu(0);
        assertTrue(GameMIDlet.soundOn);
        // The player state is polled with waitFor rather than asserted at once, since it may
        // change only after the menu shows.
        waitFor("the menu music", () -> menuMusic() == STARTED);
        choose(14);
        waitForMenu(9);
        choose(20);
        waitForMenu(2);
        choose(22); // off
        waitForMenu(9);
        assertFalse(GameMIDlet.soundOn);
        waitFor("the music to stop", () -> menuMusic() != STARTED);
        choose(20);
        waitForMenu(2);
        choose(21); // on again
        waitForMenu(9);
        assertTrue(GameMIDlet.soundOn);
        waitFor("the menu music again", () -> menuMusic() == STARTED);
        tap(RIGHT_SOFT);
        waitForMenu(0);
    }

    @Test
    public void b_exitEndsTheMidletKeepingTheSoundSetting() throws Exception {
        // MIDlet's private destroyed flag is read by reflection to tell that the game has ended.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        choose(19);
        waitFor("the MIDlet destroyed", () -> {
            try {
                return destroyed.getBoolean(BowlingCanvas.midlet);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The record "son" must hold the text "1", the value left by the last choice in a_, which
        // turned sound on again.
        assertArrayEquals("1".getBytes(), record("son"));
    }
}
