package app.sync;

import static app.sync.GameHost.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class LanguageTest {
    static String[] fileLines(int language) throws Exception {
        // Index 0 to 4 picks en, fr, de, it or es, so 2 gives "/langde.dat"; any other index
        // throws ArrayIndexOutOfBoundsException.
        String name = "/lang" + new String[] {"en", "fr", "de", "it", "es"}[language] + ".dat";
        return new String(Files.readAllBytes(Paths.get(LanguageTest.class.getResource(name).toURI())), UTF_8)
                .split("\n");
    }

    @Test
    public void languageIsKeptInItsRecordAndChangesEveryMenuText() throws Exception {
        start();
        writeRecord("lang", new byte[] {2}); // before the intro's end reads it
        waitForMenu(2); // the sound question, the language menu skipped
        assertEquals(fileLines(2)[2], BowlingCanvas.langStrings[2]);
        assertEquals(fileLines(2)[21], itemAtCursor());
        tap(DOWN, FIRE);
        waitForMenu(0);
        for (int language = 0; language < 5; language++) {
            choose(14);
            waitForMenu(9);
            choose(36);
            waitForMenu(1);
            // The bar starts on the first language, so n DOWN presses reach language n.
            for (int i = 0; i < language; i++) {
                tap(DOWN);
            }
            tap(FIRE);
            waitForMenu(9);
            // Once the choice is made, menu 9 reopens with its bar on item 1.
            assertEquals(1, canvas().cursorPos);
            assertArrayEquals(new byte[] {(byte) language}, record("lang"));
            String[] expected = fileLines(language);
            for (int line = 0; line <= 41; line++) { // titles and items
                assertEquals("language " + language, expected[line], BowlingCanvas.langStrings[line]);
            }
            tap(RIGHT_SOFT);
            waitForMenu(0);
        }
    }
}
