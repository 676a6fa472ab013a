/*
 * Draws text in a device font, with the spacing, line metrics and colour read from a short text
 * record. load parses that record. width adds up glyph advances. drawString uses width to place
 * one line by its anchor, and drawText uses wrapText and drawLines to break text into lines and
 * align them in a box. Every draw ends in drawRun, which sets the colour and font and draws one
 * glyph at a time.
 */
package app.model;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A game font: metrics and colour from a .nfont file ("lineHeight lineGap spacing size colour"),
 * glyphs drawn with the device font. Anchors are those of Graphics.
 */
public final class BitmapFont {
    public int lineHeight;
    public int lineGap;
    public int spacing;
    private int color;
    private Font font;

    public static BitmapFont load(byte[] data) {
        // The fields must be separated by spaces and come in this order; the colour field is hex,
        // so "FF0000" gives 0xFF0000, and a field that is not a number throws
        // NumberFormatException out of load.
        String[] fields = StringSplitter.split(new String(data).trim(), ' ');
        BitmapFont f = new BitmapFont();
        f.lineHeight = Integer.parseInt(fields[0]);
        f.lineGap = Integer.parseInt(fields[1]);
        f.spacing = Integer.parseInt(fields[2]);
        f.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Integer.parseInt(fields[3]));
        f.color = Integer.parseInt(fields[4], 16);
        return f;
    }

    private int width(char[] text, int start, int end) {
        int w = 0;
        for (int i = start; i < end; i++) {
            w += font.charWidth(text[i]) + spacing;
        }
        // Spacing goes only between glyphs, so the last glyph's spacing is taken back off: three
        // glyphs 6 wide with spacing 1 give 21 - 1 = 20, and an empty range gives 0.
        return w > 0 ? w - spacing : 0;
    }

    public final void drawString(Graphics g, char[] text, int x, int y, int anchor) {
        int w = width(text, 0, text.length);
        // Without HCENTER or RIGHT, x is the left edge; without VCENTER or BOTTOM, y is the top,
        // and vertical placement uses lineHeight rather than the font's own height.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= lineHeight;
        }
        drawRun(g, text, 0, text.length, x, y);
    }

    public final void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
        drawString(g, text, x, y, anchor);
    }

    // Each glyph is drawn in its own clip, as a bitmap font's are; the caller's clip is restored
    private void drawRun(Graphics g, char[] text, int start, int end, int x, int y) {
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        g.setColor(color);
        g.setFont(font);
        for (int i = start; i < end; i++) {
            // The clip is one glyph wide and one line plus its gap tall, and it replaces the
            // caller's clip while that glyph is drawn.
            g.setClip(x, y, font.charWidth(text[i]), lineHeight + lineGap);
            g.drawChar(text[i], x, y, Graphics.TOP | Graphics.LEFT);
            x += font.charWidth(text[i]) + spacing;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Wraps the text into the box and aligns the lines in it as the anchor says.
     */
    public final void drawText(Graphics g, char[] text, int x, int y, int w, int h, int anchor) {
        short[][] lines = wrapText(text, w);
        // The gap comes only between lines: two lines with lineHeight 12 and gap 2 are 26 tall, so
        // VCENTER in a box 40 high moves y down by (40 - 26) >> 1 = 7.
        int height = lines.length * (lineHeight + lineGap) - lineGap;
        if ((anchor & Graphics.VCENTER) != 0) {
            y += h - height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y += h - height;
        }
        drawLines(g, text, lines, x, y, w, anchor, 0, lines.length);
    }

    public final void draw(Graphics g, char[] text, int x, int y, int w, int h, int anchor) {
        drawText(g, text, x, y, w, h, anchor);
    }

    public final void drawLines(Graphics g, char[] text, short[][] lines, int x, int y, int w, int anchor, int first, int count) {
        // first and count choose a window of the wrapped lines so a caller can scroll, and a
        // window that runs past the end stops at the last line.
        for (int i = first; i < first + count && i < lines.length; i++) {
            int lineX = x;
            int lineWidth = width(text, lines[i][0], lines[i][1]);
            if ((anchor & Graphics.HCENTER) != 0) {
                lineX += w - lineWidth >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                lineX += w - lineWidth;
            }
            drawRun(g, text, lines[i][0], lines[i][1], lineX, y);
            y += lineHeight + lineGap;
        }
    }

    /**
     * Each line is {start, end} in the text; lines break at '\n' and between words.
     */
    public final short[][] wrapText(char[] text, int width) {
        Vector found = new Vector();
        int start = 0;
        // Using <= lets an empty text give one empty line {0, 0}, and lets a text ending in '\n'
        // give an empty last line.
        while (start <= text.length) {
            int end = start;
            int lastSpace = -1;
            while (end < text.length && text[end] != '\n') {
                if (text[end] == ' ') {
                    lastSpace = end;
                }
                // end > start keeps at least one character on every line, even when that character
                // alone is wider than the box.
                if (width(text, start, end + 1) > width && end > start) {
                    break;
                }
                end++;
            }
            int next = end + 1;
            // On overflow the line breaks at the last space after start, and that space is
            // skipped: if "ab cd" overflows at 'd', the line is {0, 2} and the next line starts at
            // 3. With no space the word is cut and the overflowing character starts the next line;
            // at a '\n' or at the end of the text, next steps past it.
            if (end < text.length && text[end] != '\n' && lastSpace > start) {
                end = lastSpace;
                next = end + 1;
            } else if (end < text.length && text[end] != '\n') {
                next = end;
            }
            found.addElement(new short[] {(short) start, (short) end});
            start = next;
        }
        short[][] lines = new short[found.size()][];
        found.copyInto(lines);
        return lines;
    }
}
