/*
 * Reads a bitmap font from a stream and draws text with it. load reads the line height, the
 * spacing and the glyph count, then for each glyph a character, a width and ink and shadow bit
 * planes that readGlyph turns into an image. drawChars maps characters through glyphFor, sums the
 * advances and one-pixel gaps to place the string by its anchor, then draws each glyph.
 */
package app.sync;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's bitmap font (fuente.nfont): white glyphs with a black shadow, one image per glyph,
 * capitals only (text is upper-cased before lookup). Glyphs are drawn one pixel apart.
 */
public final class BitmapFont {
    public int lineHeight;
    public int spacing;
    private char[] glyphChars = new char[0];
    private int[] glyphWidths = new int[0];
    private Image[] glyphImages = new Image[0];

    private BitmapFont() {
    }

    public static BitmapFont load(DataInputStream in) {
        BitmapFont font = new BitmapFont();
        try {
            font.lineHeight = in.readUnsignedByte();
            font.spacing = in.readUnsignedByte();
            int count = in.readShort();
            char[] chars = new char[count];
            int[] widths = new int[count];
            Image[] images = new Image[count];
            for (int i = 0; i < count; i++) {
                chars[i] = in.readChar();
                widths[i] = in.readUnsignedByte();
                images[i] = readGlyph(in, widths[i], font.lineHeight);
            }
            // The tables are replaced only after every glyph is read, so a stream failing midway
            // leaves them empty and each character draws as a blank.
            font.glyphChars = chars;
            font.glyphWidths = widths;
            font.glyphImages = images;
        } catch (IOException e) {
        } finally {
            // The stream is closed whether or not reading succeeded, so the caller must not reuse
            // it.
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return font;
    }

    private static Image readGlyph(DataInputStream in, int width, int height) throws IOException {
        // Rows are padded to whole bytes: width 10 gives (10 + 7) >> 3 = 2 bytes a row.
        int rowBytes = (width + 7) >> 3;
        byte[] ink = new byte[rowBytes * height];
        byte[] shadow = new byte[rowBytes * height];
        // Both planes are consumed before any early return, so the stream stays on the next
        // glyph's record.
        in.readFully(ink);
        in.readFully(shadow);
        if (width == 0 || height == 0) {
            return null;
        }
        int[] argb = new int[width * height];
        boolean blank = true;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Bits run most significant first: x = 10 is byte 1 of its row with mask 0x80 >> 2
                // = 0x20.
                int index = y * rowBytes + (x >> 3);
                int mask = 0x80 >> (x & 7);
                if ((ink[index] & mask) != 0) {
                    argb[y * width + x] = 0xffffffff;
                    blank = false;
                } else if ((shadow[index] & mask) != 0) {
                    argb[y * width + x] = 0xff000000;
                    blank = false;
                }
            }
        }
        if (blank) {
            return null;
        }
        // Alpha is processed, so pixels left at 0 stay transparent.
        return Image.createRGBImage(argb, width, height, true);
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawChars(g, s.toCharArray(), x, y, anchor);
    }

    public void drawChars(Graphics g, char[] chars, int x, int y, int anchor) {
        int count = chars.length;
        int[] glyphs = new int[count];
        // The width is the advances plus one pixel between glyphs: widths 5 and 6 give 12.
        int width = 0;
        for (int i = 0; i < count; i++) {
            glyphs[i] = glyphFor(chars[i]);
            if (i > 0) {
                width++;
            }
            width += advance(glyphs[i]);
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= lineHeight;
        }
        for (int i = 0; i < count; i++) {
            int glyph = glyphs[i];
            // Unknown and blank glyphs draw nothing but still advance, which keeps the width
            // computed above.
            if (glyph >= 0 && glyphImages[glyph] != null) {
                g.drawImage(glyphImages[glyph], x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += advance(glyph) + 1;
        }
    }

    /** The glyph drawn for a character: its own, else '?', else -1 (a blank as wide as ' '). */
    private int glyphFor(char c) {
        int glyph = indexOf(Character.toUpperCase(c));
        if (glyph < 0) {
            glyph = indexOf('?');
        }
        return glyph;
    }

    private int advance(int glyph) {
        if (glyph >= 0) {
            return glyphWidths[glyph];
        }
        int space = indexOf(' ');
        // With no space glyph, a blank is a third of the line height, for example 4 for a height
        // of 12.
        return space >= 0 ? glyphWidths[space] : lineHeight / 3;
    }

    private int indexOf(char c) {
        for (int i = 0; i < glyphChars.length; i++) {
            if (glyphChars[i] == c) {
                return i;
            }
        }
        return -1;
    }
}
