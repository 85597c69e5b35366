package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Building that draws a background image, tiled when it does not match the
 * building's size, and optional decorative images on top.
 *
 * <p> Image references are encoded as (groupId &lt;&lt; 24) | slotId.
 */
public final class BackgroundLayer
extends Building
{
    /** Tiled/background image reference {@code (groupId << 24) | slotId}. */
    public int imageRef;

    /** Width in pixels of each tile. */
    public int tileWidth;

    /** Height in pixels of each tile. */
    public int tileHeight;

    /** Additional decorative image refs (encoded as groupId&lt;&lt;24|slotId). */
    public int[] imageIds;

    /** Top-left positions for each decoration in {@link #imageIds}. */
    public int[][] positions;
    public int screenWidth = 800, screenHeight = 480;
    
    public BackgroundLayer(){
    	super(-1);
   }
   public final void onEnter(){}
/**
 * Drops only the decorations; the background image reference and tile size stay as they are.
 */
public final void clear(){this.imageIds=null;this.positions=null;}
   public final void paint(Graphics g){
   	int imageIndex = ImageRegistry.indexOf(this.imageRef >> 24, this.imageRef & 0x00ffffff);
		Image image;
		int row,column;
		if ((image = (Image) ImageRegistry.resources.elementAt(imageIndex)) != null) {
			// A tile that differs from the screen size is repeated, with one extra row and column
			// covering the remainder. With 100x100 tiles on 800x480 that is 5 rows and 9 columns.
			// Tile sizes must be nonzero.
			if(this.tileHeight !=this.screenHeight||this.tileWidth!=this.screenWidth){
			int rows = this.screenHeight / this.tileHeight + 1;
			int cols = this.screenWidth / this.tileWidth + 1;
            	for(row=-1;++row<rows;)
             	for(column=-1;++column<cols;)
			g.drawImage(image, column*this.tileWidth, row*this.tileHeight, 0);
			}else{
				g.drawImage(image, 0, 0, 0);
			}
		}
            	// Decorations are drawn after the background, so they appear on top. The count
            	// comes from positions, so imageIds needs at least as many entries.
            	if(this.imageIds!=null)
       for(int n=-1;++n<this.positions.length;)
        g.drawImage((Image) ImageRegistry.resources
				.elementAt(ImageRegistry.indexOf(this.imageIds[n] >> 24,
						imageIds[n] & 0x00ffffff)), this.positions[n][0],this.positions[n][1], 0);
   }
   public final boolean pointerPressed(int localX, int localY){ return false;}
   public final boolean pointerReleased(int localX, int localY){return false;}
   public final boolean pointerDragged(int localX, int localY){return false;}
   public final boolean keyPressed(int key){return false;}
   public final boolean fireKey(int key){return false;}
}
