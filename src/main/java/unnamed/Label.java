package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Text from the string table, drawn with the bitmap font inside its bounds.
// Anchor bits: 2 = wrap, 4 = centre horizontally, 8 = wrap and centre vertically.
public final class Label extends Building {
	public int textId = -1, color, anchor;
	private int font;

	public Label() {
		super(-1);
	}

	public final void setFont(int font) {
		this.font = font;
	}

	public final void paint(Graphics g) {
		BitmapFont bitmapFont = BitmapFont.getInstance(-1);
		Vector lines = new Vector();
		// 10 covers bits 2 and 8; either one wraps to width.
		if ((anchor & 10) != 0)
			lines = bitmapFont.wrapText(font, GameScreen.getString(textId), width);
		else
			lines.addElement(GameScreen.getString(textId));
		// Line height is 5/4 of the ascent: 16 gives 20.
		int lineHeight = bitmapFont.getAscent(font) * 5 / 4;
		int baseline = y + bitmapFont.getAscent(font);
		if ((anchor & 8) != 0)
			baseline += (height - lines.size() * lineHeight) / 2;
		for (int i = 0; i < lines.size(); i++)
			bitmapFont.drawText(g, font, (String) lines.elementAt(i), (anchor & 4) != 0 ? x + width / 2 : x,
					baseline + i * lineHeight, (anchor & 4) != 0 ? 0 : 1);
	}
}
