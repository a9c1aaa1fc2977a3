/*
 * Stand-in for Nokia's UI API, which no package registry serves: only the member that the game
 * calls. DirectUtils hands out the implementation, which draws through MIDP 2's drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    // Nokia manipulation codes: FLIP_HORIZONTAL 8192, FLIP_VERTICAL 16384, ROTATE_90/180/270 as
    // degrees counter-clockwise; a flip and a rotation add up.
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
