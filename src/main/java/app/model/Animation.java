package app.model;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frames cut from one sprite sheet. Data: u16 frame time in ms, u16 frame count, per frame the
 * shorts x, y, width, height, anchor x, anchor y in the sheet, then the sheet's PNG bytes.
 */
public final class Animation {
    private Image sheet;
    private short[][] frames;
    private int frameTime;
    private boolean mirrored;
    private int tick;

    public Animation(byte[] data) {
        this(data, null, false, -1);
    }

    /**
     * A null sheet takes the one in the data; a frame time of -1 takes the data's.
     */
    public Animation(byte[] data, Image image, boolean mirror, int time) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            frameTime = in.readUnsignedShort();
            frames = new short[in.readUnsignedShort()][6];
            for (int i = 0; i < frames.length; i++) {
                for (int j = 0; j < 6; j++) {
                    frames[i][j] = in.readShort();
                }
            }
            // Header is two u16 (4 bytes) and each frame is six shorts (12 bytes), so the PNG
            // starts after them. With 3 frames it starts at byte 40.
            int offset = 4 + frames.length * 12;
            sheet = image != null ? image : Image.createImage(data, offset, data.length - offset);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (time != -1) {
            frameTime = time;
        }
        mirrored = mirror;
    }

    public final void step(int ticks) {
        // Sets rather than adds: the tick is a frame offset added in draw().
        tick = ticks;
    }

    /**
     * Draws the frame that the time reaches from the first one; once holds the last frame.
     */
    public final void draw(Graphics g, int first, long time, int x, int y, byte mirror, boolean once) {
        // Example: first 0, tick 0, time 250, frameTime 100 gives frame 2. With 2 frames that
        // wraps to 0, or holds at 1 when once is set.
        int frame = first + tick + (int) (time / frameTime);
        frame = once && frame >= frames.length ? frames.length - 1 : frame % frames.length;
        drawFrame(g, frame, x, y, mirror);
    }

    public final void drawFrame(Graphics g, int frame, int x, int y, byte mirror) {
        short[] f = frames[frame];
        // Flips when exactly one of the call's mirror and the animation's own mirror is set.
        boolean flip = (mirror != 0) != mirrored;
        // Mirrored, the anchor is measured from the other edge. Width 20 and anchor 5 give 15.
        int ax = flip ? f[2] - f[4] : f[4];
        g.drawRegion(sheet, f[0], f[1], f[2], f[3], flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x - ax, y - f[5], Graphics.TOP | Graphics.LEFT);
    }
}
