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
    private int bonusTime = -(1 << 11); //bonus time that speeds up the attack
    protected int attackProgress = 0; //attack animation progress
    private int tickCount = 0; //counter for attack ticks
    protected int tickLimit = 0; //max ticks for current attack
    private int speedValue = 120; //current sprite frame delay
    private boolean raising; //true if soldier is raising
    private int spawnDelay = 0; //delay before spawning
    private int riseOffset = 400; //vertical offset for raising animation
    public static int liveCount = 0;

    public Soldier(int lane, int level, int spawnDelay, byte type) {
        super(lane, level, type);
        this.spawnDelay = spawnDelay;
        reset();
        showBadge = false;
    }

    public final void setPartner(Soldier partner) {
        this.partner = partner;
    }

    public final void setStage(int stage) {
        this.stage = (byte) stage;
    }

    public final byte getStage() {
        return this.stage;
    }

    public final void setImages(int bar, int head) {
        headImageRef = head;
        barImageRef = bar;
    }

    public final void setEffectSprite(Animation effectSprite) {
        this.effectSprite = effectSprite;
        this.effectSprite.setPosition(CommandHandler.spriteLayout[lane][6], CommandHandler.spriteLayout[lane][7]);
    }

    public final void attach(Animation sprite, Animation nameTag) {
        super.sprite = sprite;
        width = super.sprite.width;
        height = super.sprite.height;
        super.sprite.setFrame(0);
        super.sprite.setPosition(x, y + riseOffset);
        this.nameTag = nameTag;
        this.nameTag.setFrame(CommandHandler.animIds[type][2]);
    }

    public final void paint(Graphics graphics) {
        if (spawnDelay <= 0 && enabled) {
            if (super.sprite != null) {
                super.sprite.setFrame(rank > 0 ? type * 5 + rank - 1 : 0);
                super.sprite.paint(graphics);
                if (showBadge && rank != 0) {
                    badge.paint(graphics);
                }
            }
            if (rank == 0 && nameTag != null) {
                nameTag.paint(graphics);
            }
            Image headImage;
            boolean isHeadImageLoaded = (headImage = (Image) ImageRegistry.images.elementAt(ImageRegistry.indexOf(headImageRef >> 24, headImageRef & 0x00FFFFFF))) != null ? true : false;
            if (isHeadImageLoaded && rank > 0 && !raising) {
                graphics.drawImage(headImage, CommandHandler.spriteLayout[lane][4], CommandHandler.spriteLayout[lane][5], 0);
            }
            if (attacking && !raising) {
                graphics.setColor(255);
                int i2 = CommandHandler.roundTimes[rank] << 11;
                Image barImage = (Image) ImageRegistry.images.elementAt(ImageRegistry.indexOf(barImageRef >> 24, barImageRef & 0x00FFFFFF));
                if (isHeadImageLoaded && barImage != null) {
                    int i7 = ((i2 - attackProgress) * headImage.getHeight()) / i2;
                    graphics.setClip(CommandHandler.spriteLayout[lane][4], CommandHandler.spriteLayout[lane][5] + (headImage.getHeight() - i7), headImage.getWidth(), i7);
                    graphics.drawImage(barImage, CommandHandler.spriteLayout[lane][4], CommandHandler.spriteLayout[lane][5], 0);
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

    public final void setDelay(int delay) {
        tickLimit = delay;
    }

    private void updatePosition() {
        if (stage == 0 && rank == 0) {
            x = CommandHandler.spriteLayout[lane][0] + (lane < 3 ? 20 : 0);
            y = CommandHandler.spriteLayout[lane][1] - height;
            fixedX = x << 11;
            fixedY = y << 11;
        } else if (stage == 1) {
            x = CommandHandler.spriteLayout[lane][8];
            y = CommandHandler.spriteLayout[lane][9] - height;
            fixedX = x << 11;
            fixedY = y << 11;
        }
        super.sprite.setPosition(x, y + riseOffset);
        if (rank == 0 && nameTag != null) {
            nameTag.setPosition(x + 6, y + 8 - riseOffset);
        }
    }

    public final void advance() {
        ++tickCount;
        if (tickCount >= tickLimit) {
            attacking = true;
            attackProgress = CommandHandler.roundTimes[rank] << 11;
            if (++liveCount >= 6) {
                LevelMenu.queueLevel(12);
            }
            if (effectSprite != null) {
                Animation effect;
                (effect = effectSprite).frame = 0;
                effect.frameId = effect.frames == null ? effect.frame : (int) effect.frames[effect.frame];
                effect.elapsed = 0L;
            }
        }
    }

    public final void reset() {
        raising = true;
        riseOffset = 400;
    }

    public final void setLevel(int size) {
        super.setLevel(size);
        updatePosition();
    }

    public final void upgrade(int i1) {
        if (!(i1 <= 0 && rank <= 0)) {
            boolean z = false;
            if (!GameScreen2.trySpendCoins(CommandHandler.upgradeCosts[type][rank + 1])) {
                if (animation != null) {
                    animation.play(23, -1, -1, false);
                }
                z = true;
            }
            if (!z && (partner == null || !partner.raising)) {
                rank = (byte) (i1 > 0 ? rank + i1 : 0);
                if (rank > 0 && partner != null) {
                    stage = 0;
                    Soldier soldier;
                    (soldier = partner).stage = 1;
                    if (soldier.rank > 0) {
                        soldier.baseUpgrade(0);
                        soldier.attacking = false;
                        soldier.tickCount = 0;
                        soldier.tickLimit = 0;
                        soldier.updatePosition();
                    }
                }
                if (animation != null && rank == 1) {
                    animation.start(id, lane, rank);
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
        if (rank > 0 && rank < LevelTable.levels[type][0]) {
            showBadge = true;
            if (badge != null) {
                if (GameScreen2.coins >= CommandHandler.upgradeCosts[type][rank + 1]) {
                    badge.setAffordable(true);
                } else {
                    badge.setAffordable(false);
                }
                badge.setVisible(false);
            }
        }
    }

    public final void setTiming(int tickLimit, boolean attacking, int attackProgress) {
        this.tickLimit = tickLimit;
        this.attacking = attacking;
        this.attackProgress = attackProgress;
    }

    public final boolean onKey(int key) {
        if (key != 6 || rank <= 0 || raising) {
            return false;
        }
        if (attacking) {
            if (bonusTime <= 0) {
                bonusTime = 409;
            } else {
                bonusTime += 409;
            }
        } else if (tickLimit <= 0) {
            animation.startAnimation(id, CommandHandler.animIds[type][0], CommandHandler.animIds[type][1], rank);
        }
        return false;
    }

    public final boolean onPress(int i1, int i2) {
        if (!enabled) {
            return false;
        }
        if (super.onPress(i1, i2)) {
            if (rank == 0) {
                upgrade(1);
                return true;
            }
            if (rank > 0 && !raising) {
                if (attacking) {
                    if (bonusTime <= 0) {
                        bonusTime = 409;
                    } else {
                        bonusTime += 409;
                    }
                } else if (tickLimit <= 0) {
                    animation.startAnimation(id, CommandHandler.animIds[type][0], CommandHandler.animIds[type][1], rank);
                }
            }
            return true;
        }
        return false;
    }

    public final void setEnabled(boolean z) {
        enabled = z;
    }

    public final void update(long elapsedTime) {
        if (!enabled) {
            return;
        }
        activateBadge();

        if (raising) {
            if ((spawnDelay = (int) (spawnDelay - elapsedTime)) > 0) {
                return;
            }
            riseOffset = (int) (riseOffset - 400L * elapsedTime / 1000L);
            if (riseOffset < 0) {
                raising = false;
                riseOffset = 0;
                if( rank == 0 && GameScreen2.getStage()==2 && animation!=null){
                    this.animation.play(19, x + width/2, y + height/2, false);
                }
                if( type == 0 && rank>0 && animation!=null ){
                    this.animation.play(20, x + width/2, y + height/2, false);
                }
            }
            if (super.sprite != null) {
                super.sprite.setPosition(x, y - riseOffset);
            }
            if (rank == 0 && nameTag != null) {
                nameTag.setPosition(x + 6, y + 8 - riseOffset);
            }
            if (showBadge && badge != null) {
                badge.setPosition(CommandHandler.spriteLayout[lane][2], CommandHandler.spriteLayout[lane][3] - riseOffset);
            }
            return;
        }

        if (attacking) {
            int speed;
            if (effectSprite != null) {
                effectSprite.update(elapsedTime);
            }
            int amount = 2048;
            speed = 120;
            if (bonusTime >= 0) {
                bonusTime -= (int) ((elapsedTime << 11) / 1000L);
                amount += 682;
                speed = bonusTime > 1024 ? 80 : 100;
            }
            if (speedValue != speed) {
                speedValue = speed;
                super.sprite.frameDelay = speedValue;
            }
            attackProgress -= (int) ((amount * elapsedTime) / 1000L);
            if (attackProgress <= 0) {
                attacking = false;
                --liveCount;
                Soldier soldier;
                if ((soldier = this).animation != null) {
                    for (int i3 = 0; i3 < soldier.tickLimit; ++i3) {
                        soldier.animation.play(CommandHandler.animIds[soldier.type][2], CommandHandler.spriteLayout[lane][10] + MathUtil.random() % 4, CommandHandler.spriteLayout[lane][11] + MathUtil.random() % 4, 0);
                    }
                }
                soldier.tickCount = 0;
                soldier.tickLimit = 0;
            }
        }
    }

    // Runs the inherited upgrade on another soldier, bypassing this class's override.
    private void baseUpgrade(int value) {
        super.upgrade(value);
    }
}
