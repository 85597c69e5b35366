/*
 * Models one upgradeable unit in a lane slot. It rises into view after a spawn delay and is bought
 * or upgraded with coins. It counts receiveUnit calls up to tickLimit and then runs a timed attack
 * measured in 11-bit fixed-point seconds. When the attack ends it spawns tickLimit objects through
 * listener.spawnEnemy. Two linked partners share a slot: upgrading one puts it at stage 0 and
 * resets the other to stage 1. update drives the rise and the attack timer, paint draws the icon,
 * head image and a progress bar, and the static liveCount counts attacks in progress across all
 * soldiers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Soldier extends Slot {

    private byte stage; //current stage of the soldier
    private Soldier partner; //partner soldier
    private Animation nameTag; //name tag icon
    private int barImageRef; //bar image drawn over the head icon while attacking
    private int headImageRef; //head icon image
    private Animation effectSprite; //effect/overlay sprite
    protected boolean attacking = false; //true if currently attacking
    /**
     * Units are 1/2048 s. The starting -2048 means no bonus is active, and each fire press adds
     * 409, about 0.2 s.
     */
    private int bonusTime = -(1 << 11); //bonus time that speeds up the attack
    protected int attackProgress = 0; //attack animation progress
    private int tickCount = 0; //counter for attack ticks
    protected int tickLimit = 0; //max ticks for current attack
    private int speedValue = 120; //current sprite frame delay
    private boolean raising; //true if soldier is raising
    private int spawnDelay = 0; //delay before spawning
    private int riseOffset = 400; //vertical offset for raising animation
    /**
     * Shared by all soldiers: it rises when an attack starts and falls when an attack ends or is
     * cancelled by a partner upgrade.
     */
    public static int liveCount = 0;

    public Soldier(int lane, int level, int spawnDelay, byte type) {
        super(lane, level, type);
        this.spawnDelay = spawnDelay;
        // reset sets raising and a 400 px offset, so every new soldier starts hidden above its
        // spot and rises in.
        reset();
        showBadge = false;
    }

    public final void link(Soldier partner) {
        this.partner = partner;
    }

    public final void setRow(int stage) {
        this.stage = (byte) stage;
    }

    public final byte getRow() {
        return this.stage;
    }

    public final void setImageRefs(int bar, int head) {
        headImageRef = head;
        barImageRef = bar;
    }

    public final void setEffect(Animation effectSprite) {
        this.effectSprite = effectSprite;
        this.effectSprite.setPosition(CommandHandler.slotLayout[lane][6], CommandHandler.slotLayout[lane][7]);
    }

    public final void setImages(Animation sprite, Animation nameTag) {
        icon = sprite;
        width = icon.width;
        height = icon.height;
        icon.setFrame(0);
        icon.setPosition(x, y + riseOffset);
        this.nameTag = nameTag;
        this.nameTag.setFrame(CommandHandler.workshopRecipes[type][2]);
    }

    public final void paint(Graphics graphics) {
        if (spawnDelay <= 0 && enabled) {
            if (icon != null) {
                // Frames are grouped five per type: type 2 at level 3 uses frame 2*5+3-1 = 12, and
                // level 0 uses frame 0.
                icon.setFrame(level > 0 ? type * 5 + level - 1 : 0);
                icon.paint(graphics);
                if (showBadge && level != 0) {
                    badge.paint(graphics);
                }
            }
            if (level == 0 && nameTag != null) {
                nameTag.paint(graphics);
            }
            Image headImage;
            // The image refs pack a group in the top 8 bits and an index in the low 24 bits for
            // ImageRegistry.indexOf.
            boolean isHeadImageLoaded = (headImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(headImageRef >> 24, headImageRef & 0x00FFFFFF))) != null ? true : false;
            if (isHeadImageLoaded && level > 0 && !raising) {
                graphics.drawImage(headImage, CommandHandler.slotLayout[lane][4], CommandHandler.slotLayout[lane][5], 0);
            }
            if (attacking && !raising) {
                graphics.setColor(255);
                int roundTime = CommandHandler.roundTimes[level] << 11;
                Image barImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(barImageRef >> 24, barImageRef & 0x00FFFFFF));
                if (isHeadImageLoaded && barImage != null) {
                    // attackProgress starts at roundTime and drains to 0, so the bar grows from
                    // the bottom. For a 40 px head at half progress, filledHeight is 20 and the
                    // clip covers the lower 20 px.
                    int filledHeight = ((roundTime - attackProgress) * headImage.getHeight()) / roundTime;
                    graphics.setClip(CommandHandler.slotLayout[lane][4], CommandHandler.slotLayout[lane][5] + (headImage.getHeight() - filledHeight), headImage.getWidth(), filledHeight);
                    graphics.drawImage(barImage, CommandHandler.slotLayout[lane][4], CommandHandler.slotLayout[lane][5], 0);
                    // The clip is restored to the full 800x480 screen for later drawing.
                    graphics.setClip(0, 0, 800, 480);
                }
                if (effectSprite != null) {
                    effectSprite.paint(graphics);
                    return;
                }
                return;
            }
            return;
        }
    }

    public final void sendUnits(int delay) {
        // tickLimit is both the number of receiveUnit calls needed to start an attack and the
        // number of objects spawned when it ends.
        tickLimit = delay;
    }

    private void updatePosition() {
        // Position changes only for stage 1, or for stage 0 at level 0. Other combinations keep
        // the current x and y.
        if (stage == 0 && level == 0) {
            // Slot layout gives the bottom edge, so height is subtracted. Lanes 0 to 2 are also
            // shifted 20 px right.
            x = CommandHandler.slotLayout[lane][0] + (lane < 3 ? 20 : 0);
            y = CommandHandler.slotLayout[lane][1] - height;
            fixedX = x << 11;
            fixedY = y << 11;
        } else if (stage == 1) {
            x = CommandHandler.slotLayout[lane][8];
            y = CommandHandler.slotLayout[lane][9] - height;
            fixedX = x << 11;
            fixedY = y << 11;
        }
        icon.setPosition(x, y - riseOffset);
        if (level == 0 && nameTag != null) {
            nameTag.setPosition(x + 6, y + 8 - riseOffset);
        }
    }

    public final void receiveUnit() {
        ++tickCount;
        // With tickLimit 0, the first call already starts the attack.
        if (tickCount >= tickLimit) {
            attacking = true;
            attackProgress = CommandHandler.roundTimes[level] << 11;
            // Once six attacks run at the same time, level 12 is queued.
            if (++liveCount >= 6) {
                LevelMenu.queueLevel(12);
            }
            if (effectSprite != null) {
                effectSprite.frame = 0;
                // Rewinds the effect to its first frame, mapped through the frames table when one
                // exists.
                effectSprite.frameId = effectSprite.frames == null ? effectSprite.frame : effectSprite.frames[effectSprite.frame];
                effectSprite.elapsed = 0L;
            }
        }
    }

    public final void reset() {
        raising = true;
        riseOffset = 400;
    }

    public final void setSlotIndex(int size) {
        super.setSlotIndex(size);
        updatePosition();
    }

    public final void upgrade(int amount) {
        // Does nothing for a non-positive amount on an unbought soldier, or while the partner is
        // still rising.
        if (!(amount <= 0 && level <= 0) && (partner == null || !partner.raising)) {
            boolean unpaid = false;
            // The charge is the cost of level+1. If spendCoins fails, node 23 is shown and the
            // level stays as it was.
            if (!GameScreen2.spendCoins(CommandHandler.upgradeCosts[type][level + 1])) {
                if (listener != null) {
                    listener.showNode(23, -1, -1, false);
                }
                unpaid = true;
            }
            if (!unpaid) {
                // A positive amount adds levels, and anything else drops the soldier back to level
                // 0.
                level = (byte) (amount > 0 ? level + amount : 0);
                if (level > 0 && partner != null) {
                    stage = 0;
                    partner.stage = 1;
                    // A leveled partner gets the inherited upgrade(0) and loses its running
                    // attack, so liveCount is reduced here rather than by update.
                    if (partner.level > 0) {
                        partner.baseUpgrade(0);
                        if (partner.attacking) {
                            --liveCount;
                        }
                        partner.attacking = false;
                        partner.tickCount = 0;
                        partner.tickLimit = 0;
                        partner.updatePosition();
                    }
                }
                if (listener != null && level == 1) {
                    listener.start(id, lane, level);
                }
                showBadge = false;
                updatePosition();
                if (partner != null) {
                    partner.updatePosition();
                }
            }
        }
    }

    public final void activateBadge() {
        // The badge appears only between level 1 and one below the type's level cap. It is enabled
        // only when coins cover the next level's cost, and update re-checks this every frame.
        if (level > 0 && level < LevelTable.upgradeLevels[type][0]) {
            showBadge = true;
            if (badge != null) {
                if (GameScreen2.coins >= CommandHandler.upgradeCosts[type][level + 1]) {
                    badge.setEnabled(true);
                } else {
                    badge.setEnabled(false);
                }
                badge.setActive(false);
            }
        }
    }

    public final void restoreState(int tickLimit, boolean attacking, int attackProgress) {
        // Only the fields are restored; liveCount is not adjusted.
        this.tickLimit = tickLimit;
        this.attacking = attacking;
        this.attackProgress = attackProgress;
    }

    public final boolean onKey(int key) {
        // Only the fire key (6) acts, and only on a bought soldier that has finished rising.
        if (key != 6 || level <= 0 || raising) {
            return false;
        }
        if (attacking) {
            // While attacking, a press either restarts an expired bonus at 409 or stacks another
            // 409 onto it.
            if (bonusTime <= 0) {
                bonusTime = 409;
            } else {
                bonusTime += 409;
            }
        } else if (tickLimit <= 0) {
            // When idle and no units are pending, the listener is asked to start this type's
            // recipe animation.
            listener.startAnimation(id, CommandHandler.workshopRecipes[type][0], CommandHandler.workshopRecipes[type][1], level);
        }
        // The method returns false even after acting, so the key is not marked as consumed.
        return false;
    }

    public final boolean pointerReleased(int localX, int localY) {
        if (!enabled) {
            return false;
        }
        if (super.pointerReleased(localX, localY)) {
            // Tapping an unbought soldier buys level 1.
            if (level == 0) {
                upgrade(1);
                return true;
            }
            if (level > 0 && !raising) {
                if (attacking) {
                    if (bonusTime <= 0) {
                        bonusTime = 409;
                    } else {
                        bonusTime += 409;
                    }
                } else if (tickLimit <= 0) {
                    listener.startAnimation(id, CommandHandler.workshopRecipes[type][0], CommandHandler.workshopRecipes[type][1], level);
                }
            }
            return true;
        }
        return false;
    }

    public final void setEnabled(boolean enable) {
        enabled = enable;
    }

    public final void update(long elapsedTime) {
        if (!enabled) {
            return;
        }
        activateBadge();

        if (raising) {
            // spawnDelay counts down first, and the rise begins only once it reaches 0 or below.
            if ((spawnDelay = (int) (spawnDelay - elapsedTime)) > 0) {
                return;
            }
            // The offset falls 400 px per second, so the full rise takes one second; a 50 ms frame
            // moves it 20 px.
            riseOffset = (int) (riseOffset - 400L * elapsedTime / 1000L);
            if (riseOffset < 0) {
                raising = false;
                riseOffset = 0;
                // Hint nodes are shown once, when the rise completes.
                if( level == 0 && GameScreen2.getStage()==2 && listener!=null){
                    this.listener.showNode(19, x + width/2, y + height/2, false);
                }
                if( type == 0 && level>0 && listener!=null ){
                    this.listener.showNode(20, x + width/2, y + height/2, false);
                }
            }
            if (icon != null) {
                icon.setPosition(x, y - riseOffset);
            }
            if (level == 0 && nameTag != null) {
                nameTag.setPosition(x + 6, y + 8 - riseOffset);
            }
            if (showBadge && badge != null) {
                badge.setPosition(CommandHandler.slotLayout[lane][2], CommandHandler.slotLayout[lane][3] - riseOffset);
            }
            return;
        }

        if (attacking) {
            int speed;
            if (effectSprite != null) {
                effectSprite.update(elapsedTime);
            }
            // Normal speed is 2048 per second, so the attack lasts roundTimes[level] seconds. A
            // bonus adds 682, about one third faster.
            int amount = 2048;
            speed = 120;
            if (bonusTime >= 0) {
                bonusTime -= (int) ((elapsedTime << 11) / 1000L);
                amount += 682;
                // The frame delay is 80 ms while more than half a second of bonus remains, 100 ms
                // for the rest of the bonus, and 120 ms without one.
                speed = bonusTime > 1024 ? 80 : 100;
            }
            // The icon's frameDelay is written only when the speed changes.
            if (speedValue != speed) {
                speedValue = speed;
                icon.frameDelay = speedValue;
            }
            attackProgress -= (int) ((amount * elapsedTime) / 1000L);
            if (attackProgress <= 0) {
                attacking = false;
                --liveCount;
                if (listener != null) {
                    for (int i = 0; i < tickLimit; ++i) {
                        // Each spawn is offset from the lane's spawn point by MathUtil.random() %
                        // 4 on both axes, giving a small jitter.
                        listener.spawnEnemy(CommandHandler.workshopRecipes[type][2], CommandHandler.slotLayout[lane][10] + MathUtil.random() % 4, CommandHandler.slotLayout[lane][11] + MathUtil.random() % 4, 0);
                    }
                }
                // Clearing both counters lets the next sendUnits and receiveUnit cycle start
                // fresh.
                tickCount = 0;
                tickLimit = 0;
            }
        }
    }

    // Runs the inherited upgrade on another soldier, bypassing this class's override.
    private void baseUpgrade(int value) {
        super.upgrade(value);
    }
}
