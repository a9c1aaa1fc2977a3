import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Starts the MIDlet once in MicroEmulator, then drives its screen frame by frame. */
final class Game {
    static GameScreen screen;
    static Graphics graphics;

    /** A new game on level 1, with the loop stopped so that tests step it themselves. */
    static void start() throws Exception {
        if (screen == null) {
            // MicroEmulator runs the MIDlet once per JVM; every test shares this screen.
            Headless.main(new String[] {"--usesystemclassloader", "cMIDlet"});
            screen = cMIDlet.gameScreen;
            // An offscreen 240 x 320 target for paint.
            graphics = Image.createImage(240, 320).getGraphics();
        }
        // Stops the loop thread; the sleep lets it finish its last frame, so the loop does not
        // race the test.
        cMIDlet.instance.pauseApp();
        Thread.sleep(200);
        // Zero so that newGame puts the hero at his record.
        GameScreen.levelIndex = 0;
        // Fresh counters and stats, so opened doors and gained progress do not carry over to the
        // next test.
        GameScreen.counters = new int[128];
        GameScreen.stats = new int[11];
        GameScreen.random = new java.util.Random();
        GameScreen.inputLocked = GameScreen.dialogPending = GameScreen.gameOver = false;
        GameScreen.fadePhase = GameScreen.cameraTargetIndex = GameScreen.heldKeys = GameScreen.keyState = 0;
        GameScreen.newGame();
        // Two frames let the new level settle before tests check it.
        frames(2);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Paint runs too, because it advances flashes and fades.
            GameScreen.tick();
            screen.paint(graphics);
        }
    }

    static int code(int gameAction) {
        return screen.getKeyCode(gameAction);
    }

    static void hold(int keyCode) {
        screen.keyPressed(keyCode);
    }

    static void release(int keyCode) {
        screen.keyReleased(keyCode);
    }

    /** A press and release within one frame. */
    static void tap(int keyCode) {
        screen.keyPressed(keyCode);
        frames(1);
        // The release comes after the frame, so tick sees the press.
        screen.keyReleased(keyCode);
    }

    static Actor hero() {
        return GameWorld.activeObjects[0];
    }

    static Actor actor(int slot) {
        return GameWorld.activeObjects[slot];
    }

    static int x(Actor actor) {
        // Positions are 8.8 fixed point; >> 8 gives pixels.
        return actor.posX >> 8;
    }

    static int y(Actor actor) {
        return actor.posY >> 8;
    }

    /** Puts the hero at (x, 255) past the story trigger and lets the camera catch up. */
    static void stand(int x) {
        actor(5).flags[3] = false;
        place(hero(), x, 255);
        // 120 frames let the camera follow him there.
        frames(120);
    }

    static void place(Actor actor, int x, int y) {
        actor.posX = x << 8;
        actor.posY = y << 8;
    }

    static final int RIGHT = Canvas.RIGHT, LEFT = Canvas.LEFT, UP = Canvas.UP, FIRE = Canvas.FIRE;
}
