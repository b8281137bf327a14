/*
 * Checks key mapping and string table loading without starting the game.
 */
package app.sync;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** Rules of the first commit's code that the menus rest on; no game start. */
public class RulesTest {
    @Test
    public void keyMapperGivesEachDeviceKeyItsSlot() {
        // Each code is paired with the slot at the same index. For example, -8 gives slot 9, and
        // 0, 35, 53, -9 and -10 all give slot 8.
        int[] codes = {-6, -7, -5, -3, -4, -1, -2, -8, 0, 35, 53, -9, -10};
        int[] slots = {0, 1, 2, 3, 4, 5, 6, 9, 8, 8, 8, 8, 8};
        KeyMapper map = new KeyMapper();
        for (int i = 0; i < codes.length; i++) {
            assertEquals("key " + codes[i], slots[i], map.keyToSlot(codes[i]));
        }
    }

    @Test
    public void textTablesAreOneStringALineWithNotSignsAsBreaks() throws Exception {
        Method load = BowlingCanvas.class.getDeclaredMethod("loadStringTable", String.class);
        load.setAccessible(true);
        for (String lang : new String[] {"en", "fr", "de", "it", "es"}) {
            for (String table : new String[] {"lang", "HighScores"}) {
                String name = table + lang + ".dat";
                String file = new String(
                        Files.readAllBytes(Paths.get(RulesTest.class.getResource("/" + name).toURI())), UTF_8);
                String[] strings = (String[]) load.invoke(null, name);
                // Every language has 68 "lang" strings and 17 "HighScores" strings.
                assertEquals(name, table.equals("lang") ? 68 : 17, strings.length);
                String all = String.join("", strings);
                assertEquals(name, file.chars().filter(c -> c == '\u00ac').count(),
                        all.chars().filter(c -> c == '\n').count());
                assertFalse(name, all.contains("\r") || all.contains("\u00ac"));
            }
        }
        // a CRLF file: the line break after the last line adds no string, each keeps the '\r' to strip
        Tokenizer crlf = new Tokenizer("A\r\nB\r\n", '\n');
        // Two strings, not three: the final '\n' starts no empty string.
        assertEquals(2, crlf.count);
        assertEquals("A\r", crlf.next());
        assertEquals("B\r", crlf.next());
    }
}
