package app.sync;

/** Splits a text into the pieces between one separator character. */
public final class Tokenizer {
    public int count;
    private final String text;
    private final char separator;
    private int position = 0;

    /**
     * An empty text has count 0. Otherwise count is the number of separators plus one, less one
     * for a trailing separator. For example, "A^B^" counts 2, and "A^^B" counts 3 with an empty
     * middle piece.
     */
    public Tokenizer(String text, char separator) {
        this.text = text;
        this.separator = separator;
        if (text.length() > 0) {
            count = 1;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == separator) {
                    count++;
                }
            }
            // a separator at the very end closes the last piece
            if (text.charAt(text.length() - 1) == separator) {
                count--;
            }
        }
    }

    /**
     * Callers take exactly count pieces. One call beyond the last piece would start past the end
     * of the text.
     */
    public String next() {
        int end = text.indexOf(separator, position);
        if (end < 0) {
            end = text.length();
        }
        String piece = text.substring(position, end);
        position = end + 1;
        return piece;
    }
}
