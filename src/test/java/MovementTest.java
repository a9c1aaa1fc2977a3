/*
 * Checks the hero's basic movement on level 1, stepping frames through Game: where he starts,
 * walking and stopping, turning, jumping and landing, the first wall, and a fall into the pit.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MovementTest {
    @Before
    public void setUp() throws Exception {
        Game.start();
        Game.actor(5).flags[3] = false; // the story trigger stays out of the way
    }

    @Test
    public void levelOneStartsWithTheHeroAtHisRecord() {
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(7, GameScreen.gameState);
        assertEquals(0, Game.hero().type);
        // The start position comes from the level's first record.
        assertEquals(40, Game.x(Game.hero()));
        assertEquals(255, Game.y(Game.hero()));
    }

    @Test
    public void rightWalksAndReleaseStops() {
        Game.hold(Game.code(Game.RIGHT));
        Game.frames(12);
        int x = Game.x(Game.hero());
        assertTrue(x > 60);
        // Action 1 while walking and 0 once stopped.
        assertEquals(1, Game.hero().action);
        Game.release(Game.code(Game.RIGHT));
        // Two frames let him settle before the position is taken.
        Game.frames(2);
        x = Game.x(Game.hero());
        Game.frames(5);
        assertEquals(x, Game.x(Game.hero()));
        assertEquals(0, Game.hero().action);
    }

    @Test
    public void leftTurnsWithoutWalking() {
        // A single tap only turns him. flags[0] records facing left, and x stays at 40.
        Game.tap(Game.code(Game.LEFT));
        Game.frames(3);
        assertTrue(Game.hero().flags[0]);
        assertEquals(40, Game.x(Game.hero()));
    }

    @Test
    public void upJumpsAndHeLandsOnTheGround() {
        Game.tap(Game.code(Game.UP));
        int top = 255;
        // Stops once his type is back to 0 on landing. A top below 200 means he rose more than 55
        // pixels.
        for (int i = 0; i < 60 && Game.hero().type != 0; i++) {
            Game.frames(1);
            top = Math.min(top, Game.y(Game.hero()));
        }
        assertTrue(top < 200);
        assertEquals(0, Game.hero().type);
        assertEquals(255, Game.y(Game.hero()));
    }

    @Test
    public void theWallStopsHim() {
        Game.hold(Game.code(Game.RIGHT));
        Game.frames(80);
        // The wall's first column starts at x = 224; the hero's body reaches 10 px ahead.
        assertEquals(213, Game.x(Game.hero()));
        assertEquals(255, Game.y(Game.hero()));
    }

    @Test
    public void aFallIntoThePitCosts10HpAndReturnsHim() {
        // Starts at x 940 and walks right until the fall lowers HP.
        Game.stand(940);
        Game.hold(Game.code(Game.RIGHT));
        for (int i = 0; i < 100 && GameScreen.stats[1] == 100; i++) {
            Game.frames(1);
        }
        Game.release(Game.code(Game.RIGHT));
        // The fall costs exactly 10 HP.
        assertEquals(90, GameScreen.stats[1]);
        Game.frames(20);
        assertEquals(255, Game.y(Game.hero()));
        // Within 20 frames he is back on the ground at y 255, left of the pit.
        assertTrue(Game.x(Game.hero()) < 960);
    }
}
