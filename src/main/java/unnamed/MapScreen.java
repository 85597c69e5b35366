/*
 * Shows a scrollable map of level nodes drawn over a tile grid and keeps each node's state. The
 * setters parse byte arrays into node positions, link lists, reveal lists and requirements, and
 * setProgress hands in the states array, which addSprite, scrollForward and setLevelResult then
 * rewrite in place. layoutNodes loads the tile grid and scroll limits, so it has to run before
 * paint divides by the tile size, and setNodeData has to run before any sprite is placed. Dragging
 * shifts the view offsets and every sprite together, and releasing on a node selects it, reports
 * it to the listener or opens a requirements popup that paintParent draws.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable level map made of node sprites.
 */
public final class MapScreen extends Container implements CommandHandler, InputListener {
    /**
     * Template for every node sprite; paint draws the sprites only while this is non-null.
     */
    private MenuItem spriteSource;
    private MenuItem backButton;
    private MenuItem menuButton;
    /**
     * Map pixel shown at the view's top-left corner; scrollBy keeps it between 0 and maxScrollX.
     */
    private int viewOffsetX = 0;
    private int viewOffsetY = 0;
    /**
     * Set by layoutNodes to the grid's width in pixels minus the 800-pixel view.
     */
    private int maxScrollX = 0;
    private int maxScrollY = 0;
    /**
     * Last pointer position, so that pointerDragged can turn each move into a delta.
     */
    private int lastTouchX = -1;
    private int lastTouchY = -1;
    /**
     * Sprites in the order they were added, parallel to spriteIndexList.
     */
    private Vector spriteList;

    /** Maps each sprite in {@link #spriteList} to the corresponding index in {@link #states}. */
    private Vector spriteIndexList;

    /** Number of sprites added so far. */
    private byte loadedCount = 0;
    /**
     * Node id, not list position, whose marker blinks; while it is -1, update never toggles the
     * blink.
     */
    private int selectedIndex = -1;
    private int headerHeight;
    /**
     * Ids from links, queued as nodes are revealed; only resetLayout clears it here.
     */
    private Vector pendingIds;
    /**
     * Per node, the centre {x, y} in map pixels; its length is the node count that setLevelResult
     * checks.
     */
    private int[][] nodePositions = null;
    /**
     * Per node, pairs of {upgrade index, required level}; null means the node has no requirements.
     */
    private byte[][][] requirements = null;

    /** Per node, the nodes revealed when it first becomes available. */
    private byte[][] cellFlags;
    /**
     * Shared with the caller by setProgress. -1 marks a node that updateLabels skips, 0 locked, 1
     * available, and higher values are results, where 4 counts as done.
     */
    private byte[] states;

    /** Per node, the ids queued in {@link #pendingIds} when it is revealed. */
    private int[][] links;
    /**
     * Requirements popup: child 0 is its border and child 1 its close button.
     */
    private Container parentScreen;
    private boolean popupVisible = false;
    private int textY = -1;
    private int popupNode = -1;
    /**
     * Upgrade index of the popup node's first unmet requirement.
     */
    protected int focusedIndex = -1;
    /**
     * Info dialog used by showNode: child 0 is a TiledBorder and child 1 the Label for the text.
     */
    private Container displayHolder;
    /**
     * Entry most recently opened by showNode; command 258 follows the chain onward from it.
     */
    private int lastShownNode = -1;
    private int popupHeight = -1;
    private int popupWidth = -1;
    private int imageId;
    private boolean blinkOn = false;
    /**
     * Milliseconds gathered since the marker last toggled.
     */
    private int blinkTimer;
    private int blinkInterval = 500;
    /**
     * Tiles use the frame equal to their cell value, objects use frame 17 plus their type, and
     * frame 0 gives the tile size.
     */
    private Animation tileRenderer;
    /**
     * Rows, then columns; cells holding -1 are not drawn.
     */
    private byte[][] tiles = null;
    /**
     * Each object is {x, y, type} in map pixels.
     */
    private int[][] objects = null;
    private int tileWidth = 0;
    private int tileHeight = 0;
    /**
     * Static, so all instances share it; -1 makes the next update begin with a zero delta.
     */
    private static long lastFrameTime = -1L;
    
    /**
     * Constructs an empty MapScreen.
     *
     * @param owner the parent InputListener.
     */
    public MapScreen(InputListener owner) {
    	 super(2, owner);
        this.spriteList = new Vector();
        this.spriteIndexList = new Vector();
        new Vector();
        new Vector();
        new Vector();
       // Room for 90 nodes, the same bound that setTileData uses, so node ids in the data must
       // stay below 90.
       requirements = new byte[90][][];
        pendingIds = new Vector();
   		this.headerHeight = -1;
    }
    /** Raises the state of a node and reveals the nodes it unlocks. */
    public final void setLevelResult(int node, int state) {
   		 // Position in the sprite list, or -1 when the node has no sprite, in which case only the
   		 // completion checks below run.
   		 int i =this.spriteIndexList.indexOf(new Integer(node));
   		 // Each node brings up an info entry; showNode drops entries already in
   		 // Settings.shownNodes, so each appears at most once.
   		 if(node == 0){
   			 	showNode(24,nodePositions[1][0] - viewOffsetX,nodePositions[1][1] - viewOffsetY, false);
   			  }
   			if(node == 1){
   				showNode(25, 30,450, false);
   			  }
   		
        if(i != -1) {
       		 MenuItem c = (MenuItem) this.spriteList.elementAt(i);
       		// First result on an available node records the state, adds sprites for its reveal
       		// list and queues its links. Later results only raise the state: with 3 stored, a
       		// result of 2 leaves 3.
       		if(states[node] == 1){
       			states[node] = (byte)state;
       			if(cellFlags[node]!=null){
       			for(int n =-1;++n< cellFlags[node].length;){
       				addSprite(cellFlags[node][n]);
       			}
       		}
       		for(int n =-1;++n<links[node].length;)pendingIds.addElement(new Integer(links[node][n]));
       		}else if(states[node] < state){
       			states[node] = (byte)state;
       		}
               c.setFrame(states[node]);
       	}
       	// alldone needs every node at 4 and access needs every node at 2 or more; each queues its
       	// level in LevelMenu.
       	boolean alldone=true;
       	boolean access = true;
       	for(int n =-1;++n<nodePositions.length;){
       	if(states[n]!=4)alldone=false;
       	if(states[n]<2)access= false;
       	}
       	if(alldone)LevelMenu.queueLevel(0);
       	if(access)LevelMenu.queueLevel(13);
    }
    /** Dispatcher for button clicks and selection events. */
    public final void handleCommand(int containerId, int itemId) {
      switch(itemId){
    // Reads super.parent.id, so it relies on an overlay being attached; it then closes the
    // overlay.
    case 0:  
    	if(this.inputListener != null)this.inputListener.handleCommand(this.id, super.parent.id);
        this.detachParent();
        this.popupVisible =false;
    	break;
    // Closes the info dialog, then opens the next entry named in field 1. When field 4 is 1, the
    // bounds from before are kept.
    case 258:
    	this.detachParent();
    	if(nodes[lastShownNode][1]!=-1){
    		lastShownNode = nodes[lastShownNode][1];
    		showNode(lastShownNode,-1,-1, nodes[lastShownNode][4]==1);
    		
    	}
    break;
    }
    }
    /** Sets the packed image reference that marks met requirements in the popup. */
    public final void setMarkerImage(int imageRef){
    	this.imageId=imageRef;
    }
    public final void setStartDialog(Container dialog){
    	this.parentScreen=dialog;
    
    }
    public final void setProgress(byte[] states){
    	this.states=states;
        this.refreshStates();
    }
    /** Refreshes the frame of every node sprite from its state. */
    private final void refreshStates() {
    for(int n=-1;++n<this.spriteIndexList.size();){
    		int nodeId=((Integer)this.spriteIndexList.elementAt(n)).intValue();
    		((MenuItem)this.spriteList.elementAt(n)).setFrame(states[nodeId]);
    }
    }
      public final void setInfoDialog(Container dialog){
    	  this.displayHolder= dialog;
       }
      private void showNode(int id,int popupX,int popupY,boolean force){
    	  // Marked as shown before the text check, so an entry without text (-1) is used up as
    	  // well.
    	  if(Settings.shownNodes[id]) return;
    	  Settings.shownNodes[id] = true;
    	  if(nodes[id][0]==-1) return;
    	  lastShownNode = id;
    	  // The anchor sets bit 0 when x is in the right half and bit 1 when y is in the lower
    	  // half, so the 396x236 box opens away from the point. Example: (600, 300) gives anchor 3
    	  // and a box at (200, 60), whose corner ends 4 px short of the point.
    	  if(!force){
    		  if (popupX == -1) {
					popupX = nodes[lastShownNode][2];
				}
				if (popupY == -1) {
					popupY = nodes[lastShownNode][3];
				}
    		  int anchor = ((popupX < 400) ? 0 : 1);
				if (anchor == 0) {
					popupX += 4;
				} else {
					popupX -= 400;
				}
				anchor += ((popupY < 240) ? 0 : 2);
				if (anchor < 2) {
					popupY += 4;
				} else {
					popupY -= 240;
				}
    		  TiledBorder border = (TiledBorder)displayHolder.childAt(0);
    		  border.anchor = anchor;
    	  this.displayHolder.setBounds(new int[]{popupX,
					popupY, 396,
					236});
    	  }
		Label label = (Label) displayHolder.childAt(1);
		label.textId = nodes[id][0];
		// While this parent is set, the pointer handlers here forward all input to the dialog.
		this.setParent(displayHolder);
    	  
      }
      /**
       * loadedCount and states are left as they are.
       */
      public final void resetLayout() {
        this.spriteList.removeAllElements();
        this.spriteIndexList.removeAllElements();
        this.pendingIds.removeAllElements();
    }
    /** Builds the node sprites for the current progress. */
    public final void updateLabels() {
// A saved game always adds node 0 and then each later node whose state is 0 or more, so links
// needs an entry for each of those. A new game centres on node 0 and adds only that node.
if(!Settings.newGame){
    	addSprite(0);
    	for(int n=0;++n<states.length;)
        	if(states[n]>=0){addSprite(n);
        	
        	for(int j =-1;++j<links[n].length;)this.pendingIds.addElement(new Integer(links[n][j]));
        	}
}else{
	centerOn(0);
   	addSprite(0);
}
       // Re-checks locked nodes, then brings the sprite frames in line with the states.
       this.scrollForward();	
       this.refreshStates();
    }
    /** Re-evaluates the requirements of locked nodes. */
    public final void scrollForward() {
// A node at state 0 with requirements becomes 1 once every upgrade reaches its level. Example: {3,
// 2} with upgradeLevels[3][0] equal to 1 keeps it at 0, and level 2 unlocks it. Nodes in any other
// state are left untouched.
for(int n=-1;++n<requirements.length;){
if(requirements[n]!=null){
boolean ok=true;
for(int j=-1;++j<requirements[n].length;)if(Settings.upgradeLevels[requirements[n][j][0]][0]<requirements[n][j][1] && states[n]==0){
ok=false;
}
if(states[n]==0) states[n]=(byte)(ok?1:0);
}
}
refreshStates();
    }
    /** Positions the view on the saved node, or on the start for a new game. */
    public final void onEnter() {
        super.onEnter();
        // Runs only once per new game, because newGame is cleared; when only the start sprite
        // exists, entry 24 opens at node 0's screen position.
        if (Settings.newGame || Settings.savedIndex == -1) {
			this.centerOn(0);
			if (Settings.newGame && this.spriteList != null
					&& this.spriteList.size() == 1) {
				this.showNode(24, nodePositions[0][0] - viewOffsetX, nodePositions[0][1] - viewOffsetY,false);

			}
			Settings.newGame = false;
		} else {
			this.centerOn(Settings.savedIndex);
		}
		((Image) ImageRegistry.resources
				.elementAt(ImageRegistry.indexOf(2, 0))).getWidth();
		// Stops the first update after entering from counting the time spent away.
		lastFrameTime = -1;
	}
    
    private void addSprite(int node) {
		MenuItem sprite;
		// The sprite's id is the node id, which pointerReleased uses to index states.
		sprite = new MenuItem(this.spriteSource, node,
				-1, (byte) 0);
        sprite.highlight = true;
        sprite.setFrame(1);
        // A hidden node (-1) starts as available, then each unmet requirement locks it and passes
        // its upgrade index to LevelTable.unlockLevel.
        byte state = ((states[node] == -1)?1:states[node]);
             
if(requirements[node]!=null)for(int n=-1;++n<requirements[node].length;)if(Settings.upgradeLevels[requirements[node][n][0]][0]<requirements[node][n][1]){LevelTable.unlockLevel(requirements[node][n][0]);state=0;}
if(state==0)  for(int n=-1;++n<requirements[node].length;)GameScreen2.ensureCoinTemplate();

states[node] = state;
		 
        // Centres the sprite on the node, taking frames as its height and subtracting the view
        // offset to get screen coordinates.
        sprite.setPosition(nodePositions[node][0] - sprite.frameWidth / 2 - this.viewOffsetX,
				nodePositions[node][1] - sprite.frames/2 - this.viewOffsetY);
		sprite.setFrame(states[node]);
       
        this.spriteList.addElement(sprite);
        this.spriteIndexList.addElement(new Integer(node));
        // Counts additions since construction; resetLayout does not reset it.
        this.loadedCount++;
    }
	public final void setPathData(byte[] data) {
	      DataInputStream dataInput = null;
	
	      try {
	          int position = -1;
	          dataInput = new DataInputStream(new ByteArrayInputStream(data));
	          // Layout: a count byte, then for each entry a node byte, a length byte and that many
	          // ints. The array is indexed by node, so node ids must be below the count. A read
	          // error stops parsing and leaves the entries read so far.
	          byte size = dataInput.readByte();
	          links = new int[size][];

	          while (++position < size) {
	              byte levelOut = dataInput.readByte();
	              byte count = dataInput.readByte();
	              links[levelOut] = new int[count];

	              int innerPosition = -1;

	              while (++innerPosition < count) {
	                  links[levelOut][innerPosition] = dataInput.readInt();
	              }
	          }
	      } catch (IOException ex) {
	      } finally {
	          try {
	              dataInput.close();
	          } catch (Exception ex) {
	          }
	      }
	}
   	public final void setTileData(byte[] data) {
  DataInputStream dataInput = null;
   try{
  // Same layout as setPathData with byte values, but the array is fixed at 90 nodes.
  int i=-1;dataInput = new DataInputStream(new ByteArrayInputStream(data));int size=dataInput.readByte();
  cellFlags=new byte[90][];
  for(;++i<size;){
  int node = dataInput.readByte();
  int count=dataInput.readByte();
  cellFlags[node]=new byte[count];
  for(int x=-1;++x<count;)cellFlags[node][x]=dataInput.readByte();
  }
  
   }catch(IOException ex){
   }finally{
   try{dataInput.close();}catch(Exception ex){}}
    }
    
	public final void setDecorData(byte[] data) {
		DataInputStream dataInput = null;
	
		try {
			dataInput = new DataInputStream(new ByteArrayInputStream(data));
			// Total length of the array; each record takes 2 header bytes plus 2 per pair, so a
			// record with count 3 uses 8 bytes.
			int remaining = dataInput.available();
			this.requirements[0] = null;
			while (remaining > 0) {
				byte node = dataInput.readByte();
				byte count = dataInput.readByte();
				// A count of 0 leaves whatever entry the node already had.
				if (count > 0) {
					requirements[node] = new byte[count][2];
					for (int s = -1; ++s < count;) {
						this.requirements[node][s][0] = dataInput.readByte();
						this.requirements[node][s][1] = dataInput.readByte();
						}
				}
				remaining -= 2 + (count << 1);
			}
		} catch (IOException ex) {
		} finally {
			try {
				dataInput.close();
			} catch (Exception ex) {
			}
		}
	}
   public final void setNodeData(byte[] data) {
		DataInputStream dataInput = null;

		try {
			int position = -1;
			dataInput = new DataInputStream(new ByteArrayInputStream(data));
			// Six bytes per node: a skipped short, then x and y. 544 bytes give 90 nodes and 4
			// unread bytes.
			int nodes = dataInput.available()/6;
			nodePositions = new int[nodes][2];
			while(++position < nodes)
			{
				dataInput.readShort();
				this.nodePositions[position][0] = dataInput.readShort();
				this.nodePositions[position][1] = dataInput.readShort();
			}
		} catch (IOException ex) {
		} finally {
			try {
				dataInput.close();
			} catch (Exception ex) {
			}
		}
	}
    /** Centers the view on a node and selects it. */
    private void centerOn(int node) {
     int destX = this.nodePositions[node][0];
        int destY = this.nodePositions[node][1];
   // Gives the new offset destX - 400 once scrollBy subtracts it. Example: a node at x 1000 from
   // offset 0 gives -600 and an offset of 600, if the map is wide enough.
   int x = -(destX - 400)+viewOffsetX;
   int y = -(destY - 240)+viewOffsetY;
   scrollBy(x,y);
     // The node is selected even when clamping keeps it off centre.
     this.selectedIndex=node;
   blinkOn=true;
    }
   
    public final void setCounter(MenuItem counter) {
		this.spriteSource = counter;
	}
   public final void setFlagAnimation(Animation flag) {
		this.tileRenderer = flag;
	}
    public final void layoutNodes() {
		byte[] data = null;
		int width = 0, height = 0, n = 0;
		int j = 0;

		DataInputStream dataInput = null;
		try {
			// Stream layout: int width, int height, height rows of width tile bytes, an int object
			// count, then three ints per object.
			ImageRegistry.openArchive(CommandHandler.archiveNames[6]);
			data = (byte[]) ImageRegistry.read(0x220000);

			dataInput = new DataInputStream(new ByteArrayInputStream(data));

			width = dataInput.readInt();
			height = dataInput.readInt();
			tiles = new byte[height][width];
			for (n = 0; n < height; n++) {
				dataInput.read(tiles[n]);
			}

			n = dataInput.readInt();
			objects = new int[n][3];

			for (int h = 0; h < n; ++h) {
				objects[h][0] = dataInput.readInt();
				objects[h][1] = dataInput.readInt();
				objects[h][2] = dataInput.readInt();
			}

			dataInput.close();

			tileWidth = tileRenderer.getFrameWidth(0);
			tileHeight = tileRenderer.getFrameHeight(0);

			// A grid narrower than the view is padded with tile 0. Example: 10 columns of 64-pixel
			// tiles cover 640 px, so 800 / 64 = 12, then 768 < 800 gives 13 columns.
			if (width * tileWidth < 800) {
				n = 800 / tileWidth;
				if (n * tileWidth < 800) {
					n++;
				}
			} else {
				n = width;
			}
			if (height * tileHeight < 480) {
				j = 480 / tileHeight;
				if (j * tileHeight < 480) {
					j++;
				}
			} else {
				j = height;
			}
			if (n != width || j != height) {
				byte[][] newTiles = new byte[j][n];

				for (int r = 0; r < j; r++) {
					for (int h = 0; h < n; h++) {
						if (r < height && h < width) {
							newTiles[r][h] = tiles[r][h];
						} else {
							newTiles[r][h] = 0;
						}
					}
				}

				width = n;
				height = j;
				tiles = newTiles;
			}

			// Padding keeps both limits at zero or more.
			this.maxScrollX = width * this.tileWidth - 800;
			this.maxScrollY = height * this.tileHeight - 480;

		} catch (IOException ex) {
		} catch (Exception e) {
		}
	}
 public final void paint(Graphics g) {
	int columns = 0;
	int rows = 0;
	// The tiles needed to cover the view, rounded up, plus one more when the offset inside the
	// first tile leaves a gap. Example: 64-pixel tiles at offset 100 give 13 columns, then 13*64 -
	// 36 = 796 < 800 gives 14.
	columns = 800 / tileWidth;
	rows = 480 / tileHeight;
	if(columns*tileWidth<800)columns++;
	if(rows*tileHeight<480)rows++;
	int firstColumn = viewOffsetX/tileWidth;
	int firstRow = viewOffsetY/tileHeight;
	if(columns*tileWidth-(viewOffsetX-firstColumn*tileWidth)<800)columns++;
	if(rows*tileHeight-(viewOffsetY-firstRow*tileHeight)<480)rows++;
	for(int row = -1;++row<rows;)
		for(int column = -1;++column<columns;)
			if(tiles[firstRow+row][firstColumn+column]!=-1){
	tileRenderer.setFrame(tiles[firstRow+row][firstColumn+column]);
			tileRenderer.setPosition(column*tileWidth-(viewOffsetX-firstColumn*tileWidth), row*tileHeight-(viewOffsetY-firstRow*tileHeight));
			tileRenderer.paint(g);}

	// Objects are drawn at their map position minus the view offset, over the tiles and under the
	// sprites.
	for(int j = -1;++j<objects.length;){
    int objWidth = tileRenderer.getFrameWidth(17+objects[j][2]);
    int objHeight = tileRenderer.getFrameHeight(17+objects[j][2]);
   		if((objects[j][0]+objWidth-viewOffsetX>0||objects[j][0]-viewOffsetX<800)&&(objects[j][1]+objHeight-viewOffsetY>0||objects[j][1]-viewOffsetX<480)){
    tileRenderer.setFrame(17+objects[j][2]);
    tileRenderer.setPosition(objects[j][0]-viewOffsetX, objects[j][1]-viewOffsetY);
    tileRenderer.paint(g);}
    }  
	
 if(spriteSource!=null) for(int n=-1;++n<spriteList.size();)((MenuItem)spriteList.elementAt(n)).paint(g);
 // The marker is centred on the selected node and drawn only in the visible phase of the blink.
 if(blinkOn){
 g.drawImage((Image)ImageRegistry.resources.elementAt(ImageRegistry.indexOf(0x6,2162688)),nodePositions[selectedIndex][0]-viewOffsetX,nodePositions[selectedIndex][1]-viewOffsetY, Graphics.VCENTER|Graphics.HCENTER);
 }
 // The footer sits on the bottom edge; its height is recorded only on the first paint.
 Image footer = (Image)ImageRegistry.resources.elementAt(ImageRegistry.indexOf(6, 2293760));
 g.drawImage(footer, 0, 480 - footer.getHeight(), 0);
 if(headerHeight == -1) headerHeight = footer.getHeight();
 super.paint(g);
 }
 public final void paintParent(Graphics g) {
     // Draws the popup container, then its title, then one 450x80 box per requirement, stacked 84
     // px apart.
     if (this.popupVisible) {
         super.parent.paint(g);
         int ascent = BitmapFont.getInstance(-1).getAscent(0);
       int startY = this.textY + ascent;
        
       BitmapFont.getInstance(-1).drawText(g, 0,
				GameScreen.getString(CommandHandler.textIds[this.popupNode]),
				400, startY, 0);
       startY+=8;
         // Popup left edge 150 plus 25 gives 175, so the 450-px box ends 25 px inside the 500-px
         // popup.
         int boxX = (800 - this.popupWidth)/2+25;
        Image markImage =
       (Image)ImageRegistry.resources.elementAt(ImageRegistry.indexOf(imageId >> 24, imageId & 0x00ffffff));
        for(int n=-1;++n<this.requirements[popupNode].length;){
              g.setColor(3310562);
    		g.fillRoundRect(boxX,startY, 450, 80,12,12);
            g.setColor(15134715);    
            g.drawRoundRect(boxX,startY, 450, 80, 15, 15);  
            g.drawRoundRect(boxX+1,startY+1, 448, 78, 13, 13);
            // The name is wrapped to 270 px; when it takes several lines it moves up 7 px and the
            // level line moves down 7 px.
            Vector lines = BitmapFont.getInstance(-1).wrapText(1,GameScreen.getString(CommandHandler.labelIds[this.requirements[this.popupNode][n][0]][0])
       		, 270);
       for(int i=-1;++i<lines.size();){
        BitmapFont.getInstance(-1).drawText(g,1,(String)lines.elementAt(i),boxX+180,
       		 startY+(BitmapFont.getInstance(-1).getAscent(1)<<1)-((lines.size() > 1 ?  7 : 0))+BitmapFont.getInstance(-1).getAscent(1)*(i*5)/4,1);
        }
        
        BitmapFont.getInstance(-1).drawText(g,0,GameScreen.getString(36)+": "+this.requirements[this.popupNode][n][1],boxX+180, 
        		 startY+80-BitmapFont.getInstance(-1).getAscent(1)+((lines.size() > 1 ?  7 : 0)),1);
         
         

        // Centres the icon between the marker's width and x + 225, and vertically in the box.
        Image icon = (Image)ImageRegistry.resources.elementAt(ImageRegistry.indexOf(6, CommandHandler.iconIds[this.requirements[this.popupNode][n][0]]));
        g.drawImage(icon,boxX+markImage.getWidth()+(225-markImage.getWidth() 
        		+- icon.getWidth())/2,startY+(80-icon.getHeight())/2, 0);
        
        // The marker shows a met requirement: the required level is no higher than the current
        // upgrade level.
        if(markImage!=null&&!(this.requirements[this.popupNode][n][1]>Settings.upgradeLevels[this.requirements[this.popupNode][n][0]][0])){ 
            g.drawImage(markImage,boxX+32,startY+(80-markImage.getHeight())/2, 0);}
         startY+=84;
        }
        super.parent.paintParent(g);
        
     } else {
         super.paintParent(g);
     }
 }
    /** Creates the two buttons along the bottom edge. */
    public final void setTitle(MenuItem screenData) {
        // Added in this order so that child 0 is the back button and child 1 the menu button,
        // which fireKey uses for keys 1 and 0.
        this.backButton = new MenuItem(screenData, 256, 16, (byte) 1);
        this.backButton.setBounds(new int[]{
				550, 480 - this.backButton.frames - 9, 230,
				this.backButton.frames});
        this.addChild(this.backButton);
        this.menuButton = new MenuItem(screenData, 257, 21, (byte) 1);
        this.menuButton.setBounds(new int[]{
				20, 480 - this.menuButton.frames - 9, 230,
				this.menuButton.frames});
        this.addChild(this.menuButton);
    }
    /** Updates the blinking of the selected node marker. */
    public final void update( long frameTime) {
		// The first call after a reset has a zero delta.
		if (lastFrameTime == -1) {
			lastFrameTime = frameTime;
		}
		long deltaTime = frameTime - lastFrameTime;
		lastFrameTime = frameTime;
		
		// Once the timer passes the interval, the blink toggles and that frame's delta is dropped;
		// without a selection the timer only grows.
		if (selectedIndex != -1 && blinkTimer > blinkInterval) {
			blinkOn = !blinkOn;
			blinkTimer = 0;
			return;
		}
		blinkTimer +=deltaTime;
    }
    /** Scrolls the view, clamped to the map, and moves the node sprites along. */
  private void scrollBy(int offsetX, int offsetY) {
		// The step is subtracted from the offset, and each clamp shortens it. Example: offset 50
		// and step 80 would give -30, so the step becomes 50 and the offset 0.
		if (viewOffsetX - offsetX > maxScrollX)
			offsetX -= maxScrollX - (viewOffsetX - offsetX);
		if (viewOffsetY - offsetY > maxScrollY)
			offsetY -= maxScrollY - (viewOffsetY - offsetY);
		if (viewOffsetX - offsetX < 0)
			offsetX += viewOffsetX - offsetX;
		if (viewOffsetY - offsetY < 0)
			offsetY += viewOffsetY - offsetY;
		viewOffsetX -= offsetX;
		viewOffsetY -= offsetY;
		// Sprites move by the clamped step, so they stay on their nodes.
		for (int n = -1; ++n < spriteList.size();) {
			Building c = (MenuItem)spriteList.elementAt(n);
			c.x += offsetX;
			c.y += offsetY;
			c.hitX += offsetX;
			c.hitY += offsetY;
		}
	}
public final boolean keyPressed(int key) {
	boolean result = false;
	// When an overlay is attached, its result replaces the focused child's.
	if(focusIndex!=-1)result=((Building)children.elementAt(focusIndex)).keyPressed(key);
		if (this.parent != null) {
			result = this.parent.keyPressed(key);
		}
		return result;
}
	/** Handles keys: passes them to the open popup or presses a bottom button. */
	public final boolean fireKey(int keyCode) {
		boolean result = false;
		// The overlay gets the key first; only without one do keys 1 and 0 press the bottom
		// buttons.
		if (this.parent != null) {
			result = this.parent.fireKey(keyCode);
		}
		if (!result && this.parent == null) {
			if (keyCode == 1) {
				((Building) children.elementAt(0)).activate();
			}
			if (keyCode == 0) {
				((Building) children.elementAt(1)).activate();
			}
		}
		return result;
	}
    /** Records the touch position and passes the press to the node sprites. */
    public final boolean pointerPressed(int x, int y) {
       if(this.parent!=null)
		return super.pointerPressed(x,y);
        this.lastTouchX = x;
        this.lastTouchY = y;
        int index = -1;
		// Offers the press to each sprite in turn and stops at the first that accepts it.
		while (++index < spriteList.size() &&
				!((MenuItem)spriteList.elementAt(index)).pointerPressed(x,y));
		return super.pointerPressed(x, y);
    }
    /** Selects or opens the released node, or shows the requirements popup of a locked one. */
    public final boolean pointerReleased(int x, int y) {
        boolean result = false;
        
        if(this.parent!=null) return super.pointerReleased(x,y);
        int n = -1;
         // The container's own children, such as the bottom buttons, are served before any node.
         if(super.pointerReleased(x,y))return true;
// Stops at the first sprite that accepts. On a revealed node, the first tap selects and saves it,
// and a tap on the selected node sends its id to the listener, or opens the popup when it is
// locked.
while(n++<spriteList.size()-1&&!result){
MenuItem sprite = (MenuItem)spriteList.elementAt(n);
result = sprite.pointerReleased(x,y);
if(result&&states[sprite.id]!=-1&&states[sprite.id]!=0){
   sprite.setActive(true);
   if(selectedIndex!=sprite.id){
   selectedIndex=sprite.id;
   blinkTimer=0;
   Settings.savedIndex=(short)selectedIndex;
   blinkOn=true;
   return false;
   }
   
   
   this.inputListener.handleCommand(this.id, sprite.id);
 
   }else if(result&&states[sprite.id]==0){
   	if(selectedIndex!=sprite.id){
   selectedIndex=sprite.id;
   blinkTimer=0;
   Settings.savedIndex=(short)selectedIndex;
   blinkOn=true;
   return false;
   }
   this.popupVisible = true;
   this.popupNode=sprite.id;
      final MenuItem closeButton = (MenuItem)this.parentScreen.childAt(1);
       // 84 px per requirement plus 24, the close button height and the title ascent. Example: 2
       // rows, a 60-px button and ascent 20 give 272, so the top is (480 - 272 - 101) / 2 = 53.
       this.popupHeight = (this.requirements[popupNode].length * 84 + 24 + closeButton.frames + BitmapFont.getInstance(-1).getAscent(0));
       this.popupWidth = 500;
       // A 190-px close button, centred, whose bottom lies 8 px above the popup's bottom.
       closeButton.setBounds(new int[]{
				(800 - popupWidth)
						/ 2
						+ ((this.popupWidth - 190) / 2),
				(480- popupHeight-101) / 2
						+ this.popupHeight
						- closeButton.frames - 8, 190,
				closeButton.frames});
       TiledBorder border =  
       (TiledBorder)this.parentScreen.childAt(0);
      
       border.setBounds(new int[] {
				(800 - popupWidth) / 2,
				(480- popupHeight-101) / 2,
				this.popupWidth, popupHeight});
       this.textY = (480- popupHeight-101) / 2 + 8;
       // first requirement that is not met yet
       for(int m=-1;++m<this.requirements[popupNode].length;){
if( requirements[popupNode][m][1]>Settings.upgradeLevels[this.requirements[popupNode][m][0]][0]){
   		focusedIndex = requirements[popupNode][m][0];
   		break;
}
   		
       }
       // From here on, input goes to the popup until command 0 closes it.
       this.setParent(this.parentScreen);
   }
}
        // True is returned even when no sprite took the release.
        return true;
    }
    /** Handles dragging of the map. */
    public final boolean pointerDragged(int x, int y) {
        if(this.parent!=null) return super.pointerDragged(x,y);
        // The delta is measured from the previous event, so each move scrolls only by the distance
        // since then.
        final int dx = x - this.lastTouchX;
        final int dy = y - this.lastTouchY;
        this.lastTouchX = x;
        this.lastTouchY = y;
        this.scrollBy(dx, dy);
        return true;

	}
}
