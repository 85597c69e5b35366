/*
 * Draws and drives one skinned menu control: a fixed-width button (kind 0), a stretched three-part
 * bar (kind 1), or an option selector with left and right arrows (kinds 2 and 3). setSkin must run
 * before paint, because it sets the frame height and the image rows that paint reads. Key and
 * pointer handlers update the pressed flag, the drag start and the selected option. paint then
 * turns those into an image row and draws the caps, the middle tiles, the text and the arrows. The
 * hit tests in the pointer handlers accept a 3 pixel margin around the hit box.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuItem extends Building {

	/**
	 * Holds a group number in the top 8 bits and an image id in the low 24 bits, which paint
	 * splits apart for ImageRegistry.indexOf. The value -1 finds no image.
	 */
	private int imageRef;

	protected int frames, frameWidth;

	private byte[] frameIndexes;

	protected String text;

	protected int textKey;

	/**
	 * frameStep is the number of image rows between the left cap, middle and right cap strips.
	 * frameIndex selects the entry of frameIndexes used for the current state.
	 */
	private byte frameStep = -1, frameIndex = 0;

	/**
	 * When highlight is true, paint keeps the frameIndex given to setFrame instead of deriving it
	 * from enabled, active and pressed.
	 */
	boolean highlight = false, invisible;

	protected byte kind = 0;

	protected boolean pressed;

	/**
	 * Created only for kinds 2 and 3, so the option methods expect one of those kinds.
	 */
	private Vector items;

	protected int selected;

	private int arrowWidth;

	private int fontId;

	/**
	 * Remembers the x of the first accepted press. A value of -1 means no press has been recorded.
	 */
	private int dragStartX = -1;

	public MenuItem(int id, int textKey, byte kind, int fontId) {
		super(id);
		this.text = GameScreen.getString(textKey);
		this.textKey = textKey;
		this.pressed = false;
		this.kind = kind;
		this.fontId = fontId;
		this.highlight = false;
		this.imageRef = -1;
		if (this.kind == 2 || this.kind == 3)
			this.items = new Vector();
	}

	/**
	 * Copies the skin and geometry of another item, and sets the hit box from the copy's visible
	 * bounds rather than its hit bounds. Options and the selection start empty.
	 */
	public MenuItem(MenuItem copy, int id, int textKey, byte kind) {
		super(id);
		this.imageRef = copy.imageRef;
		this.kind = kind;
		this.text = copy.text;
		this.textKey = textKey;
		this.frameIndexes = copy.frameIndexes;
		this.frames = copy.frames;
		this.frameWidth = copy.frameWidth;
		this.frameStep = copy.frameStep;
		this.x = copy.x;
		this.y = copy.y;
		this.hitX = copy.x;
		this.hitY = copy.y;
		this.width = copy.width;
		this.height = copy.height;
		this.hitWidth = copy.width;
		this.hitHeight = copy.height;
		this.inputListener = copy.inputListener;
		this.fontId = copy.fontId;
		this.highlight = false;
		if (this.kind == 2 || this.kind == 3)
			this.items = new Vector();
	}

	public final void addOption(String item) {
		if (this.kind == 2 || this.kind == 3)
			this.items.addElement(item);
	}

	public final void clearOptions() {
		if (this.items.size() > 0)
			this.items.removeAllElements();
	}

	public final void setSelected(int index) {
		if (index > -1 && index < items.size())
			this.selected = index;
	}

	/**
	 * The frame height is the image height divided by step, and also by 3 for kinds 1 to 3, which
	 * stack cap, middle and cap strips. For example, 240 / (4 * 3) = 20 pixels for kind 1 with
	 * step 4.
	 */
	public final void setSkin(int imageRef, byte[] indexes, byte step,
			int frameWidth, int height) {
		this.imageRef = imageRef;
		this.frameIndexes = indexes;
		this.frameStep = step;
		this.height = this.frames = height
				/ (step * ((this.kind == 1 || this.kind == 2 || this.kind == 3) ? 3
						: 1));
		this.hitHeight = this.height;
		this.frameWidth = frameWidth;

		// for button type items, we'll define the width
		if (this.kind == 0) {
			this.width = frameWidth;
			this.hitWidth = this.width;
		}
	}

	public final void setFrame(int frame) {
		if (this.highlight)
			this.frameIndex = (byte) frame;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void setTextKey(int textKey) {
		this.textKey = textKey;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		this.hitX = x;
		this.hitY = y;
	}

	/**
	 * For kinds 2 and 3, key 2 moves the selection down and key 3 moves it up, clamped at the list
	 * ends, and both consume the key. Any other key only marks the item pressed.
	 */
	public final boolean onKeyPressed(final int key) {
		if (this.kind == 2 || this.kind == 3) {
			if (key == 2) {
				if (this.selected > 0)
					this.selected--;
				return true;
			} else if (key == 3) {
				if (this.selected < this.items.size() - 1)
					this.selected++;
				return true;
			}
		}
		this.pressed = true;
		return false;
	}

	public final boolean onKeyReleased(final int key) {
		this.pressed = false;
		return false;
	}

	/**
	 * Accepts points within half the hit size plus 3 of the center. With hitX 100 and hitWidth 60,
	 * x from 98 to 162 passes.
	 */
	public final boolean onPointerPressed(final int x, final int y) {
		if (this.enabled
				&& !this.hidden
				&& Math.abs(this.hitX + this.hitWidth / 2 - x) < this.hitWidth
						/ 2 + 3
				&& Math.abs(this.hitY + this.hitHeight / 2 - y) < this.hitHeight
						/ 2 + 3) {
			if (this.dragStartX == -1)
				this.dragStartX = x;
			this.pressed = true;
			return true;
		}
		return false;
	}

	public final boolean onPointerReleased(final int x, final int y) {
		if (this.kind == 2 || this.kind == 3) {
			// A release more than 3 pixels right of the press sends key 2, more than 3 pixels left
			// sends key 3, and a tap inside the hit box returns true.
			if (this.dragStartX > -1)
				if (x - this.dragStartX > 3)
					onKeyPressed(2);
				else if (x - this.dragStartX < -3)
					onKeyPressed(3);
				else if (this.pressed
						&& this.enabled
						&& !this.hidden
						&& Math.abs(this.hitX + this.hitWidth / 2 - x) < this.hitWidth
								/ 2 + 3
						&& Math.abs(this.hitY + this.hitHeight / 2 - y) < this.hitHeight
								/ 2 + 3) {
					this.pressed = false;
					this.dragStartX = -1;
					return true;
				}

			// check left arrow click - origin is hitX-arrow at the center
			if (Math.abs(this.hitX - this.hitHeight * 3 / 4 - x) < this.hitHeight
					/ 2 + 3
					&& Math.abs(this.hitY + this.hitHeight / 2 - y) < this.hitHeight
							/ 2 + 3)
				onKeyPressed(2);

			// check right arrow click
			if (Math
					.abs(this.hitX + this.hitWidth + this.hitHeight * 3 / 4 - x) < this.hitHeight
					/ 2 + 3
					&& Math.abs(this.hitY + this.hitHeight / 2 - y) < this.hitHeight
							/ 2 + 3)
				onKeyPressed(3);

			this.pressed = false;
			this.dragStartX = -1;
		} else if (this.pressed && this.enabled && !this.hidden
				&& Math.abs(this.hitX + this.hitWidth / 2 - x) < this.hitWidth
						/ 2 + 3
				&& Math.abs(this.hitY + this.hitHeight / 2 - y) < this.hitHeight
						/ 2 + 3) {
			this.pressed = false;
			return true;
		}
		this.pressed = false;
		return false;
	}

	public final boolean onPointerDragged(final int x, final int y) {
		if (this.enabled
				&& !this.hidden
				&& Math.abs(this.hitX + this.hitWidth / 2 - x) < this.hitWidth
						/ 2 + 20
				&& Math.abs(this.hitY + this.hitHeight / 2 - y) < this.hitHeight
						/ 2 + 20)
			;
		return false;
	}

	public final void paint(Graphics g) {
		if (this.hidden)
			return;
		int y = this.y;
		Image button;
		// Enabled and inactive uses state 0, active uses 1, active and pressed uses 2, and
		// disabled uses 3.
		if (!this.highlight)
			this.frameIndex = (byte) (this.enabled ? (this.active ? (this.pressed ? 2
					: 1)
					: 0)
					: 3);
		// draw a button
		int idx = ImageRegistry.indexOf(imageRef >> 24, imageRef & 0x00ffffff);
		button = idx == -1 ? null : (Image) ImageRegistry.resources
				.elementAt(idx);
		if (button != null) {
			g.drawRegion(button, 0, height * this.frameIndexes[this.frameIndex],
					this.frameWidth, this.height, Sprite.TRANS_NONE, this.x, y,
					0);
			if (this.kind == 1 || this.kind == 2 || this.kind == 3) {
				// With width 200 and frameWidth 30, (200 - 60) / 30 + 1 = 5 tiles cover 150
				// pixels. The clip trims them to the 140 pixel gap between the caps.
				int middleCount = (width - 2 * this.frameWidth)
						/ this.frameWidth + 1;
				g.setClip(this.x + this.frameWidth, y, width - 2
						* this.frameWidth, this.height);
				int k;
				for (k = -1; ++k < middleCount;)
					g
							.drawRegion(button, 0, this.height
									* (this.frameStep + this.frameIndexes[this.frameIndex]),
									this.frameWidth, this.height,
									Sprite.TRANS_NONE, this.x + this.frameWidth
											* (k + 1), y, 0);
				// Restores a full 800 by 480 clip so that the right cap and the later drawing are
				// not cut off.
				g.setClip(0, 0, 800, 480);
				g.drawRegion(button, 0, this.height
						* ((this.frameStep << 1) + this.frameIndexes[this.frameIndex]),
						this.frameWidth, this.height, Sprite.TRANS_NONE, this.x
								+ width - this.frameWidth, y, 0);
			}
		}
		if (this.kind == 2)
		{
			// Kind 2 shows the selected option itself. Kind 3 keeps its own text or text key.
			this.text = (String) this.items.elementAt(this.selected);

		}
		// A textKey other than -1 takes precedence over the stored text. The baseline centers the
		// ascent in the frame: with height 40 and ascent 20 it lies at y + 30.
		if (this.text != null)
			BitmapFont.getInstance(0).drawText(g,
							this.fontId,
							this.textKey == -1 ? this.text
									: GameScreen.getString(this.textKey),
							this.x + this.width / 2,
							y
									+ BitmapFont.getInstance(0).getAscent(
													this.fontId)
									+ (this.height - BitmapFont.getInstance(0)
											.getAscent(this.fontId)) / 2,
							0);

		if (this.kind == 2 || this.kind == 3) {
			Image arrows = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(1,
					1 << 16));
			Image arrows2 = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(1,
					3 << 16));
			arrows.getHeight();
			this.arrowWidth = arrows.getWidth();

			// draw the left arrow
			if (this.selected > 0)
				g.drawImage(arrows, this.x - this.arrowWidth / 3, y
						+ (this.height) / 2, Graphics.RIGHT | Graphics.VCENTER);

			// draw the right arrow
			if (this.selected < this.items.size() - 1)
				g.drawImage(arrows2, this.x + width + this.arrowWidth / 3, y
						+ (this.height) / 2, Graphics.LEFT | Graphics.VCENTER);
		}
	}

	public final void start() {
	}

	public final void stop() {
	}
}
