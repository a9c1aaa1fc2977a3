/*
 * These tests drive the game frame by frame through the Game helpers and check level travel
 * through the static fields of GameScreen and GameWorld: exit trigger, exit door, teleport pad,
 * boss defeat, the kill-quota ending, a level with more records than the actor pool, and swapping
 * state. setUp restarts the game before each test. Most tests first walk the hero to level two,
 * then wait until no fade is running and input is unlocked. Some tests write those static fields
 * directly to start a level change or fix the random hits.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;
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
        // Stops after at most 200 frames. It also stops once input is unlocked and no fade is
        // running, or when the game is over.
        for (int i = 0; i < 200 && (GameScreen.inputLocked || GameScreen.fadePhase != 0) && !GameScreen.gameOver; i++) {
            Game.frames(1);
        }
    }

    /** Casts skill 2 whenever the hero can, kept alive, until done. */
    private static void slashUntil(BooleanSupplier done) {
        // Runs at most 3000 frames, so a condition that never turns true ends the loop instead of
        // hanging the test.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            if (Game.hero().type == 0) {
                Game.tap(Canvas.KEY_NUM0);
            }
            Game.frames(1);
            // Set after every frame, so stats[1] never runs down between casts.
            GameScreen.stats[1] = 100;
        }
    }

    private static void toLevelTwo() {
        // Level 1's exit trigger record sits at x 1550 and names level 2 at (160, 255), which the
        // next test checks.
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
        // Comes from the boss record's params[2] in level 2, which is 1000.
        assertEquals(1000, GameScreen.gaugeMax);
        assertEquals(-1, GameScreen.destination);
    }

    @Test
    public void theExitDoorTakesHimBackToLevelOne() {
        toLevelTwo();
        // The exit door record in level 2 sits at x 100, and its params give (1300, 255) in level
        // 1.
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
        // The pad stands at x 40 and its arrival marker, record 15 of level 1, at x 1420, so the
        // hero ends at 1380.
        assertEquals(1420 - 40, Game.x(Game.hero()));
        assertFalse(Game.actor(15).flags[3]);
        assertFalse(GameScreen.teleporting);
    }

    @Test
    public void theBossesDefeatLeadsToLevelThree() {
        toLevelTwo();
        Game.stand(400);
        slashUntil(() -> GameScreen.dialogPending);
        assertTrue(GameScreen.gaugeValue <= 0);
        assertEquals(118, GameScreen.storyProgress);
        // At most four taps, in case the dialog takes several pages.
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
        // Level 3 holds exactly two monster records.
        assertEquals(2, GameScreen.monstersLeft);
        assertEquals(160, Game.x(Game.hero()));
        slashUntil(() -> GameScreen.monstersLeft == 1);
        assertFalse(GameScreen.inputLocked);
        // The first kill leaves input unlocked; only the last one locks it and starts the ending.
        slashUntil(() -> GameScreen.inputLocked);
        assertEquals(0, GameScreen.monstersLeft);
        untilSettled();
        assertTrue(GameScreen.gameOver);
        assertFalse(GameScreen.running);
    }

    @Test
    public void aCrowdedLevelLoadsAndPlaysWithEveryRecord() throws Exception {
        // Level 1's map and its first five records, then 25 floating marks (a type drawn last) and
        // 30 potions, all in view: 60 records, more than the pool's 50 actors.
        ByteArrayOutputStream level = new ByteArrayOutputStream();
        InputStream in = GameScreen.class.getResourceAsStream("/level1.bin");
        for (int b = in.read(); b >= 0; b = in.read()) {
            level.write(b);
        }
        byte[] one = level.toByteArray();
        // The header is two shorts, width and height, so records begin at 2004.
        int records = 4 + 100 * 20; // past the map size and its 100 x 20 tiles
        level.reset();
        // This copies the map and the first five records, 5 × 19 = 95 bytes.
        level.write(one, 0, records + 5 * 19);
        for (int i = 0; i < 55; i++) {
            // Copies record 6, the HP potion at x 300, 55 times, for 60 records in all.
            level.write(one, records + 6 * 19, 19);
        }
        byte[] crowded = level.toByteArray();
        for (int i = 5; i < 30; i++) {
            // Records 5 to 29 become type 38, which gives the 25 marks.
            crowded[records + i * 19] = 38;
        }
        // The file is written beside the test class, so getResourceAsStream("/level9.bin") finds
        // it on the class path.
        File file = new File(new File(TravelTest.class.getResource("TravelTest.class").toURI()).getParentFile(), "level9.bin");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(crowded);
        out.close();
        GameScreen.destination = 9; // as a door names a level
        GameScreen.inputLocked = true;
        untilSettled();
        assertEquals(9, GameScreen.levelIndex);
        assertEquals(60, GameWorld.objectCount);
        Game.frames(5);
        // Actor 29 is the last of the type-38 records.
        assertEquals(38, Game.actor(29).type);
    }

    @Test
    public void swappingTheStateBackFreesItsActorsPoolSlots() {
        assertTrue(GameWorld.objectActive[0]);
        GameWorld.swapState(true);
        GameWorld.swapState(false);
        for (int i = 0; i < GameWorld.maxObjects; i++) {
            assertFalse(GameWorld.objectActive[i]);
        }
    }

    /** Turns level 2's boss into type, lets one hit land, then a hit of that size empties the gauge. */
    private static void fell(int type, int action) {
        GameScreen.applySprite(type, 7);
        Game.actor(7).type = type;
        Game.actor(7).setAction(action, 1);
        GameScreen.gaugeValue = 1000;
        slashUntil(() -> GameScreen.gaugeValue < 1000);
        // Turns the gauge into the size of one hit. If 940 is left, the gauge becomes 60, and the
        // next equal hit takes it to 0 or below.
        GameScreen.gaugeValue = 1000 - GameScreen.gaugeValue;
        slashUntil(() -> GameScreen.gaugeValue <= 0);
    }

    @Test
    public void aHitThatEmptiesTheGaugeFellsTheBoss() {
        toLevelTwo();
        Game.stand(400);
        // Fixing nextInt to 0 makes every hit of the skill equal, which is what fell needs.
        GameScreen.random = new Random() { // every hit of one skill the same
            public int nextInt() {
                return 0;
            }
        };
        fell(36, 0);
        assertEquals(128, GameScreen.storyProgress);
        Game.actor(7).params[0] = 99; // the fighting form
        fell(30, 1);
        assertEquals(143, GameScreen.storyProgress);
        assertTrue(GameScreen.inputLocked);
    }
}
