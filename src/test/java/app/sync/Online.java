package app.sync;

import static app.sync.GameHost.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;

/** Steps the online tests share: a stand-in with records, a known alias, the dialogs' text. */
final class Online {
    /**
     * The dialog last returned, so the next call waits for a different one instead of returning it
     * twice.
     */
    private static Dialog answered;

    private Online() {}

    /** The stand-in with these records in its data file ("A zedid alias", "S zedid total level millis"). */
    static StandIn standIn(String... records) throws Exception {
        // One record per line in ASCII. The file is deleted when the JVM exits.
        File data = File.createTempFile("standin", ".txt");
        data.deleteOnExit();
        try (PrintWriter out = new PrintWriter(data, "US-ASCII")) {
            for (String record : records) {
                out.println(record);
            }
        }
        return startStandIn("--data", data.getPath());
    }

    /** Another player's zedid. */
    static String id(int n) {
        // Keeps ZEDID's first 33 characters, so ZEDID must be at least that long. Each n gives a
        // distinct id.
        return ZEDID.substring(0, 33) + "A" + n;
    }

    /** The alias as the game keeps it in its record "Alias". */
    static byte[] alias(String alias) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // writeUTF writes a two-byte length, then the bytes: "ME" becomes 00 02 'M' 'E', four
            // bytes, compared byte for byte with the record.
            new DataOutputStream(bytes).writeUTF(alias);
        } catch (IOException e) {
            // Writing to a ByteArrayOutputStream does not fail. This catch only satisfies the
            // checked exception.
            throw new AssertionError(e);
        }
        return bytes.toByteArray();
    }

    /** The stand-in's log line of a request. */
    static String request(int command, int status) {
        return "cmd=" + command + " zedid=" + ZEDID + " status=" + status;
    }

    static void openTable(int item) {
        waitForMenu(0);
        choose(15);
        waitForMenu(12);
        choose(item);
    }

    /** Waits for the next dialog that wants an answer and gives its text, the lines joined by spaces. */
    static String dialog() throws Exception {
        Field buttons = Dialog.class.getDeclaredField("buttons");
        Field lines = Dialog.class.getDeclaredField("lines");
        buttons.setAccessible(true);
        lines.setAccessible(true);
        waitFor("a dialog", () -> {
            Dialog shown = canvas().dialog;
            try {
                // A negative buttons value marks a dialog that wants no answer, and such a dialog
                // is not waited for.
                return BowlingCanvas.gameState == 2 && shown != null && shown != answered && buttons.getInt(shown) >= 0;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        answered = canvas().dialog;
        return String.join(" ", (String[]) lines.get(answered));
    }

    /** A text of HighScoresen.dat (or made of them) as a dialog shows it. */
    static String says(String text) {
        // Runs of whitespace become one space, matching lines joined by single spaces.
        return text.replaceAll("\\s+", " ").trim();
    }

    static String line(int n) {
        return says(BowlingCanvas.highScoreStrings[n]);
    }
}
