/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), written for running the game in
 * MicroEmulator, which does not ship that API. Only what the game uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A Canvas that takes the whole screen, with no title, ticker or soft key labels. */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
