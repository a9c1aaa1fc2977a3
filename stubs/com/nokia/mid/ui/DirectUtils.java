/*
 * Stand-in for Nokia's UI API, which no package registry serves: only the member that the game
 * calls. The DirectGraphics it returns draws the whole image under the matching MIDP 2 transform.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // Codes below 8 are already MIDP transforms and pass through.
                int transform = manipulation;
                // Mixes not listed here, such as 8192 + 90 or 8192 + 16384, pass through as raw
                // codes, which drawRegion rejects with IllegalArgumentException. Nokia's
                // DirectGraphics draws any flip and rotation mix.
                switch (manipulation) {
                    case 8192: transform = Sprite.TRANS_MIRROR; break;
                    case 16384: transform = Sprite.TRANS_MIRROR_ROT180; break;
                    case 90: transform = Sprite.TRANS_ROT270; break;
                    case 180: transform = Sprite.TRANS_ROT180; break;
                    case 270: transform = Sprite.TRANS_ROT90; break;
                    case 8192 + 270: transform = Sprite.TRANS_MIRROR_ROT270; break;
                    case 16384 + 270: transform = Sprite.TRANS_MIRROR_ROT90; break;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
