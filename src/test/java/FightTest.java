/*
 * Checks combat on level 1 by stepping the game frame by frame through Game. A skill kills a
 * monster and adds progress, a monster hurts the hero, potions are collected and used, and the
 * hero's death restarts the level with HP refilled. setUp gives each test a new game.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class FightTest {
    @Before
    public void setUp() throws Exception {
        Game.start();
    }

    @Test
    public void skillHitsLowerAMonstersHpAndItsDeathAddsProgress() {
        Actor monster = Game.actor(13);
        Game.stand(1050);
        Game.place(monster, 1100, 255);
        int hits = 0;
        int hp = monster.hp;
        // Runs until progress (stats[8]) rises or 400 frames pass.
        for (int i = 0; i < 400 && GameScreen.stats[8] == 0; i++) {
            // Taps only while the hero's type is 0, the type he has when standing, so a skill is
            // not started during another move.
            if (Game.hero().type == 0) {
                Game.tap(Canvas.KEY_NUM5);
            }
            Game.frames(1);
            if (monster.hp < hp) {
                hits++;
                hp = monster.hp;
            }
            GameScreen.stats[1] = 100; // the fight itself is not under test here
        }
        // The kill must take at least one and at most nine hits.
        assertTrue(hits > 0 && hits < 10);
        assertTrue(monster.hp <= 0);
        assertEquals(4, GameScreen.stats[8]);
    }

    @Test
    public void aMonstersHitLowersTheHerosHp() {
        Game.stand(1070);
        for (int i = 0; i < 600 && GameScreen.stats[1] == 100; i++) {
            Game.frames(1);
        }
        assertTrue(GameScreen.stats[1] < 100);
    }

    @Test
    public void potionsArePickedUpAndDrunk() {
        // Walking right for 20 frames from x 280 picks up one of each potion.
        Game.stand(280);
        Game.hold(Game.code(Game.RIGHT));
        Game.frames(20);
        Game.release(Game.code(Game.RIGHT));
        assertEquals(1, GameScreen.stats[9]);
        assertEquals(1, GameScreen.stats[10]);
        // At full HP the potion is kept.
        Game.tap(Canvas.KEY_STAR);
        assertEquals(1, GameScreen.stats[9]);
        GameScreen.stats[1] = 50;
        GameScreen.stats[3] = 20;
        Game.frames(3);
        // * drinks the HP potion and # the MP one. HP goes from 50 to 70, MP from 20 to 70, and
        // both counts drop to 0.
        Game.tap(Canvas.KEY_STAR);
        Game.frames(3);
        Game.tap(Canvas.KEY_POUND);
        assertEquals(70, GameScreen.stats[1]);
        assertEquals(70, GameScreen.stats[3]);
        assertEquals(0, GameScreen.stats[9]);
        assertEquals(0, GameScreen.stats[10]);
    }

    @Test
    public void theHerosDeathRestartsTheLevelWithHpRefilled() {
        Game.stand(1070);
        // HP 1 makes the first hit fatal. The loop ends once the restart refills HP above 1.
        GameScreen.stats[1] = 1;
        GameScreen.stats[3] = 0;
        boolean died = false;
        Actor monster = Game.actor(13);
        for (int i = 0; i < 600 && GameScreen.stats[1] <= 1; i++) {
            Game.frames(1);
            // Death shows as action 2 while the hero's type is 0.
            died |= Game.hero().action == 2 && Game.hero().type == 0;
            if (died && monster.type == 7 && monster.animDone) {
                monster.setAction(4, 1); // it goes on striking the fallen hero
            }
        }
        assertTrue(died);
        assertEquals(100, GameScreen.stats[1]);
        assertEquals(100, GameScreen.stats[3]);
        // He is back at x 40, the level's starting position.
        assertEquals(40, Game.x(Game.hero()));
    }
}
