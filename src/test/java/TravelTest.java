import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class TravelTest {
    @Before
    public void setUp() throws Exception {
        Game.start();
    }

    /** Frames until the level has changed and faded in, or the game is over. */
    private static void untilSettled() {
        for (int i = 0; i < 200 && (GameScreen.inputLocked || GameScreen.fadePhase != 0) && !GameScreen.gameOver; i++) {
            Game.frames(1);
        }
    }

    /** Casts skill 2 whenever the hero can, kept alive, until done. */
    private static void slashUntil(BooleanSupplier done) {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            if (Game.hero().type == 0) {
                Game.tap(Canvas.KEY_NUM0);
            }
            Game.frames(1);
            GameScreen.stats[1] = 100;
        }
    }

    private static void toLevelTwo() {
        Game.stand(1540);
        untilSettled();
        assertEquals(2, GameScreen.levelIndex);
    }

    @Test
    public void theExitTriggerTakesHimToLevelTwoWhereItSays() {
        toLevelTwo();
        assertEquals(0, GameScreen.fadePhase);
        assertFalse(GameScreen.inputLocked);
        assertEquals(160, Game.x(Game.hero()));
        assertEquals(255, Game.y(Game.hero()));
        assertEquals(1000, GameScreen.gaugeMax);
        assertEquals(-1, GameScreen.ammoCount);
    }

    @Test
    public void theExitDoorTakesHimBackToLevelOne() {
        toLevelTwo();
        Game.place(Game.hero(), 100, 255);
        Game.hold(Canvas.KEY_NUM5);
        Game.frames(1);
        Game.release(Canvas.KEY_NUM5);
        untilSettled();
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(1300, Game.x(Game.hero()));
    }

    @Test
    public void theTeleportPadTakesHimNextToItsMarker() {
        toLevelTwo();
        Game.place(Game.hero(), 40, 255);
        Game.frames(1);
        untilSettled();
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(1420 - 40, Game.x(Game.hero()));
        assertFalse(Game.actor(15).flags[3]);
        assertFalse(GameScreen.dirty);
    }

    @Test
    public void theBossesDefeatLeadsToLevelThree() {
        toLevelTwo();
        Game.stand(400);
        slashUntil(() -> GameScreen.dialogPending);
        assertTrue(GameScreen.gaugeValue <= 0);
        assertEquals(118, GameScreen.bonusCode);
        for (int i = 0; i < 4 && GameScreen.dialogPending; i++) {
            Game.tap(Canvas.KEY_NUM5);
        }
        assertFalse(GameScreen.dialogPending);
        Game.frames(30); // the boss falls
        assertTrue(GameScreen.inputLocked);
        untilSettled();
        assertEquals(3, GameScreen.levelIndex);
        assertFalse(GameScreen.gameOver);
    }

    @Test
    public void theLastKillOnTheKillQuotaLevelEndsTheGame() {
        toLevelTwo();
        GameScreen.inputLocked = true; // as the boss's fall does
        untilSettled();
        assertEquals(3, GameScreen.levelIndex);
        assertEquals(2, GameScreen.cooldown);
        assertEquals(160, Game.x(Game.hero()));
        slashUntil(() -> GameScreen.cooldown == 1);
        assertFalse(GameScreen.inputLocked);
        slashUntil(() -> GameScreen.inputLocked);
        assertEquals(0, GameScreen.cooldown);
        untilSettled();
        assertTrue(GameScreen.gameOver);
        assertFalse(GameScreen.running);
    }
}
