package app.sync;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames and timed animations read from the .aej/.ajo data. Each frame is one plain single-colour
 * shape (filled rectangle, filled oval, rectangle outline, or a filled triangle pointing up or down)
 * in a box placed relative to the drawing point; an animation is a list of (frame, duration in ms)
 * steps.
 */
public final class Sprite {
    private static final int SHAPE_RECT = 0;
    private static final int SHAPE_OVAL = 1;
    private static final int SHAPE_OUTLINE = 2;
    private static final int SHAPE_TRIANGLE_UP = 3;
    private static final int SHAPE_TRIANGLE_DOWN = 4;

    private byte[] frameShape = new byte[0];
    private int[] frameColor = new int[0];
    private short[] frameX = new short[0];
    private short[] frameY = new short[0];
    private short[] frameWidth = new short[0];
    private short[] frameHeight = new short[0];
    private short[][] stepFrame = new short[0][];
    private short[][] stepTime = new short[0][];
    private int[] animLength = new int[0];

    /**
     * The image, b and n are not used; this builds the same sprite as the data-only constructor.
     */
    public Sprite(byte[] data, Image image, boolean b, int n) {
        this(data);
    }

    /**
     * With null or truncated data, every array stays empty. Every draw then does nothing,
     * drawAnimation gives -1 and frameAt gives 0.
     */
    public Sprite(byte[] data) {
        if (data == null) {
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            // The layout is a short frame count, then per frame a shape byte, an int colour and x,
            // y, width and height shorts. Next come a short animation count, then per animation a
            // short step count followed by (frame, ms) short pairs.
            int frames = in.readShort();
            byte[] shape = new byte[frames];
            int[] color = new int[frames];
            short[] x = new short[frames];
            short[] y = new short[frames];
            short[] width = new short[frames];
            short[] height = new short[frames];
            for (int i = 0; i < frames; i++) {
                shape[i] = in.readByte();
                // The top byte is dropped, leaving 0xRRGGBB for setColor.
                color[i] = in.readInt() & 0xffffff;
                x[i] = in.readShort();
                y[i] = in.readShort();
                width[i] = in.readShort();
                height[i] = in.readShort();
            }
            int anims = in.readShort();
            short[][] frame = new short[anims][];
            short[][] time = new short[anims][];
            int[] length = new int[anims];
            for (int i = 0; i < anims; i++) {
                int steps = in.readShort();
                frame[i] = new short[steps];
                time[i] = new short[steps];
                for (int j = 0; j < steps; j++) {
                    frame[i][j] = in.readShort();
                    time[i][j] = in.readShort();
                    // animLength is the sum of the step times. For example, steps of 100, 100 and
                    // 200 ms total 400.
                    length[i] += time[i][j];
                }
            }
            // The fields are replaced only after the whole read succeeds, so a read error keeps
            // the empty arrays.
            frameShape = shape;
            frameColor = color;
            frameX = x;
            frameY = y;
            frameWidth = width;
            frameHeight = height;
            stepFrame = frame;
            stepTime = time;
            animLength = length;
        } catch (IOException e) {
        }
    }

    /**
     * Draws a frame with its box at (x + offX, y + offY). flip 1 mirrors the frame inside its own box,
     * which keeps the box where it is (the callers place mirrored characters by the same top-left
     * corner); every shape here is symmetric left to right, so it looks the same.
     */
    public void drawFrame(Graphics g, int frame, int x, int y, byte flip) {
        // A frame number out of range draws nothing.
        if (frame < 0 || frame >= frameShape.length) {
            return;
        }
        drawShape(g, frame, x + frameX[frame], y + frameY[frame]);
    }

    public void drawOverlay(Graphics g, int frame, int x, int y, byte flip) {
        drawFrame(g, frame, x, y, flip);
    }

    public void drawFrameAnchored(Graphics g, int frame, int x, int y, byte flip, int anchor) {
        if (frame < 0 || frame >= frameShape.length) {
            return;
        }
        // Unlike drawFrame, this ignores the frame's own x/y offset and places the box by the
        // anchor alone.
        int width = frameWidth[frame];
        int height = frameHeight[frame];
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= height;
        }
        drawShape(g, frame, x, y);
    }

    /**
     * Draws the frame shown at that time and gives its step, or -1 once a non-looping animation is
     * past its end (its last step's frame is drawn then).
     */
    public int drawAnimation(Graphics g, int anim, long time, int x, int y, byte flip, boolean loop) {
        if (anim < 0 || anim >= stepFrame.length || stepFrame[anim].length == 0) {
            return -1;
        }
        int step = stepAt(anim, time, loop);
        if (step < 0) {
            drawFrame(g, stepFrame[anim][stepFrame[anim].length - 1], x, y, flip);
            return -1;
        }
        drawFrame(g, stepFrame[anim][step], x, y, flip);
        return step;
    }

    /** The number of the frame shown at that time (the last step's past the end without loop). */
    public int frameAt(int anim, long time, boolean loop) {
        if (anim < 0 || anim >= stepFrame.length || stepFrame[anim].length == 0) {
            return 0;
        }
        int step = stepAt(anim, time, loop);
        if (step < 0) {
            step = stepFrame[anim].length - 1;
        }
        return stepFrame[anim][step];
    }

    /**
     * Negative time shows step 0. A zero total length gives step 0 when looping, else -1. For
     * example, with steps of 100, 100 and 200 ms and loop on, time 950 wraps to 150 and gives step
     * 1.
     */
    private int stepAt(int anim, long time, boolean loop) {
        short[] times = stepTime[anim];
        long length = animLength[anim];
        if (time < 0) {
            return 0;
        }
        if (length <= 0) {
            return loop ? 0 : -1;
        }
        if (loop) {
            time %= length;
        } else if (time >= length) {
            return -1;
        }
        long end = 0;
        for (int i = 0; i < times.length; i++) {
            end += times[i];
            if (time < end) {
                return i;
            }
        }
        // This is reached only when some step time is negative; otherwise the loop returns first
        // for any time below the length.
        return times.length - 1;
    }

    private void drawShape(Graphics g, int frame, int x, int y) {
        int width = frameWidth[frame];
        int height = frameHeight[frame];
        // A zero or negative size draws nothing, and the colour is left unchanged.
        if (width <= 0 || height <= 0) {
            return;
        }
        g.setColor(frameColor[frame]);
        switch (frameShape[frame]) {
            case SHAPE_RECT:
                g.fillRect(x, y, width, height);
                break;
            case SHAPE_OVAL:
                g.fillArc(x, y, width, height, 0, 360);
                break;
            case SHAPE_OUTLINE:
                // drawRect covers width+1 by height+1 pixels, so the -1 keeps the outline inside
                // the box.
                g.drawRect(x, y, width - 1, height - 1);
                break;
            case SHAPE_TRIANGLE_UP:
                g.fillTriangle(x + width / 2, y, x, y + height, x + width, y + height);
                break;
            case SHAPE_TRIANGLE_DOWN:
                g.fillTriangle(x, y, x + width, y, x + width / 2, y + height);
                break;
            // An unknown shape code draws nothing, though the colour has already been set.
            default:
                break;
        }
    }
}
