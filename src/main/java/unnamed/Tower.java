package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tower extends Actor {

    private static byte LOW_HEALTH_SPEED_INDEX = 1;
    private static byte RELOAD_INDEX = 2;
    private static byte ATTACK_INDEX = 3;
    private static byte COOLDOWN_INDEX = 4;
    private static byte DAMAGE_INDEX = 5;
    private static byte HEALTH_INDEX = 6;
    public static byte FRAME_INDEX_ALT = 7;
    public static byte SOUND_INDEX = 8;

    /**
     * There is one row per type, indexed by the constants above, with 11 fractional bits. Type 0
     * holds 102400 health and loses 6144 per second, lasting about 16.7 s. Type 1 lasts 20 s and
     * type 2 lasts 25 s.
     */
    public static int[][] levels = new int[][]{

        new int[]{
            25, //walking speed
            55, //walking speed at low health
            40960, //fire timer threshold
            20480, //amount drained from the target
            2, //drain cooldown in seconds
            6144, //health lost per second
            102400, //max health
            5,
            17 //sound effect index
        },

        new int[]{
            25, //walking speed
            55, //walking speed at low health
            40960, //fire timer threshold
            20480, //amount drained from the target
            2, //drain cooldown in seconds
            20480, //health lost per second
            409600, //max health
            2,
            18 //sound effect index
        },

        new int[]{
            25, //walking speed
            55, //walking speed at low health
            40960, //fire timer threshold
            20480, //amount drained from the target
            2, //drain cooldown in seconds
            40960, //health lost per second
            1024000, //max health
            1,
            19 //sound effect index
        },

        new int[]{
            25, //walking speed
            55, //walking speed at low health
            40960, //fire timer threshold
            20480, //amount drained from the target
            2, //drain cooldown in seconds
            40960, //health lost per second
            1024000,
            2,
            20 //sound effect index
        }
    };

    private boolean destroyed = false; //set while dying or draining a target; stops the health loss
    private int health; //tower health
    private int deathTimer = 0; //timer for death animation
    private int attackCooldown = 0; //cooldown timer before next attack
    /**
     * The first output is staggered by less than 6 s (12288), on top of the 20 s threshold.
     */
    private int fireTimer = -MathUtil.random() % (3 << 12); //timer for firing/reload effect
    private Icon target = null; //current target (if any)
    private int imageRef;
    private boolean silent;

    public Tower(int x, int type, boolean silent) {
        super(x, type);
        speed = levels[type][0];
        health = levels[type][HEALTH_INDEX];
        this.silent = silent;
    }

    public final void update(long deltaMillis) {
        byte oldState = state;
        super.update(deltaMillis);
        // Any state change from Actor drops the target.
        if (state != oldState && target != null) {
            target = null;
        }
        if (!hidden && !inactive) {
            // A delay that turns negative fires the node and sound once, then is clamped to 0 so
            // they do not repeat.
            if (delay < 0) {
                delay = 0;
                if (listener != null) {
                    listener.showNode(type, x + width / 2, y + height / 2, false);
                }
                if (!silent) {
                    GameScreen2.addCounter(levels[type][SOUND_INDEX],1);
                }
            }
            if (!destroyed) {
                health -= levels[type][DAMAGE_INDEX] * deltaMillis / 1000;
            }
            // Below 40% health, and with no target, the tower asks for one and switches to the
            // low-health speed. It repeats this every update until a target is set.
            if (health < levels[type][HEALTH_INDEX] * 40 / 100 && target == null) {
                listener.markTarget(id);
                speed = levels[type][LOW_HEALTH_SPEED_INDEX];
            }
            if (health <= 0 && !destroyed) {
                // 3072 at 2048 per second gives a 1.5 s death timer. Frame info flag 1 maps to
                // transform 2.
                deathTimer = 3 << 10;
                destroyed = true;
                attacking = false;
                animation.frames = CommandHandler.frameData[type][CommandHandler.frameInfo[type][state > 4 ? 10 : 11][0]];
                animation.transform = CommandHandler.frameInfo[type][state > 4 ? 10 : 11][1] == 1 ? 2 : 0;
                animation.setPosition(x, y);
                animation.frameDelay = (3 << 10) / CommandHandler.frameData[type][CommandHandler.frameInfo[type][state > 4 ? 10 : 11][0]].length;
            }
            if (health <= 0 && deathTimer >= 0) {
                deathTimer -= (deltaMillis << 11) / 1000L;
            }
            if (deathTimer < 0) {
                listener.removeUnit(1, type, id);
                return;
            }
            if (target != null) {
                area = Actor.defaultArea;
                if (target != null) {
                    Icon enemy = target;
                    int footX = x + width / 2 - 8;
                    int footY = y + height - 8;
                    int inReach = 0;
                    // The tower is in reach when its 4x4 foot box lies inside the middle half of
                    // the target. For example, tileX 100 with width 40 needs footX >= 110 and
                    // footX+4 <= 130.
                    if (enemy.tileX + enemy.width / 4 <= footX && enemy.tileX + enemy.width * 3 / 4 >= footX + 4) {
                        if (enemy.tileY + enemy.height / 4 <= footY && enemy.tileY + enemy.height * 3 / 4 >= footY + 4) {
                            inReach = 1;
                        }
                    }
                    if (inReach != 0) {
                        if (!destroyed) {
                            destroyed = true;
                            animation.frames = CommandHandler.frameData[type][CommandHandler.frameInfo[type][state > 4 ? 8 : 9][0]];
                            animation.transform = CommandHandler.frameInfo[type][state > 4 ? 8 : 9][1] == 1 ? 2 : 0;
                            animation.setPosition(x, y);
                            animation.frameDelay = 240;
                        }
                        this.attacking = false;
                        if (attackCooldown <= 0) {
                            int drain = levels[type][ATTACK_INDEX];
                            // The tower gains the drain amount, or only the life the target had
                            // left. For example, life 8192 against a drain of 20480 gains 8192.
                            // The cooldown of 4096 means one drain every 2 s.
                            health += target.life > 0 ? (target.life -= drain) > 0 ? drain : drain + target.life : 0;
                            attackCooldown = levels[type][COOLDOWN_INDEX] << 11;
                        }
                    }
                }
                if (attackCooldown > 0) {
                    attackCooldown -= (deltaMillis << 11) / 1000L;
                }
            }
            // The target is released once health is back at its maximum.
            if (target != null && health >= levels[type][HEALTH_INDEX]) {
                clearTarget();
            }
            // Reaching 40960 (20 s) spawns the type's product at the tower and restarts with a new
            // random offset.
            if (fireTimer >= levels[type][RELOAD_INDEX]) {
                fireTimer = -MathUtil.random() % (3 << 12);
                listener.spawnEnemy(CommandHandler.animalProducts[type], x, y, 0);
            }
            fireTimer += (deltaMillis << 11) / 1000L;
            return;
        }
    }

    public final void setImageRef(int imageRef) {
        this.imageRef = imageRef;
    }

    /**
     * Clears the target if it has the given id.
     *
     * @param id the id of the target to check
     */
    public final void onTargetRemoved(int id) {
        if (target != null && target.id == id) {
            clearTarget();
        }
    }

    /**
     * Clears the current target and resets attack/animation state.
     */
    private void clearTarget() {
        // This restores the walking speed and resumes health loss.
        attacking = true;
        target = null;
        speed = levels[type][0];
        attackCooldown = 0;
        destroyed = false;
        animation.frameDelay = 120;
        reset();
    }


    /**
     * Sets a new target and points the direction toward it.
     *
     * @param target the target icon to attack
     */
    public final void setTarget(Icon target) {
        if (target != null) {
            this.target = target;
            int[] center = target.getCenter();
            int distX = Math.abs(x + width / 2 - 8 - center[0]);
            int distY = Math.abs(y + height - 8 - center[1]);
            // The minimum of 1 avoids division by zero. The direction is a unit vector scaled by
            // 2048. For example, dx 30 and dy 40 give distance 50 and dirX = 30*2048/50 = 1228.
            int distance = Math.max(1, MathUtil.sqrt(distX * distX + distY * distY));
            dirX = ((center[0] << 11) - (x + width / 2 - 8 << 11)) / distance;
            dirY = ((center[1] << 11) - (y + height - 8 << 11)) / distance;
            angle = toAngle(dirX);
            state = getAttackState();
            reset();
        }
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        Image originalImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(imageRef >> 24, imageRef & 0x00FFFFFF));
        if (!hidden && originalImage != null) {
            Image baseImage = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(baseImageRef >> 24, baseImageRef & 0x00FFFFFF));
            graphics.drawImage(baseImage, x + (width - baseImage.getWidth()) / 2, y + height - baseImage.getHeight(), 0);
            // The bar width follows the health share. For example, half health shows half the
            // image.
            int visibleWidth = originalImage.getWidth() * health / levels[type][HEALTH_INDEX];
            graphics.setClip(x + (width - originalImage.getWidth()) / 2, y + height, visibleWidth, originalImage.getHeight());
            graphics.drawImage(originalImage, x + (width - originalImage.getWidth()) / 2, y + height, 0);
            graphics.setClip(0, 0, 800, 480);
        }
    }

}
