package app.sync;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text box over the menu background, shown through the canvas while gameState is 2. Kind 4 (About, Help)
 * stays open until the canvas closes it; other kinds wait on the game thread for the answer: 1 = yes/OK
 * (left soft key, fire, 5), 2 = no (right soft key, only with yes/no buttons).
 */
public final class Dialog {
    private static final int TOP = 46;
    private static final int BOTTOM = 196;
    private static final int MAX_CHARS = 22;
    private final String[] lines;
    private final String title;
    private final BitmapFont font;
    private final int buttons;
    private int scroll = 0;
    private int answer = 0;

    private Dialog(char[] text, char[] title, BitmapFont font, int buttons) {
        this.lines = wrap(new String(text));
        this.title = title == null ? null : new String(title);
        this.font = font;
        this.buttons = buttons;
    }

    public static int show(char[] text, char[] title, BitmapFont font, int unused, int buttons, BowlingCanvas canvas,
            int kind) {
        Dialog dialog = new Dialog(text, title, font, buttons);
        canvas.dialog = dialog;
        if (kind == 4) {
            BowlingCanvas.gameState = 2;
            BowlingCanvas.softKeyMask = 4;
            return 0;
        }
        int previousState = BowlingCanvas.gameState;
        byte previousKeys = BowlingCanvas.softKeyMask;
        BowlingCanvas.gameState = 2;
        BowlingCanvas.softKeyMask = (byte) (buttons == 1 ? 3 : 2);
        while (dialog.answer == 0) {
            canvas.repaint();
            canvas.serviceRepaints();
            char key = BowlingCanvas.keyInput.takeChar();
            if (BowlingCanvas.keyInput.state == 0) {
                dialog.onKey(key);
            }
            BowlingCanvas.keyInput.state = -100;
            pause();
        }
        BowlingCanvas.gameState = previousState;
        BowlingCanvas.softKeyMask = previousKeys;
        return dialog.answer;
    }

    public static void showProgress(char[] text, BitmapFont font, Thread worker, BowlingCanvas canvas) {
        canvas.dialog = new Dialog(text, null, font, -1);
        int previousState = BowlingCanvas.gameState;
        byte previousKeys = BowlingCanvas.softKeyMask;
        BowlingCanvas.gameState = 2;
        BowlingCanvas.softKeyMask = 0;
        while (worker.isAlive()) {
            canvas.repaint();
            canvas.serviceRepaints();
            pause();
        }
        BowlingCanvas.keyInput.clear();
        BowlingCanvas.gameState = previousState;
        BowlingCanvas.softKeyMask = previousKeys;
    }

    public void paint(Graphics graphics) {
        graphics.setClip(0, 0, 176, 220);
        BowlingCanvas.fillBands(graphics, TOP, BOTTOM);
        BowlingCanvas.drawFrameLines(graphics, TOP, BOTTOM);
        int y = TOP + 6;
        if (title != null) {
            graphics.setColor(7669273);
            graphics.fillRect(0, TOP, 176, 16);
            font.drawString(graphics, title, 88, TOP + 2, 17);
            y = TOP + 22;
        }
        for (int i = scroll; i < lines.length && y + font.lineHeight <= BOTTOM; i++) {
            font.drawString(graphics, lines[i], 88, y, 17);
            y += font.lineHeight + font.spacing;
        }
        BowlingCanvas.drawSoftKeys(graphics);
    }

    public void onKey(char key) {
        switch (key) {
            case '\0':
            case '\u0002':
            case '5':
                answer = 1;
                break;
            case '\u0001':
                if (buttons == 1) {
                    answer = 2;
                }
                break;
            case '\u0005':
            case '2':
                if (scroll > 0) {
                    scroll--;
                }
                break;
            case '\u0006':
            case '8':
                if (scroll < lines.length - 1) {
                    scroll++;
                }
                break;
            default:
                break;
        }
    }

    private static String[] wrap(String text) {
        Vector rows = new Vector();
        Tokenizer tokenizer = new Tokenizer(text, '\n');
        for (int i = 0; i < tokenizer.count; i++) {
            String line = tokenizer.next().trim();
            while (line.length() > MAX_CHARS) {
                int cut = line.lastIndexOf(' ', MAX_CHARS);
                if (cut <= 0) {
                    cut = MAX_CHARS;
                }
                rows.addElement(line.substring(0, cut));
                line = line.substring(cut).trim();
            }
            rows.addElement(line);
        }
        String[] result = new String[rows.size()];
        rows.copyInto(result);
        return result;
    }

    private static void pause() {
        try {
            Thread.sleep(40L);
        } catch (InterruptedException e) {}
    }
}
