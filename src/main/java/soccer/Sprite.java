package soccer;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image sheet read from a resource. drawRegion draws one cell of the sheet by clipping to it.
 * The transform arguments are always 0 in the game.
 */
public class Sprite {
    /**
     * Set by paint each frame.
     */
    static DirectGraphics directGraphics;
    Image image;

    Sprite(String path) {
        try {
            image = Image.createImage(path);
        } catch (java.io.IOException exception) {
            throw new RuntimeException(path);
        }
    }

    final void draw(Graphics graphics, int x, int y, int anchor, int transform) {
        graphics.drawImage(image, x, y, anchor);
    }

    /**
     * Anchor 17 centres the cell on x; 20 puts its top left corner at x, y. The clip is put back
     * as it was afterwards.
     */
    final void drawRegion(Graphics graphics, int x, int y, int srcX, int srcY, int width, int height, int anchor,
            int transform) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
