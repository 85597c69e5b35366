/*
 * Shows a focusable menu container that draws one localized text line and handles its own keys.
 * Each key or fire event goes first to the parent, and this screen acts only when the parent
 * returns false. Left and right keys on the second child switch music off or on and clear the
 * sound flag. The fire key activates whichever child has focus.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Container implements CommandHandler, InputListener {

    public MenuScreen(InputListener keyListener) {
        super(11, keyListener);
    }

    public final void handleCommand(int containerId, int itemId) {
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        // The text baseline sits two ascents below y 48; with an ascent of 20 it lands at y 88.
        int lineHeight = BitmapFont.getInstance(0).getAscent(0);
        BitmapFont.getInstance(0).drawText(graphics, 0, GameScreen.getString(27), 400, 48 + (lineHeight << 1), 0);
    }

    public final boolean keyPressed(int key) {
        boolean isHandled = false;
        if (parent != null) {
            isHandled = parent.keyPressed(key);
        }
        if (!isHandled) {
            if (key == 4) {
                moveFocus(1);
                isHandled = true;
            }
            if (key == 5) {
                moveFocus(3);
                isHandled = true;
            }
            if (key == 2 && focusIndex == 1) {
                // Key 2 only turns music off: a setting of 1 becomes 0, and any other value is
                // left unchanged.
                GameScreen.musicSetting = GameScreen.musicSetting == 1 ? 0 : GameScreen.musicSetting;
                Settings.sound = false;
                Settings.music = GameScreen.musicSetting == 1;
                // The child gets the same key after the globals change, so it sees the new
                // setting.
                childAt(1).onKeyPressed(key);
            }
            if (key == 3 && focusIndex == 1) {
                // Key 3 is the reverse case: a setting of 0 becomes 1.
                GameScreen.musicSetting = GameScreen.musicSetting == 0 ? 1 : GameScreen.musicSetting;
                Settings.sound = false;
                Settings.music = GameScreen.musicSetting == 1;
                childAt(1).onKeyPressed(key);
            }
        }
        return isHandled;
    }

    public final boolean fireKey(int keyCode) {
        boolean isHandled = false;
        if (parent != null) {
            isHandled = parent.fireKey(keyCode);
        }
        if (!isHandled && keyCode == 6 && focusIndex != -1) {
            ((Building) children.elementAt(focusIndex)).activate();
            isHandled = true;
        }
        return isHandled;
    }

    public final boolean pointerPressed(int localX, int localY) {
        return super.pointerPressed(localX, localY);
    }

    public final boolean pointerReleased(int localX, int localY) {
        return super.pointerReleased(localX, localY);
    }

    public final boolean pointerDragged(int localX, int localY) {
        return super.pointerDragged(localX, localY);
    }
}
