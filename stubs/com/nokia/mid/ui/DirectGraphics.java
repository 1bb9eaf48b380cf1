/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), written for running the game in
 * MicroEmulator, which does not ship that API. Only what the game uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/** Drawing with Nokia's extra image manipulations; get one from DirectUtils.getDirectGraphics. */
public interface DirectGraphics {

    /** Mirrors the image left to right. */
    int FLIP_HORIZONTAL = 8192;

    /**
     * Draws the image at x, y by the anchor (as Graphics.drawImage), mirrored when manipulation is
     * FLIP_HORIZONTAL and as is when it is 0; other manipulations are not supported here.
     */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
