/*
 * Renders text from bitmap fonts. Each font index has a glyph sheet image, its characters, and
 * per-glyph source rectangles that load reads from a byte blob. The first getInstance call creates
 * the single shared instance, and its argument fixes how many font slots exist; later arguments
 * have no effect. drawText and measureWidth look up each character with a binary search, so the
 * characters must be in ascending order, and advance by glyph width plus spacing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private static BitmapFont instance = null;
    private Image[] images = null;
    private char[][] glyphChars = null;
    private short[][][] glyphMetrics = null;
    private byte[] spacing = null;
    private byte[] ascent = null;

    public static BitmapFont getInstance(int fonts) {
        if (instance == null) {
            instance = new BitmapFont(fonts);
            return instance;
        } else {
            return instance;
        }
    }

    private BitmapFont(int fonts) {
        this.images = new Image[fonts];
        this.glyphChars = new char[fonts][];
        this.glyphMetrics = new short[fonts][][];
        this.spacing = new byte[fonts];
        this.ascent = new byte[fonts];
    }

    public final int getAscent(int index) {
        return this.ascent[index];
    }
    /**
     * Returns the same stored ascent as getAscent.
     */
    public final int getHeight(int index) { return this.ascent[index]; }

    /**
     * Replaces any font already at index and ignores out-of-range indexes. The data is a 2-byte
     * length, that many UTF-8 bytes listing the characters, then two shorts and three bytes per
     * glyph. A read error stops loading silently and keeps whatever was read.
     */
    public final void load(int index, Image image, byte[] data, byte unused, byte ascent) {
        if (index <= -1 || index >= this.images.length) {
            return;
        }

        if (this.images[index] != null) {
            this.images[index] = null;
            this.glyphChars[index] = null;
            this.glyphMetrics[index] = null;
        }

        this.images[index] = image;
        this.spacing[index] = 1;
        this.ascent[index] = ascent;

        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

        try {
            short length = stream.readShort();
            byte[] bytes = new byte[length];
            stream.readFully(bytes);
            String glyphString = new String(bytes, "UTF-8");
            // The count comes from decoded chars, so a multi-byte UTF-8 character still takes a
            // single glyph.
            short glyphCount = (short) glyphString.length();
            this.glyphChars[index] = new char[glyphCount];
            this.glyphMetrics[index] = new short[glyphCount][5];

            for (int i = 0; i < glyphString.length(); ++i) {
                this.glyphChars[index][i] = glyphString.charAt(i);
            }

            // Per glyph: x, y, width, height, baseline offset.
            for (int i = 0; i < glyphCount; ++i) {
                this.glyphMetrics[index][i][0] = stream.readShort();
                this.glyphMetrics[index][i][1] = stream.readShort();
                this.glyphMetrics[index][i][2] = stream.readByte();
                this.glyphMetrics[index][i][3] = stream.readByte();
                this.glyphMetrics[index][i][4] = stream.readByte();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Draws nothing for null or empty text or a font not loaded. align 0 centres on x, 2
     * right-aligns and any other value starts at x. Each glyph's top is y minus its height plus
     * its baseline offset, and spaces are skipped but still advance.
     */
    public final void drawText(Graphics g, int index, String text, int x, int y, int align) {
        if (text == null || text.length() == 0 || this.images[index] == null || this.glyphMetrics[index] == null || this.glyphChars[index] == null) {
            return;
        }

        int[] widths = textToWidthArray(text, index, this);
        int xPos;
        int i;
        if (align == 0) {
            // Example: a total width of 40 centred at x 100 starts drawing at 80.
            xPos = widths[0] >> 1;
            x -= xPos;
        }

        if (align == 2) {
            xPos = widths[0];
            x -= xPos;
        }

        for (i = 1; i < widths.length; ++i) {
            if (this.glyphChars[index][widths[i]] != ' ') {
                g.drawRegion(this.images[index], this.glyphMetrics[index][widths[i]][0], this.glyphMetrics[index][widths[i]][1], this.glyphMetrics[index][widths[i]][2], this.glyphMetrics[index][widths[i]][3], 0, x, y - this.glyphMetrics[index][widths[i]][3] + this.glyphMetrics[index][widths[i]][4], 0);
            }

            xPos = widths[i];
            x += this.glyphMetrics[index][xPos][2] + this.spacing[index];
        }

    }

    // Element 0 holds the total width; the rest hold the glyph index of each character.
    private static int[] textToWidthArray(String text, int index, BitmapFont font) {
        int length = text.length();
        if (length == 0) {
            return null;
        } else {
            int[] widths = new int[length + 1];
            int cumWidth = 0;

            for (int i = 0; i < length; ++i) {
                widths[i + 1] = font.findGlyph(index, text.charAt(i));
                // Spacing is added after every character, including the last; glyph widths 5 and 7
                // with spacing 1 total 14.
                cumWidth = cumWidth + font.glyphMetrics[index][widths[i + 1]][2] + (i < length ? font.spacing[index] : 0);
            }

            widths[0] = cumWidth;
            return widths;
        }
    }

    // Binary search over the sorted glyph characters; falls back to glyph 0.
    private int findGlyph(int font, char ch) {
        int low = 0;
        int high = this.glyphChars[font].length - 1;
        int mid = high >> 1;
        // The last and first characters are checked first because the halving loop never sets mid
        // to high. Any character not found maps to glyph 0.
        if (this.glyphChars[font][high] == ch) {
            mid = high;
        } else if (this.glyphChars[font][0] != ch) {
            while (true) {
                if (high - low <= 1) {
                    if (this.glyphChars[font][mid] != ch) {
                        mid = 0;
                    }
                    break;
                }

                if (this.glyphChars[font][mid] > ch) {
                    high = mid;
                } else {
                    if (this.glyphChars[font][mid] >= ch) {
                        break;
                    }

                    low = mid;
                }

                mid = low + high >> 1;
            }
        } else {
            mid = 0;
        }

        return mid;
    }

    /**
     * Gives the same total as textToWidthArray, spacing after the last character included.
     */
    public final int measureWidth(String text, int font) {
        int width = 0;
        int i = -1;

        while (++i < text.length()) {
            char ch = text.charAt(i);
            int glyphIdx = this.findGlyph(font, ch);
            width += this.glyphMetrics[font][glyphIdx][2] + this.spacing[font];
        }

        return width;
    }

    /**
     * Walks the text tracking the last break, just after a space, comma, period or newline. When
     * the next glyph would overflow, it cuts at that break, or mid-word if the line has none.
     * Carriage returns are skipped, and each line has newlines turned to spaces and is trimmed. At
     * least one line is always returned, an empty string for empty text.
     */
    public final Vector wrapText(int font, String text, int maxWidth) {
        int length = text.length();
        int lineWidth = 0;
        int lineStart = 0;
        int breakPos = 0;
        int pos = breakPos;
        Vector lines = new Vector();
        String line = null;

        while (breakPos != length && pos < length) {
            char ch;
            if ((ch = text.charAt(pos)) != '\r') {
                int glyph = findGlyph(font, ch);
                int advance = glyphMetrics[font][glyph][2] + spacing[font];

                if (lineWidth + advance <= maxWidth) {
                    if (ch == ' ' || ch == ',' || ch == '.') {
                        breakPos = pos + 1;
                    }

                    lineWidth += advance;
                    if (ch == '\n') {
                        // Adding maxWidth makes the next glyph overflow, so the line ends at this
                        // newline.
                        lineWidth += maxWidth;
                        breakPos = pos + 1;
                    }

                    ++pos;
                } else if (lineStart != breakPos) {
                    line = text.substring(lineStart, breakPos);
                    lines.addElement(line.replace('\n', ' ').trim());
                    lineStart = breakPos;
                    pos = breakPos;
                    lineWidth = 0;
                } else {
                    // A glyph wider than maxWidth at the start of a line is taken alone, so pos
                    // always advances.
                    if (pos == lineStart) {
                        ++pos;
                    }
                    line = text.substring(lineStart, pos);
                    lines.addElement(line.replace('\n', ' ').trim());
                    lineStart = pos;
                    breakPos = pos;
                    lineWidth = 0;
                }
            } else {
                ++pos;
            }
        }

        if (pos > breakPos) {
            breakPos = pos;
        }

        if (lineStart != breakPos) {
            line = text.substring(lineStart, breakPos);
            lines.addElement(line.replace('\n', ' ').trim());
        } else {
            line = text.substring(lineStart, pos);
            lines.addElement(line.replace('\n', ' ').trim());
        }
        return lines;
    }
}
