/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), written for running the game in
 * MicroEmulator, which does not ship that API. Only what the game uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    private DirectUtils() {
    }

    /** Gives a DirectGraphics that draws on the given Graphics, with its clip and translation. */
    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                if (manipulation == 0) {
                    graphics.drawImage(image, x, y, anchor);
                } else if (manipulation == FLIP_HORIZONTAL) {
                    // MicroEmulator's drawRegion puts a region anchored RIGHT or HCENTER one pixel
                    // too far right, so the left edge is worked out here and the region anchored LEFT.
                    int width = image.getWidth();
                    if ((anchor & Graphics.RIGHT) != 0) {
                        x -= width;
                    } else if ((anchor & Graphics.HCENTER) != 0) {
                        x -= width / 2;
                    }
                    graphics.drawRegion(image, 0, 0, width, image.getHeight(), Sprite.TRANS_MIRROR, x, y,
                            Graphics.LEFT | (anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)));
                } else {
                    throw new IllegalArgumentException("manipulation " + manipulation
                            + " is not supported by this stand-in");
                }
            }
        };
    }
}
