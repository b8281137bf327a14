/*
 * Walks the main menu's branches on one running game started once for the class: the tournament's
 * level and character choice, the two-player character choice, and the help and about dialogs.
 * Every test starts from menu 0, which backToTheMainMenu reaches with up to five RIGHT_SOFT
 * presses. Dialog text is read through Dialog's private lines field, with all whitespace removed
 * so line wrapping cannot change the comparison.
 */
package app.sync;

import static app.sync.GameHost.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order keeps a_, b_ and c_ in sequence on the shared game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    @BeforeClass
    public static void toMenu() throws Exception {
        start();
        toMainMenu();
    }

    @Before
    public void backToTheMainMenu() {
        // The limit of five presses stops a menu that never goes back from looping forever;
        // waitForMenu then fails instead.
        for (int i = 0; i < 5 && canvas().menuId != 0; i++) {
            tap(RIGHT_SOFT);
        }
        waitForMenu(0);
    }

    static void expectAvatar(String name) {
        // Polls until the name at avatarIndex equals the expected one.
        waitFor(name, () -> Player.avatarNames[BowlingCanvas.avatarIndex].equals(name));
    }

    /** The dialog's text without its wrapping. */
    static String shown() throws Exception {
        Field lines = Dialog.class.getDeclaredField("lines");
        lines.setAccessible(true);
        return String.join("", (String[]) lines.get(canvas().dialog)).replaceAll("\\s", "");
    }

    @Test
    public void a_tournamentLevelsLockedAndCharactersWrap() {
        tap(DOWN);
        assertEquals("OPTIONS", itemAtCursor());
        tap(UP, UP);
        assertEquals("PLAY", itemAtCursor());
        tap(FIRE);
        waitForMenu(4);
        tap(FIRE); // tournament, none saved
        waitForMenu(5);
        // Keys cannot reach index 2, so it is set directly. FIRE on it must leave the game in menu
        // 5, and UP must still move the bar.
        canvas().cursorPos = 2; // out of the bar's reach: the locked levels
        tap(FIRE, UP);
        waitFor("the bar on level 2", () -> canvas().cursorPos == 1);
        assertEquals(5, canvas().menuId);
        tap(FIRE, UP);
        waitFor("the bar on level 1", () -> canvas().cursorPos == 0);
        assertEquals(5, canvas().menuId);
        tap(DOWN, FIRE); // the bar stays on level 1
        waitForMenu(6);
        assertEquals(0, BowlingCanvas.difficulty);
        expectAvatar("MAX");
        // From MAX, each RIGHT gives the next name, and the fifth wraps back to MAX.
        for (String name : new String[] {"LOLA", "TONY", "KATE", "BRUNO", "MAX"}) {
            tap(RIGHT);
            expectAvatar(name);
        }
        tap(LEFT);
        expectAvatar("BRUNO");
        tap(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
        waitForMenu(0);
    }

    @Test
    public void b_playerTwoSkipsPlayerOnesCharacterAndBackRestoresEachMenu() {
        choose(13);
        waitForMenu(4);
        tap(DOWN, FIRE); // two players
        waitForMenu(7);
        tap(FIRE); // player 1 is MAX
        waitForMenu(8);
        // Player 1 took MAX, so player 2 starts on LOLA and LEFT skips MAX to reach BRUNO.
        expectAvatar("LOLA");
        tap(LEFT);
        expectAvatar("BRUNO");
        tap(RIGHT);
        expectAvatar("LOLA");
        tap(RIGHT, RIGHT, RIGHT);
        expectAvatar("BRUNO");
        // From BRUNO, RIGHT wraps past the taken MAX to LOLA.
        tap(RIGHT);
        expectAvatar("LOLA");
        tap(RIGHT_SOFT, RIGHT_SOFT);
        waitForMenu(4);
        assertEquals(1, canvas().cursorPos);
        tap(FIRE);
        waitForMenu(7);
        tap(RIGHT, RIGHT, FIRE); // player 1 is TONY
        waitForMenu(8);
        // With TONY taken, player 2 starts at MAX. Two RIGHTs give LOLA and then KATE, skipping
        // TONY, and LEFT goes back to LOLA.
        expectAvatar("MAX");
        tap(RIGHT, RIGHT);
        expectAvatar("KATE");
        tap(LEFT);
        expectAvatar("LOLA");
        // three menus deep: back three times, each cursor restored
        tap(RIGHT_SOFT);
        waitForMenu(7);
        tap(RIGHT_SOFT);
        waitForMenu(4);
        assertEquals("TWO PLAYERS", itemAtCursor());
        tap(RIGHT_SOFT);
        waitForMenu(0);
        assertEquals(0, canvas().cursorPos);
        // Two DOWNs put the bar on index 2, RIGHT_SOFT changes nothing, and UP leaves it on 1.
        tap(DOWN, DOWN, RIGHT_SOFT, UP); // back at the main menu does nothing
        waitFor("the bar on OPTIONS", () -> canvas().cursorPos == 1);
        assertEquals(0, canvas().menuId);
    }

    @Test
    public void c_helpTopicsAndAboutShowTheirTexts() throws Exception {
        String[] text = BowlingCanvas.langStrings;
        choose(17);
        waitForMenu(11);
        tap(FIRE);
        waitFor("the first topic", () -> BowlingCanvas.gameState == 2);
        // The first help topic shows langStrings[42] and the second shows [43].
        assertEquals(text[42].replaceAll("\\s", ""), shown());
        tap(RIGHT_SOFT);
        waitForMenu(11);
        choose(41);
        waitFor("the second topic", () -> BowlingCanvas.gameState == 2);
        assertEquals(text[43].replaceAll("\\s", ""), shown());
        tap(FIRE);
        waitForMenu(0);
        choose(18);
        waitFor("about", () -> BowlingCanvas.gameState == 2);
        // The about text is [44], then the version, then [45].
        assertEquals((text[44] + "V.1.1.0" + text[45]).replaceAll("\\s", ""), shown());
        tap(FIRE);
        waitForMenu(0);
    }
}
