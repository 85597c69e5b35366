/*
 * Paints a rectangular frame from a tile sheet, following a row plan that either draws one
 * tile-high bar or repeats a side row down the height. setSkin supplies the sheet reference, the
 * plan and the tile offsets, and takes the tile size from the first offset entry. Middle tiles
 * that would run into the closing column or row are clipped, so the ends stay at the box edges. An
 * optional image can then be drawn inside one corner. Without a plan, the whole image is repeated
 * in a grid.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TiledBorder extends Building {
	/**
	 * centerImage uses the same packed group and id format as imageRef, and -1 means there is
	 * none. anchor values 0 to 3 choose the corner.
	 */
	int centerImage = -1, anchor;
	/**
	 * Each rows entry holds a row type (0 bar, 1 side) and three offsets indexes for the start,
	 * middle and end pieces. Each offsets entry gives the piece's position in the sheet, with
	 * width and height in entries 2 and 3.
	 */
	private int imageRef, rows[][], offsets[][], tileWidth, tileHeight;

	public TiledBorder(int id) {
		super(id);
	}

	/**
	 * The tile size comes only from offsets[0], and every piece is drawn and clipped with that
	 * size.
	 */
	public final void setSkin(int imageRef, int rows[][],
			int offsets[][]) {
		this.imageRef = imageRef;
		if (rows != null)
			this.rows = rows;
		else
			this.rows = null;
		if (offsets != null) {
			this.offsets = offsets;
			this.tileWidth = this.offsets[0][2];
			this.tileHeight = this.offsets[0][3];
		} else
			this.offsets = null;
	}

	public final boolean onKeyPressed(final int key) {
		return false;
	}

	public final boolean onKeyReleased(final int key) {
		return false;
	}

	public final boolean onPointerPressed(final int x, final int y) {
		return false;
	}

	public final boolean onPointerReleased(final int x, final int y) {
		return false;
	}

	public final boolean onPointerDragged(final int x, final int y) {
		return false;
	}

	public final void paint(Graphics g) {

		{
			int x, y = this.y, yy, col, row, yTiles = 0, xTiles = 0, colWidth, rowHeight;
			Image tiles = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(imageRef >> 24,
					imageRef & 0x00ffffff));
			if (tiles != null && this.rows != null
					&& this.offsets != null) {
				x = this.x;
				// xTiles stays 0 when the caps fill the width, so only the two end pieces are
				// drawn.
				if (width - 2 * this.tileWidth > 0)
					xTiles = (width - 2 * this.tileWidth) / this.tileWidth + 1;
				if (height - 2 * this.tileHeight > 0)
					yTiles = (height - 2 * this.tileHeight) / this.tileHeight + 1;

				for (row = -1; ++row < this.rows.length;) {
					x = this.x;
					switch (this.rows[row][0]) {
					case 0:
						// draw border bar
						// draw the first piece
						g.setClip(x, y, this.tileWidth, this.tileHeight);
						g.drawImage(tiles,
								x - this.offsets[this.rows[row][1]][0], y
										- this.offsets[this.rows[row][1]][1],
								0);

						// repeat the middle pieces
						x += this.tileWidth;
						// With width 100 and tileWidth 30, there are 2 middle tiles. The second is
						// clipped to 10 pixels, so the end piece starts at x + 70.
						for (col = -1; ++col < xTiles;) {
							// check for right edge
							if (x + this.tileWidth > this.x + width
									- this.tileWidth)
								colWidth = this.x + width - this.tileWidth - x;
							else
								colWidth = this.tileWidth;
							g.setClip(x, y, colWidth, this.tileHeight);
							g.drawImage(tiles,
									x - this.offsets[this.rows[row][2]][0], y
											- this.offsets[this.rows[row][2]][1],
									0);
							x += colWidth;
						}

						// draw the last piece
						g.setClip(x, y, this.tileWidth, this.tileHeight);
						g.drawImage(tiles,
								x - this.offsets[this.rows[row][3]][0], y
										- this.offsets[this.rows[row][3]][1],
								0);
						// A bar row always takes exactly one tile height.
						y += this.tileHeight;
						break;
					// Repeats the row yTiles times. The last repeat is shortened so that the
					// following bar row starts one tile above the bottom edge.
					case 1:
						// draw border side
						if (yTiles != 0)
							for (yy = -1; ++yy < yTiles;) {
								x = this.x;

								// check for bottom edge
								if (y + this.tileHeight > this.y + height
										- this.tileHeight)
									rowHeight = this.y + height
											- this.tileHeight - y;
								else
									rowHeight = this.tileHeight;

								// draw the first piece
								g.setClip(x, y, this.tileWidth, rowHeight);
								g.drawImage(tiles,
										x - this.offsets[this.rows[row][1]][0],
										y - this.offsets[this.rows[row][1]][1],
										0);

								// repeat the middle pieces
								x += this.tileWidth;
								for (col = -1; ++col < xTiles;) {
									// check for right edge
									if (x + this.tileWidth > this.x + width
											- this.tileWidth)
										colWidth = this.x + width
												- this.tileWidth - x;
									else
										colWidth = this.tileWidth;
									g.setClip(x, y, colWidth, rowHeight);
									g
											.drawImage(
													tiles,
													x
															- this.offsets[this.rows[row][2]][0],
													y
															- this.offsets[this.rows[row][2]][1],
													0);
									x += colWidth;
								}

								// draw the last piece
								g.setClip(x, y, this.tileWidth, rowHeight);
								g.drawImage(tiles,
										x - this.offsets[this.rows[row][3]][0],
										y - this.offsets[this.rows[row][3]][1],
										0);
								y += rowHeight;
							}
						break;

					}
				}

				// draw anchor
				g.setClip(0, 0, 800, 480);
				// The clip is reset to the full 800 by 480 screen before the corner image, because
				// the tile loops left it narrowed.
				if (this.centerImage != -1) {
					tiles = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(
							centerImage >> 24, centerImage & 0x00ffffff));
					// The image's inner corner is placed at the inner corner of the chosen corner
					// tile. The transform turns a single bottom-left image to face each corner.
					switch (this.anchor) {
					// top left
					case 0:
						g.drawRegion(tiles, 0, 0, tiles.getWidth(), tiles
								.getHeight(), Sprite.TRANS_MIRROR_ROT180, this.x
								+ (this.tileWidth - tiles.getWidth()), this.y
								+ (this.tileHeight - tiles.getHeight()),
								0);
						break;

					// top right
					case 1:
						g.drawRegion(tiles, 0, 0, tiles.getWidth(), tiles
								.getHeight(), Sprite.TRANS_ROT180, this.x
								+ (width - this.tileWidth), this.y
								+ (this.tileHeight - tiles.getHeight()),
								0);
						break;

					// bottom left
					case 2:
						g.drawRegion(tiles, 0, 0, tiles.getWidth(), tiles
								.getHeight(), Sprite.TRANS_NONE, this.x
								+ (this.tileWidth - tiles.getWidth()), this.y
								+ (height - this.tileHeight),
								0);
						break;

					// bottom right
					case 3:
						g.drawRegion(tiles, 0, 0, tiles.getWidth(), tiles
								.getHeight(), Sprite.TRANS_MIRROR, this.x
								+ (width - this.tileWidth), this.y
								+ (height - this.tileHeight),
								0);
						break;
					}
				}
			} else if (tiles != null) {
				// This grid starts at the canvas origin rather than at this.x and this.y. It adds
				// one extra column and row so the whole width and height are covered.
				xTiles = width / tiles.getWidth() + 1;
				yTiles = height / tiles.getHeight() + 1;
				for (y = -1; ++y < yTiles;)
					for (x = -1; ++x < xTiles;)
						g.drawImage(tiles, x * (tiles.getWidth()), y
								* (tiles.getHeight()), 0);
			}

		}
	}

	public final void start() {
	}

	public final void stop() {
	}
}
