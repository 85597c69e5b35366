package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen menu over an 800x480 area with a tiled border. Child 2 is the label item that
 * cycles through CommandHandler.menuCommands, and two invisible touch areas act as arrows.
 */
public final class SettingsScreen extends Container
{

	private BackgroundLayer overlay;

	private int backgroundId, tileImageId;

	private byte tileDivisor;

	private int tileWidth, tileHeight;

	protected long lastTime = -1;

	private int selectedIndex = 0, leftArrowOffset, rightArrowOffset, centerY;

	private MenuItem leftArrow = new MenuItem(-1, -1, (byte) 0, 0);

	private MenuItem rightArrow = new MenuItem(-1, -1, (byte) 0, 0);

	/**
	 * This is static, so every instance shares the drag origin. -1 means no press on the label is
	 * pending.
	 */
	private static int pendingDragX = -1;

	public SettingsScreen(InputListener listener)
	{
		super(0, listener);
	}

	/**
	 * Each entry point forwards to a handler, which in turn forwards to the parent whenever one is
	 * set.
	 */
	public final boolean keyPressed(int key) { return onKeyPressed(key); }
	public final boolean fireKey(int key) { return onKeyReleased(key); }
	public final boolean pointerPressed(int x, int y) { return onPointerPressed(x, y); }
	public final boolean pointerReleased(int x, int y) { return onPointerReleased(x, y); }
	public final boolean pointerDragged(int x, int y) { return onPointerDragged(x, y); }

	public final BackgroundLayer getBackdrop()
	{
		return overlay;
	}

	public final void setBackdrop(BackgroundLayer overlay)
	{
		this.overlay = overlay;
	}

	/**
	 * This method sets the vertical center and the touch areas of the arrows
	 */
	public final void setMenuTop(int centerY)
	{
		this.centerY = centerY;
		// The touch areas are 240 px squares at the left and right screen edges, centred on
		// centerY.
		this.leftArrow.setBounds(new int[] { 0, centerY - 120, 240, 240 });
		this.rightArrow.setBounds(new int[] { 800 - 240, centerY - 120, 240,
				240 });
	}

	/**
	 * This method sets the data required for rendering the tiled border.
	 * 
	 * @param imageRef
	 *            The image drawn centered at the bottom of the screen
	 * @param bgImageRef
	 *            The image holding the border tiles
	 * @param bgWidth
	 *            The width of the tile image, which holds 8 tiles side by side
	 * @param height
	 *            The height of a tile
	 */
	public final void setButtonImages(int imageRef, int bgImageRef, int bgWidth,
			int height)
	{
		this.backgroundId = imageRef;
		this.tileImageId = bgImageRef;
		this.tileDivisor = 8;
		// Example: bgWidth 320 gives a tileWidth of 40.
		this.tileWidth = bgWidth / this.tileDivisor;
		this.tileHeight = height;
	}

	/**
	 * This method resets the timer and the active keys when the screen
	 * starts.
	 */
	public final void onEnter()
	{
		this.lastTime = -1;
		this.active = true;
		super.start();
		InputState.clear();
		InputState.setActive(1, true);
	}

	/**
	 * This method advances the arrow animations.
	 * 
	 * @param time
	 *            The animation timer
	 */
	public final void update(final long time)
	{
		if (this.lastTime == -1)
			this.lastTime = time - 1;
		this.lastTime = time;
		// The offsets are fixed point with 10 fractional bits. A kick of 8 << 10 (8 px) shrinks by
		// 200 per update, so it reaches zero after about 41 updates.
		if (this.leftArrowOffset > 0)
			this.leftArrowOffset -= 200;
		else
			this.leftArrowOffset = 0;
		if (this.rightArrowOffset > 0)
			this.rightArrowOffset -= 200;
		else
			this.rightArrowOffset = 0;
	}

	/**
	 * This method is used for notifying an active input listener about input
	 * events.
	 * 
	 * @param key
	 *            The notification code
	 * @return True if the event has intercepted, false otherwise
	 */
	public final boolean onKeyPressed(final int key)
	{
		if (super.parent != null)
			return super.parent.keyPressed(key);

		if (key == 2)
		{
			// Adding length - 1 instead of subtracting 1 keeps the result non-negative. Example:
			// with 5 commands, index 0 becomes 4.
			this.selectedIndex = (this.selectedIndex + (CommandHandler.menuCommands.length - 1))
					% CommandHandler.menuCommands.length;
			((MenuItem) childAt(2))
					.setTextKey(CommandHandler.textKeys[this.selectedIndex]);

			// Pushes the left arrow 8 px outwards; update then eases it back.
			this.leftArrowOffset = 8 << 10;
			this.rightArrowOffset = 0;
			return true;
		}
		else if (key == 3)
		{
			this.selectedIndex = ++this.selectedIndex
					% CommandHandler.menuCommands.length;
			((MenuItem) childAt(2))
					.setTextKey(CommandHandler.textKeys[this.selectedIndex]);
			this.leftArrowOffset = 0;
			this.rightArrowOffset = 8 << 10;
			return true;
		}
		return false;
	}

	/**
	 * This method is used for notifying an active input listener about input
	 * events.
	 * 
	 * @param key
	 *            The notification code
	 * @return True if the event has intercepted, false otherwise
	 */
	public final boolean onKeyReleased(final int key)
	{
		if (super.parent != null)
			return super.parent.fireKey(key);

		boolean retVal = false;

		// Keys 6 and 0 run the selected command.
		if ((key == 6 || key == 0))
		{
			this.inputListener.handleCommand(0, CommandHandler.menuCommands[this.selectedIndex]);
			retVal = true;
		}

		// Key 1 jumps to the last command and runs it.
		if (key == 1)
		{
			this.selectedIndex = CommandHandler.menuCommands.length - 1;
			this.inputListener.handleCommand(0, CommandHandler.menuCommands[this.selectedIndex]);
			((MenuItem) childAt(2))
					.setTextKey(CommandHandler.textKeys[this.selectedIndex]);
			retVal = true;
		}

		return retVal;
	}

	/**
	 * This method is used for notifying an active input listener about
	 * pointer-based input events.
	 * 
	 * @param x
	 *            The X-coordinate
	 * @param y
	 *            The Y-coordinate
	 * @return Always false
	 */
	public final boolean onPointerPressed(final int x, final int y)
	{
		// Only a press on the label starts drag tracking. The method always returns false.
		if (super.parent != null)
			super.parent.pointerPressed(x, y);
		else if (childAt(2).onPointerPressed(x, y))
			pendingDragX = x;
		return false;
	}

	/**
	 * This method is used for notifying an active input listener about
	 * pointer-based input events.
	 * 
	 * @param x
	 *            The X-coordinate
	 * @param y
	 *            The Y-coordinate
	 * @return Always false
	 */
	public final boolean onPointerReleased(final int x, final int y)
	{
		if (super.parent != null)
			super.parent.pointerReleased(x, y);
		else
		{
			boolean dragged = false;
			// A swipe of more than 3 px changes the selection: left moves to the next command,
			// right to the previous. A shorter movement that ends on the label confirms it, just
			// as key 6 would.
			if (pendingDragX > -1)
				if (x - pendingDragX < -3)
				{
					this.onKeyPressed(3);
					dragged = true;
				}
				else if (x - pendingDragX > 3)
				{
					this.onKeyPressed(2);
					dragged = true;
				}
				else if (childAt(2).onPointerPressed(x, y))
					this.onKeyReleased(6);
				else
					;
			else if (childAt(2).onPointerPressed(x, y))
				this.onKeyReleased(6);

			// The arrow areas are tested only when no swipe happened, so a swipe and an arrow hit
			// never both step on one release.
			if (!dragged)
			{
				if (this.leftArrow.onPointerPressed(x, y))
					this.onKeyPressed(2);
				if (this.rightArrow.onPointerPressed(x, y))
					this.onKeyPressed(3);
			}
			// Tracking is always cleared after a release.
			pendingDragX = -1;
		}
		return false;
	}

	public final boolean onPointerDragged(final int x, final int y)
	{
		if (super.parent != null)
			super.parent.pointerDragged(x, y);
		return super.onPointerDragged(x, y);
	}

	/**
	 * This method is responsible for the display
	 * 
	 * @param g
	 *            The graphics context
	 */
	public final void paint(final Graphics g)
	{
		// This base colour shows wherever neither the backdrop nor the border paints.
		g.setColor(0x00ff00ff);
		g.fillRect(this.x, this.y, this.width, this.height);
		if (this.overlay != null)
			this.overlay.paint(g);
		int k, z;
		Image tiles = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(this.tileImageId >> 24,
				this.tileImageId & 0x00ffffff));
		Image bg = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(this.backgroundId >> 24,
				this.backgroundId & 0x00ffffff));
		Image arrows = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(1,
				1 << 16));
		Image arrows2 = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(1,
				3 << 16));
		// The image is centred horizontally and rests on the bottom edge.
		if (bg != null)
			g.drawImage(bg, (800 - bg.getWidth()) >> 1, 480 - bg.getHeight(),
					0);
		// The sheet holds 8 tiles side by side. Each piece clips one tile cell and shifts the
		// whole sheet so the wanted tile lands there: the left side uses tile 0, the right side 1,
		// the top 2 and the bottom 3. Example: a tileHeight of 40 gives 11 side rows from y 40 to
		// 480.
		if (tiles != null)
		{
			// draw the left and right sides
			int middleCount = (480 - this.tileHeight * 2) / this.tileHeight + 1;
			for (k = -1; ++k < middleCount;)
			{
				// left
				g.setClip(0, this.tileHeight * (k + 1), this.tileWidth,
						this.tileHeight);
				g.drawImage(tiles, 0, this.tileHeight * (k + 1), 0);

				// right
				g.setClip(800 - this.tileWidth, this.tileHeight * (k + 1),
						this.tileWidth, this.tileHeight);
				g.drawImage(tiles, 800 - 2 * this.tileWidth,
						this.tileHeight * (k + 1), 0);
			}

			// top and bottom
			int xTiles = (800 - this.tileWidth * 2) / this.tileWidth + 1;
			for (k = -1; ++k < xTiles;)
			{
				// top
				g.setClip(this.tileWidth * (k + 1), 0, this.tileWidth,
						this.tileHeight);
				g.drawImage(tiles, this.tileWidth * (k + 1) - 2 * this.tileWidth,
						0, 0);

				// bottom
				g.setClip(this.tileWidth * (k + 1), 480 - this.tileHeight,
						this.tileWidth, this.tileHeight);
				g.drawImage(tiles, this.tileWidth * (k + 1) - this.tileWidth
						* 3, 480 - this.tileHeight, 0);
			}

			// draw the corners
			for (z = -1; ++z < 2;)
				for (k = -1; ++k < 2;)
				{
					// The corner tile index is 4 + 2z + k: top-left 4, top-right 5, bottom-left 6,
					// bottom-right 7. Corners are drawn last so they cover the ends of the edge
					// runs.
					switch (z)
					{
					case 0:
						// top
						if (k == 0)
						{
							// left
							g.setClip(0, 0, this.tileWidth, this.tileHeight);
							g.drawImage(tiles, -this.tileWidth * (4 + z * 2 + k),
									0, 0);
						}
						else
						{
							// right
							g.setClip(800 - this.tileWidth, 0, this.tileWidth,
									this.tileHeight);
							g.drawImage(tiles, 800
									- this.tileWidth
									- this.tileWidth
									* (4 + z * 2 + k), 0, 0);
						}
						break;

					case 1:
						// bottom
						if (k == 0)
						{
							// left
							g.setClip(0, 480 - this.tileHeight, this.tileWidth,
									this.tileHeight);
							g.drawImage(tiles, -this.tileWidth
									* (4 + z * 2 + k), 480 - this.tileHeight,
									0);
						}
						else
						{
							// right
							g.setClip(800 - this.tileWidth, 480
									- this.tileHeight, this.tileWidth,
									this.tileHeight);
							g.drawImage(tiles, 800
									- this.tileWidth
									- this.tileWidth
									* (4 + z * 2 + k), 480 - this.tileHeight,
									0);
						}
						break;

					}
				}
			g.setClip(0, 0, 800, 480);
		}
		super.paint(g);
		// The arrows sit outside x 210 and x 590. The offsets, shifted to whole pixels, push them
		// outwards.
		g.drawImage(arrows, 210 - arrows.getWidth()
				- (this.leftArrowOffset >> 10), this.centerY
				- arrows.getHeight() / 2, 0);
		g.drawImage(arrows2, 590 + (this.rightArrowOffset >> 10),
				this.centerY - arrows.getHeight() / 2, 0);

		// draw the message with the name
		String settingsText = GameScreen.getString(38) + Settings.getName()
				+ "!";
		BitmapFont.getInstance(-1).drawText(g, 0, settingsText,
				400, 46 + GameScreen.titleHeight + 40
						+ BitmapFont.getInstance(-1).getAscent(0) * 5 / 2,
				0);
	}
}
