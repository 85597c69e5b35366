/*
 * Runs a unit-purchase screen with five lanes of buy buttons and a row of supply slots that bought
 * units fill. handleCommand applies each command by placing units through addUnit or emptying
 * slots, and keeps cost, unitCounts and the slot arrays in step. scrollBack then enables each
 * lane's three buttons only when the coins left cover 1, 5 or 10 units of that lane's type.
 * updateVisibility lays out at most three active lanes from scrollOffset. keyPressed and fireKey
 * move a cursor between lane buttons, child 10 and child 8, and child 8 is selectable only while
 * cost is nonzero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends Container implements CommandHandler, InputListener {

    /**
     * Packed image id: the bits above 24 and the low 24 bits are passed separately to
     * ImageRegistry.indexOf, like iconId and headerIconId.
     */
    int backgroundId;
    int iconId;
    /**
     * The constructor does not assign this; paint needs it set whenever any slot holds units.
     */
    Animation info;
    int headerIconId;

    /**
     * Number of usable slots, read from levelData for the current level; it must not exceed 7, the
     * size of the slot arrays.
     */
    private int slotCount;
    /**
     * Unit id held by each slot, 0 when empty; ids here start at 16 because unitCounts is indexed
     * by unit - 16.
     */
    private int slotUnit[];
    /**
     * Units in each slot, kept between 0 and the unit's capacity unitStats[unit][3] by addUnit.
     */
    private int slotUses[];

    /**
     * Units bought per lane type, indexed by unit id minus 16; clearing any slot of a type zeroes
     * the whole entry, not just that slot's share.
     */
    public int unitCounts[];
    /**
     * Screen x,y of each slot, filled by setSupplies.
     */
    private int[][] slotPositions;
    /**
     * Which of the five lanes take part at all, copied in setCash and read by updateVisibility.
     */
    private boolean[] slotActive;

    MenuItem cells[];

    /**
     * Lane i is built with id i + 16, the same base that unitCounts subtracts.
     */
    Lane[] lanes;
    /**
     * Number of active lanes, counted in updateVisibility; keyPressed also uses it as the row
     * bound for downward moves.
     */
    private int visibleCount;
    /**
     * Number of active lanes scrolled past; pointerDragged raises it only while scrollOffset + 3 <
     * visibleCount.
     */
    private int scrollOffset;
    private int cursorRow;
    /**
     * Button column 0, 1 or 2, matching the lane buttons for 1, 5 and 10 units.
     */
    private int cursorColumn;
    /**
     * True while keyboard focus is on child 10; key 6 then empties every slot.
     */
    private boolean navOnAction;
    /**
     * True while keyboard focus is on child 8, which is selectable only when cost is nonzero.
     */
    private boolean confirmFocus;
    /**
     * Previous pointer y, compared in pointerDragged to get the drag direction.
     */
    private int lastDragY = -1;
    private byte level;
    /**
     * Price of everything in the slots: the sum over slots of unitStats[slotUnit][0] * slotUses.
     */
    protected int cost = 0;

    /**
     * Builds five lanes with unit -1 and 536x100 bounds. cells starts with null entries, so it
     * must be filled before setSupplies runs.
     */
    public BattleScreen(int id, InputListener listener) {
        super(5, listener);
        lanes = new Lane[5];
        slotUnit = new int[7];
        slotUses = new int[7];
        unitCounts = new int[5];

        int i;
        for (i = -1; ++i < 5;) {
            lanes[i] = new Lane(i + 16, this);
            lanes[i].unit = -1;
            lanes[i].setBounds(new int[]{0, 0, 536, 100});
        }

        cells = new MenuItem[7];
        new Animation(-1, false);
        slotPositions = new int[7][2];
        slotActive = new boolean[5];
    }

    /**
     * Resets cost, scroll and cursor. Child 8 is then disabled because cost is now 0.
     */
    public final void applyOffset() {
        super.applyOffset();
        cost = 0;
        scrollOffset = 0;
        cursorColumn = 0;
        cursorRow = 0;
        // updateVisibility must run first because scrollBack reads the hidden flags it sets.
        updateVisibility();
        scrollBack();
        childAt(8).setSelectable(false);
    }

    public final void removeOffset() {
        super.removeOffset();
    }

    /**
     * Copies which lanes are active and zeroes slot entries 0 to 4 and all unit counts, then lays
     * out the lanes again; slots must have at least five entries.
     */
    public final void setCash(boolean[] slots) {
        int i;
        for (i = -1; ++i < 5;) {
            slotActive[i] = slots[i];
            if (slotActive[i]) {
            }
        }

        scrollOffset = 0;
        visibleCount = 0;

        for (i = -1; ++i < 5;) {
            slotUnit[i] = 0;
            slotUses[i] = 0;
            unitCounts[i] = 0;
        }

        updateVisibility();
    }

    /**
     * Takes a one-based level and reads its slot count from levelData. It then empties those slots
     * and places the first slotCount cells in a row, hiding and disabling the rest.
     */
    public final void setSupplies(byte level) {
        int i;
        this.level = (byte) (level - 1);
        this.slotCount = CommandHandler.levelData[1][this.level][1];
        for (i = -1; ++i < slotCount;) {
            slotUnit[i] = 0;
            slotUses[i] = 0;
        }

        Image image = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(this.backgroundId >> 24, this.backgroundId & 16777215));
        int x = 130;

        // Example: slotCount 3 puts slots at x 130, 163 and 196, all at y 410.
        for (i = -1; ++i < slotCount;) {
            slotPositions[i][0] = x;
            slotPositions[i][1] = 410;
            x += 33;
        }

        for (i = -1; ++i < this.cells.length;) {
            if (i < this.slotCount) {
                this.cells[i].setPosition(this.slotPositions[i][0], this.slotPositions[i][1]);
                this.cells[i].setSelectable(true);
                this.cells[i].setHidden(false);
                image.getWidth();
            } else {
                this.cells[i].setSelectable(false);
                this.cells[i].setHidden(true);
            }
        }

    }

    // The high 16 bits of the action select its kind: 0 adds units (quantity from action % 3), 1 clears the slot in the low 16 bits.
    public final void handleCommand(int unit, int action) {
        // -1 means the command carries no unit, so nothing changes and affordability is not
        // rechecked.
        if (unit == -1) {
            return;
        }
        int i;
        switch (action) {
            // Action 153 empties every slot and refunds its price; it is matched before the
            // default branch, even though its high bits are 0.
            case 153: {
                i = -1;
                while (++i < this.slotCount) {
                    if (this.slotUnit[i] > 0) {
                        this.cost = this.cost - CommandHandler.unitStats[this.slotUnit[i]][0] * this.slotUses[i];
                        this.unitCounts[this.slotUnit[i] - 16] = 0;
                        this.slotUnit[i] = 0;
                        this.slotUses[i] = 0;
                    }
                }

                if (this.cost == 0) {
                    this.childAt(8).setSelectable(false);
                }
                break;
            }
            default:
                if (action >> 16 == 0) {
                    int quantity;
                    // Example: action 6 gives 6 % 3 == 0, so 1 unit; action 4 gives 5 units;
                    // action 5 gives 10.
                    if (action % 3 == 0) {
                        quantity = 1;
                    } else if (action % 3 > 1) {
                        quantity = 10;
                    } else {
                        quantity = 5;
                    }
                    // addUnit may place fewer than asked when slots run out, so cost and
                    // unitCounts use the count it returns.
                    int added = this.addUnit(unit, quantity);
                    this.unitCounts[unit - 16] += added;
                    this.cost = this.cost + CommandHandler.unitStats[unit][0] * added;
                    this.childAt(8).setSelectable(true);
                } else if (action >> 16 == 1) {
                    // The low 16 bits must be a valid slot index, 0 to 6.
                    i = action & 65535;
                    if (this.slotUnit[i] > 0) {
                        this.cost = this.cost - CommandHandler.unitStats[this.slotUnit[i]][0] * this.slotUses[i];
                        this.unitCounts[this.slotUnit[i] - 16] = 0;
                        this.slotUnit[i] = 0;
                        this.slotUses[i] = 0;
                    }
                }
        }

        // Runs after every branch, so a zero total leaves child 8 unselectable even when addUnit
        // placed nothing.
        if (this.cost == 0) {
            this.childAt(8).setSelectable(false);
        }

        // Recomputes which buy buttons the remaining coins allow.
        this.scrollBack();
    }

    // Fills empty slots or tops up slots of the same unit, up to the unit's capacity per slot; returns how many were placed.
    private int addUnit(int unit, int quantity) {
        int added = 0;
        int remaining = quantity;
        int capacity = CommandHandler.unitStats[unit][3];

        // Stops once the whole quantity is placed or the slots run out. Example: capacity 4,
        // quantity 10, empty slots: slot 0 gets 4, slot 1 gets 4 and slot 2 gets 2, so added is
        // 10.
        for (int i = -1; ++i < this.slotCount && added < quantity; ) {
            if (this.slotUses[i] == 0) {
                this.slotUnit[i] = unit;
                if (remaining > capacity) {
                    this.slotUses[i] = capacity;
                    remaining -= capacity;
                    added += capacity;
                } else {
                    this.slotUses[i] = remaining;
                    added += remaining;
                }
            } else if (this.slotUnit[i] == unit) {
                // Example: capacity 4, slot holding 3, remaining 5: the slot fills to 4, added
                // grows by 1 and 4 units carry on to later slots.
                if (remaining > capacity - this.slotUses[i]) {
                    remaining -= capacity - this.slotUses[i];
                    added += capacity - this.slotUses[i];
                    this.slotUses[i] = this.slotUses[i] + (capacity - this.slotUses[i]);
                } else {
                    this.slotUses[i] += remaining;
                    added += remaining;
                }
            }
        }

        return added;
    }

    /**
     * Counts active lanes, then shows up to three of them from the scroll offset, 104 pixels apart
     * starting at y 30, and hides every other lane. The offset is clamped in a local copy so the
     * last page stays full: with 5 active lanes and offset 4 it drops to 2.
     */
    private void updateVisibility() {
        int offset = scrollOffset;
        visibleCount = 0;
        int i;

        for (i = -1; ++i < 5;) {
            if (slotActive[i]) {
                visibleCount++;
            }
        }

        if (visibleCount > 3) {
            while (offset + 3 > visibleCount) {
                offset--;
            }
        } else if (visibleCount == 3 && offset > 0) {
            offset = 0;
        }

        int row = -offset;
        int shown = 0;

        for (i = -1; ++i < 5;) {
            if (slotActive[i]) {
                // row counts active lanes relative to the offset, so lanes before it get negative
                // rows and stay hidden.
                if (row >= 0 && shown < 3 && shown < visibleCount) {
                    lanes[i].removeOffset();
                    lanes[i].setTop(30 + row * 104);
                    lanes[i].applyOffset();
                    lanes[i].setHidden(false);
                    shown++;
                } else {
                    lanes[i].setHidden(true);
                }

                row++;
            } else {
                lanes[i].setHidden(true);
            }
        }

        if (cost == 0) {
            childAt(8).setSelectable(false);
        } else {
            childAt(8).setSelectable(true);
        }
    }

    /**
     * For each shown lane, buttons 0, 1 and 2 become selectable only if 1, 5 or 10 units of its
     * type fit in the coins left after cost; hidden lanes get all three disabled. Example: price
     * 30, 200 coins and cost 80 give a budget of 120, so only button 0 is enabled, since 5 units
     * cost 150.
     */
    private void scrollBack() {
        int budget = GameScreen2.coins - this.cost;
        int i = -1;

        while (++i < this.lanes.length) {
            if (!this.lanes[i].hidden) {
                if (CommandHandler.unitStats[this.lanes[i].unitType][0] <= budget) {
                    this.lanes[i].childAt(0).setSelectable(true);
                } else {
                    this.lanes[i].childAt(0).setSelectable(false);
                }

                if (CommandHandler.unitStats[this.lanes[i].unitType][0] * 5 <= budget) {
                    this.lanes[i].childAt(1).setSelectable(true);
                } else {
                    this.lanes[i].childAt(1).setSelectable(false);
                }

                if (CommandHandler.unitStats[this.lanes[i].unitType][0] * 10 <= budget) {
                    this.lanes[i].childAt(2).setSelectable(true);
                } else {
                    this.lanes[i].childAt(2).setSelectable(false);
                }

                if (!this.lanes[i].childAt(0).enabled && !this.lanes[i].childAt(1).enabled && !this.lanes[i].childAt(2).enabled) {
                }
            } else {
                this.lanes[i].childAt(0).setSelectable(false);
                this.lanes[i].childAt(1).setSelectable(false);
                this.lanes[i].childAt(2).setSelectable(false);
            }
        }

    }

    /**
     * Draws three lane frames whatever the number of active lanes, then two headings, a scroll bar
     * when more than three lanes are active, the header image with the cost beside it, the shown
     * lanes' buttons, and each slot's icon, fill bar and unit frame.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        int ascent = BitmapFont.getInstance(-1).getAscent(1);

        int i;
        for (i = -1; ++i < 3;) {
            g.setColor(11099394);
            g.fillRoundRect(130, 30 + i * 104, 101, 101, 8, 8);
            g.setColor(11102466);
            g.fillRoundRect(234, 30 + i * 104, 446, 101, 8, 8);
            g.setColor(5318656);
            g.drawRoundRect(130, 30 + i * 104, 100, 100, 8, 8);
            g.drawRoundRect(234, 30 + i * 104, 445, 100, 8, 8);
        }

        // Shifts the heading by half the gap between 12 and the font's ascent.
        BitmapFont.getInstance(-1).drawText(g, 1, "" + GameScreen.getString(88), 234, 18 - (12 - ascent) / 2, 1);
        BitmapFont.getInstance(-1).drawText(g, 1, "" + GameScreen.getString(89), 376, 18 - (12 - ascent) / 2, 1);
        int hiddenCount;
        if ((hiddenCount = this.visibleCount - 3) > 0) {
            // Example: 5 active lanes out of 5 give hiddenCount 2 and a bar 300 - 120 - 2 = 178
            // pixels tall; offset 1 puts its top at 42 + 60 + 1 = 103.
            int barHeight = 300 - hiddenCount * 300 / this.lanes.length - 2;
            int barY = 42 + 300 * this.scrollOffset / this.lanes.length + 1;
            g.setColor(5284854);
            g.fillRoundRect(670, barY, 6, barHeight, 4, 4);
        }

        Image header = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(this.headerIconId >> 24, this.headerIconId & 16777215));
        Image slotIcon = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(this.iconId >> 24, this.iconId & 16777215));
        header.getWidth();
        g.drawImage(header, 130, 346 + header.getHeight(), 0);
        BitmapFont font = BitmapFont.getInstance(-1);
        String costText = "" + this.cost;
        // The cost is drawn 1.5 header widths right of x 130 and moved up or down by half the gap
        // between font 0's ascent and the header height.
        int textX = 130 + header.getWidth() * 3 / 2;
        int textBottom = 346 + (header.getHeight() << 1);
        int centerOffset = (BitmapFont.getInstance(0).getAscent(0) - header.getHeight()) / 2;
        font.drawText(g, 0, costText, textX, textBottom - centerOffset, 1);

        int painted;
        int lane = 0;
        // Stops after three shown lanes, matching the three frames drawn above.
        for (painted = 0; painted < 3 && lane < this.lanes.length; ++lane) {
            if (!this.lanes[lane].hidden) {
                this.lanes[lane].paintChildren(g);
                this.lanes[lane].childAt(0).setActive(false);
                this.lanes[lane].childAt(1).setActive(false);
                this.lanes[lane].childAt(2).setActive(false);
                ++painted;
            }
        }

        int slot;
        for (slot = -1; ++slot < this.slotCount;) {
            g.setColor(0);
            if (this.slotUses[slot] > 0) {
                if (slotIcon != null) {
                    g.drawImage(slotIcon, this.slotPositions[slot][0], this.slotPositions[slot][1], 0);
                }

                g.setColor(65280);
                // The fill width scales slotUses against capacity over 29 pixels; for example, 2
                // of 4 gives 14.
                int barWidth = 29 * this.slotUses[slot] / CommandHandler.unitStats[this.slotUnit[slot]][3];
                g.fillRoundRect(this.slotPositions[slot][0], this.slotPositions[slot][1] + 30 + 3, barWidth, 12, 4, 4);
                g.setColor(0);
                g.drawRoundRect(this.slotPositions[slot][0], this.slotPositions[slot][1] + 30 + 3, 29, 12, 4, 4);
                // One Animation is reused for every slot, with its frame set to the slot's unit id
                // before each paint.
                this.info.setFrame(this.slotUnit[slot]);
                this.info.setPosition(this.slotPositions[slot][0], this.slotPositions[slot][1]);
                this.info.paint(g);
            } else {
                g.setColor(0);
                g.drawRoundRect(this.slotPositions[slot][0], this.slotPositions[slot][1] + 30 + 3, 29, 12, 4, 4);
            }
        }
    }

    /**
     * The parent sees the key first, and this screen acts only if the parent did not handle it.
     * Key 2 moves toward column 0 or from child 8 to child 10, key 3 the other way, and keys 4 and
     * 5 move between lanes. It returns only the parent's result, so a key acted on here still
     * reports false.
     */
    public final boolean keyPressed(int key) {
        boolean handled = false;
        if (super.parent != null) {
            handled = super.parent.keyPressed(key);
        }

        if (!handled) {
            boolean moved;
            if (key == 2) {
                if (this.confirmFocus) {
                    this.confirmFocus = false;
                    this.childAt(8).setActive(false);
                    this.navOnAction = true;
                    this.childAt(10).setActive(true);
                } else if (!this.navOnAction && this.cursorColumn > 0) {
                    this.lanes[this.cursorRow].childAt(this.cursorColumn).setActive(false);
                    this.lanes[this.cursorRow].childAt(--this.cursorColumn).setActive(true);
                }
            }

            if (key == 3) {
                if (this.navOnAction && this.childAt(8).enabled) {
                    this.navOnAction = false;
                    this.childAt(10).setActive(false);
                    this.confirmFocus = true;
                    this.childAt(8).setActive(true);
                } else if (!this.navOnAction && this.cursorColumn < 2 && this.lanes[this.cursorRow].childAt(this.cursorColumn + 1).enabled) {
                    this.lanes[this.cursorRow].childAt(this.cursorColumn).setActive(false);
                    this.lanes[this.cursorRow].childAt(++this.cursorColumn).setActive(true);
                }
            }

            int row;
            if (key == 4) {
                moved = false;
                if (this.cursorRow > 0) {
                    // Searches upward for the nearest lane whose first button is enabled. The
                    // column is kept if every button up to it is enabled there; otherwise it drops
                    // to the last enabled one in that run.
                    for (row = this.cursorRow - 1; row >= 0; --row) {
                        if (this.lanes[row].childAt(0).enabled) {
                            if (this.cursorColumn == 0) {
                                this.cursorRow = row;
                                moved = true;
                            } else {
                                int column = 0;

                                while (this.lanes[row].childAt(column + 1).enabled) {
                                    ++column;
                                    if (this.cursorColumn == column) {
                                        break;
                                    }
                                }

                                this.cursorColumn = column;
                                this.cursorRow = row;
                                moved = true;
                            }
                            break;
                        }
                    }
                }

                if (this.navOnAction && moved) {
                    this.navOnAction = false;
                    this.childAt(10).setActive(false);
                }

                if (this.confirmFocus && moved) {
                    this.confirmFocus = false;
                    this.childAt(8).setActive(false);
                }
            }

            if (key == 5) {
                // Searches downward among the first visibleCount lanes; if none has an enabled
                // first button, focus goes to child 10 instead.
                if (this.cursorRow < this.visibleCount - 1) {
                    row = this.cursorRow + 1;
                    moved = false;

                    while (row < this.visibleCount) {
                        if (this.lanes[row].childAt(0).enabled) {
                            if (this.cursorColumn == 0) {
                                this.cursorRow = row;
                                moved = true;
                                break;
                            }

                            int column = 0;

                            while (this.lanes[row].childAt(column + 1).enabled) {
                                ++column;
                                if (this.cursorColumn == column) {
                                    break;
                                }
                            }

                            this.cursorColumn = column;
                            this.cursorRow = row;
                            moved = true;
                            break;
                        }

                        ++row;
                    }

                    if (!moved) {
                        this.navOnAction = true;
                        ++this.cursorRow;
                        this.childAt(10).setActive(true);
                    }
                } else if (!this.navOnAction && !this.confirmFocus) {
                    this.navOnAction = true;
                    ++this.cursorRow;
                    this.childAt(10).setActive(true);
                }
            }
        }

        return handled;
    }

    /**
     * Key 6 acts on the focused item. On child 10 it empties every slot like action 153, and on
     * child 8 it activates that child. Otherwise it activates the focused lane button and then
     * recomputes the cursor from the current enabled states. Key 1 activates child 9. Like
     * keyPressed, it returns only the parent's result.
     */
    public final boolean fireKey(int key) {
        boolean handled = false;
        if (super.parent != null) {
            handled = super.parent.fireKey(key);
        }

        if (!handled) {
            if (key == 6) {
                if (this.navOnAction) {
                    int i = -1;
                    while (++i < this.slotCount) {
                        if (this.slotUnit[i] > 0) {
                            this.cost = this.cost - CommandHandler.unitStats[this.slotUnit[i]][0] * this.slotUses[i];
                            this.unitCounts[this.slotUnit[i] - 16] = 0;
                            this.slotUnit[i] = 0;
                            this.slotUses[i] = 0;
                        }
                    }

                    if (this.cost == 0) {
                        this.childAt(8).setSelectable(false);
                    }

                    this.scrollBack();
                } else if (this.confirmFocus && this.childAt(8).enabled) {
                    this.childAt(8).activate();
                } else if (!this.lanes[this.cursorRow].hidden) {
                    this.lanes[this.cursorRow].childAt(this.cursorColumn).activate();
                    // Move the cursor to the nearest lane and column that is still selectable.
                    int nearestRow = -1;
                    int nearestColumn = -1;
                    // 100 is larger than any gap between five lanes, so the first unlocked lane
                    // with an enabled first button is always taken at first.
                    int bestDistance = 100;
                    int unlockedIndex = 0;

                    for (int i = -1; ++i < 5;) {
                        if (!this.lanes[i].locked) {
                            if (this.lanes[i].childAt(0).enabled && Math.abs(this.cursorRow - i) < bestDistance) {
                                // nearestRow counts unlocked lanes only, so it is a position among
                                // unlocked lanes, while the distance uses the lane's own index.
                                nearestRow = unlockedIndex;
                                nearestColumn = 0;
                                bestDistance = Math.abs(this.cursorRow - i);
                                // Column 0 starts as the candidate at distance cursorColumn;
                                // columns 1 and 2 are tried only while each is enabled, and the
                                // closest is kept.
                                int columnDistance = Math.abs(this.cursorColumn);

                                for (int column = 1; column < 3 && this.lanes[i].childAt(column).enabled; ++column) {
                                    if (Math.abs(this.cursorColumn - column) < columnDistance) {
                                        columnDistance = Math.abs(this.cursorColumn - column);
                                        nearestColumn = column;
                                    }
                                }
                            }

                            ++unlockedIndex;
                        }
                    }

                    // No unlocked lane has an enabled first button, so focus falls to child 10
                    // with cursorRow just past the visible lanes.
                    if (nearestRow == -1) {
                        this.navOnAction = true;
                        this.cursorRow = this.visibleCount;
                        this.childAt(10).setActive(true);
                    } else {
                        this.lanes[this.cursorRow].childAt(this.cursorColumn).setActive(false);
                        this.cursorRow = nearestRow;
                        this.cursorColumn = nearestColumn;
                        this.lanes[this.cursorRow].childAt(this.cursorColumn).setActive(true);
                    }
                }
            }

            if (key == 1) {
                this.childAt(9).activate();
            }
        }

        return handled;
    }

    /**
     * Offers the press to each shown lane until one handles it, records y as the drag start, then
     * passes the press to the container.
     */
    public final boolean pointerPressed(int x, int y) {
        int i = -1;

        do {
            ++i;
        } while (i < this.lanes.length && (this.lanes[i].hidden || !this.lanes[i].pointerPressed(x, y)));

        this.lastDragY = y;
        return super.pointerPressed(x, y);
    }

    /**
     * Every shown lane receives the release, unlike a press, which stops at the first lane that
     * takes it.
     */
    public final boolean pointerReleased(int x, int y) {
        int i = -1;

        while (++i < this.lanes.length) {
            if (!this.lanes[i].hidden) {
                this.lanes[i].pointerReleased(x, y);
            }
        }

        return super.pointerReleased(x, y);
    }

    /**
     * Drags inside x 130 to 346 and y 30 to 346 scroll one lane per event. An upward move reveals
     * later lanes, and any other move, including no vertical change, scrolls back toward offset 0.
     */
    public final boolean pointerDragged(int x, int y) {
        if (x > 130 && x < 346 && y > 30 && y < 346) {
            if (y - this.lastDragY < 0) {
                if (this.scrollOffset + 3 < this.visibleCount) {
                    ++this.scrollOffset;
                    this.updateVisibility();
                }
            } else if (this.scrollOffset > 0) {
                --this.scrollOffset;
                this.updateVisibility();
            }
        }

        // Updated on every drag, even outside that area, so each direction is measured from the
        // previous event.
        this.lastDragY = y;
        return super.pointerDragged(x, y);
    }
}
