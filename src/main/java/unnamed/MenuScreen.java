package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Container implements CommandHandler, InputListener {

    public MenuScreen(InputListener keyListener) {
        super(11, keyListener);
    }

    public final void handleCommand(int x, int y) {
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        int lineHeight = BitmapFont.getInstance(0).getAscent(0);
        BitmapFont.getInstance(0).drawText(graphics, 0, GameScreen.getString(27), 400, 48 + (lineHeight << 1), 0);
    }

    public final boolean keyPressed(int imageCount) {
        boolean isHandled = false;
        if (parent != null) {
            isHandled = parent.keyPressed(imageCount);
        }
        if (!isHandled) {
            if (imageCount == 4) {
                moveFocus(1);
                isHandled = true;
            }
            if (imageCount == 5) {
                moveFocus(3);
                isHandled = true;
            }
            if (imageCount == 2 && focusIndex == 1) {
                GameScreen.musicSetting = GameScreen.musicSetting == 1 ? 0 : GameScreen.musicSetting;
                Settings.sound = false;
                Settings.music = GameScreen.musicSetting == 1;
                ((MenuItem) childAt(1)).onKeyPressed(imageCount);
            }
            if (imageCount == 3 && focusIndex == 1) {
                GameScreen.musicSetting = GameScreen.musicSetting == 0 ? 1 : GameScreen.musicSetting;
                Settings.sound = false;
                Settings.music = GameScreen.musicSetting == 1;
                ((MenuItem) childAt(1)).onKeyPressed(imageCount);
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

    public final boolean pointerPressed(int imageCount, int imageIndex) {
        return super.pointerPressed(imageCount, imageIndex);
    }

    public final boolean pointerReleased(int imageCount, int imageIndex) {
        return super.pointerReleased(imageCount, imageIndex);
    }

    public final boolean pointerDragged(int imageCount, int imageIndex) {
        return super.pointerDragged(imageCount, imageIndex);
    }
}
