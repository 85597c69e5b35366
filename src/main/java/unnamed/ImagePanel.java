/*
 * Fills its bounds with one colour after the container paints, then draws its registered image
 * centred on top; keys are only passed to the parent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImagePanel extends Container {

    private int imageId;
    private int fillColor;

    public ImagePanel(int id, InputListener listener, int imageId, int fillColor) {
        super(id, listener);
        this.imageId = imageId;
        this.fillColor = fillColor;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        Image image;
        if ((image = (Image) ImageRegistry.resources.elementAt(ImageRegistry.indexOf(imageId >> 24, imageId & 16777215))) != null) {
            // Example: width 100 and an image 40 wide give an offset of (100 - 40) >> 1 = 30.
            g.drawImage(image, x + (width - image.getWidth() >> 1), y + (height - image.getHeight() >> 1), 0);
        }
    }

    public final void removeOffset() {
        super.removeOffset();
    }

    /**
     * Returns the parent's result, or false without a parent.
     */
    public final boolean keyPressed(int key) {
        boolean handled = false;
        if (super.parent != null) {
            handled = super.parent.keyPressed(key);
        }
        return handled;
    }

    public final boolean fireKey(int key) {
        boolean handled = false;
        if (super.parent != null) {
            handled = super.parent.fireKey(key);
        }
        return handled;
    }
}
