import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class StoryTest {
    @Before
    public void setUp() throws Exception {
        Game.start();
    }

    @Test
    public void aStageDialogRevealsTurnsAndCloses() {
        Game.hold(Game.code(Game.RIGHT));
        for (int i = 0; i < 100 && !GameScreen.dialogPending; i++) {
            Game.frames(1);
        }
        assertTrue(GameScreen.dialogPending);
        assertEquals(11, GameScreen.storyProgress);
        int x = Game.x(Game.hero());
        Game.frames(3);
        assertEquals(x, Game.x(Game.hero())); // the world waits while the dialog is open
        assertFalse(TextPager.isPageDone());
        Game.tap(Canvas.KEY_NUM5);
        assertTrue(TextPager.isPageDone());
        Game.tap(Canvas.KEY_NUM5); // the second page
        assertTrue(GameScreen.dialogPending);
        assertFalse(TextPager.isPageDone());
        Game.tap(Canvas.KEY_NUM5);
        Game.tap(Canvas.KEY_NUM5);
        assertFalse(GameScreen.dialogPending);
        Game.frames(6);
        assertTrue(Game.x(Game.hero()) > x);
        // A stage with no text opens nothing.
        GameScreen.startStage(5);
        assertFalse(GameScreen.dialogPending);
    }

    private static void walkRight(int frames) {
        Game.hold(Game.code(Game.RIGHT));
        Game.frames(frames);
        Game.release(Game.code(Game.RIGHT));
        Game.frames(2);
    }

    @Test
    public void theKeyOpensItsDoorAndWithoutItTheDoorIsLocked() {
        Actor door = Game.actor(9);
        Game.stand(600);
        walkRight(40);
        assertTrue(GameScreen.dialogPending);
        assertEquals(12, GameScreen.storyProgress);
        assertTrue(Game.x(Game.hero()) < 660 - 16 - 9);
        Game.tap(Canvas.KEY_NUM5);
        Game.tap(Canvas.KEY_NUM5);
        assertFalse(GameScreen.dialogPending);
        // The key lies on the platform.
        Game.place(Game.hero(), 350, 207);
        Game.frames(5);
        assertFalse(Game.actor(7).flags[3]);
        Game.stand(600);
        walkRight(60);
        assertFalse(GameScreen.dialogPending);
        assertEquals(3, door.action);
        assertEquals(11, GameScreen.counters[1]);
        assertTrue(Game.x(Game.hero()) > 680);
        // An opened door stays open when the level restarts.
        GameScreen.startLevel();
        assertEquals(3, door.action);
    }

    @Test
    public void theSwitchPansTheCameraToItsDoorWhichOpens() {
        Actor door = Game.actor(12);
        Game.stand(690);
        Game.tap(Canvas.KEY_NUM5);
        boolean panned = false;
        for (int i = 0; i < 200 && door.action != 3; i++) {
            Game.frames(1);
            panned |= GameScreen.cameraTargetIndex == 12;
        }
        assertTrue(panned);
        assertEquals(3, door.action);
        assertEquals(12, Game.actor(10).action);
        assertEquals(0, GameScreen.cameraTargetIndex);
        assertEquals(11, GameScreen.counters[2]);
        assertTrue(GameWorld.cameraX > 900 - 240);
        Game.frames(100);
        assertTrue(GameWorld.cameraX < 690);
    }

    @Test
    public void theSpecialMoveFlashesUntilHeLands() {
        Game.tap(Canvas.KEY_NUM3);
        assertEquals(30, GameScreen.stats[3]);
        boolean flashed = false;
        for (int i = 0; i < 300 && !(flashed && Game.hero().type == 0); i++) {
            Game.frames(1);
            flashed |= GameScreen.flashActive;
        }
        assertTrue(flashed);
        assertEquals(0, Game.hero().type);
        assertFalse(GameScreen.flashActive);
        assertEquals(255, Game.y(Game.hero()));
    }

    /** Calls of the typewriter until the first page of text is all shown. */
    private static int callsToReveal(String text) {
        TextPager.reset(false);
        int calls = 0;
        do {
            TextPager.drawText(Game.graphics, text, 0, 10, 242, 220, 70);
            calls++;
        } while (!TextPager.isPageDone());
        return calls;
    }

    @Test
    public void dialogTextKeepsItsLinesAndPages() {
        // A colour marker inside a line takes nothing else with it.
        assertEquals(callsToReveal("abcd"), callsToReveal("ab\u0001cd"));
        // A form feed inside a line ends the page after that line's first part.
        assertEquals(callsToReveal("ab"), callsToReveal("ab\fcd"));
        assertTrue(TextPager.nextPage());
        assertFalse(TextPager.nextPage());
        // Scrolling text reveals more than 127 lines of one page, and a dialog turns more than
        // 127 pages.
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 140; i++) {
            text.append("a\n");
        }
        callsToReveal(text.toString().replace('\n', '\f'));
        for (int i = 0; i < 140; i++) { // 141 pages, the last one empty
            assertTrue(TextPager.nextPage());
            TextPager.revealAll();
        }
        assertFalse(TextPager.nextPage());
        TextPager.resetAll();
        for (int i = 0; i < 300; i++) {
            TextPager.drawScrolling(Game.graphics, text.toString(), 10, 0, TextMetrics.lineHeight, 320, 0, 1, 99);
        }
        assertTrue(TextPager.isPageDone());
        TextPager.resetAll();
    }
}
