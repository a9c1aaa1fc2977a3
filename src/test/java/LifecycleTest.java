/*
 * Checks the real game thread and MIDlet lifecycle instead of stepping frames. Pausing stops the
 * loop and freezes the hero, resuming continues on the same level, and the right soft key sends
 * the store page request and ends the MIDlet. Timing comes from sleeps against the 60 ms frame.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Runs the real loop; the exit, which destroys the MIDlet, comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest {
    @Before
    public void setUp() throws Exception {
        Game.start();
    }

    @Test
    public void a_pauseStopsTheWorldAndResumeContinuesIt() throws Exception {
        // Starts the loop. About 600 ms of held RIGHT is roughly ten frames of walking.
        cMIDlet.instance.startApp();
        Game.hold(Game.code(Game.RIGHT));
        Thread.sleep(600);
        cMIDlet.instance.pauseApp();
        // Gives the thread time to finish its last frame before the checks.
        Thread.sleep(200);
        assertFalse(GameScreen.running);
        int x = Game.x(Game.hero());
        assertTrue(x > 40);
        // No movement over a further 300 ms shows that no loop is still ticking.
        Thread.sleep(300);
        assertEquals(x, Game.x(Game.hero()));
        cMIDlet.instance.startApp();
        Thread.sleep(300);
        cMIDlet.instance.pauseApp();
        Game.release(Game.code(Game.RIGHT));
        // Resuming kept level 1 instead of starting a new game.
        assertEquals(1, GameScreen.levelIndex);
        assertTrue(Game.x(Game.hero()) > x);
    }

    @Test
    public void b_theRightSoftKeyRequestsTheStorePageAndEndsTheMidlet() throws Exception {
        final String[] request = new String[1];
        // Captures the text of the message the emulator shows for the request.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                request[0] = text;
            }
        });
        cMIDlet midlet = cMIDlet.instance;
        try {
            midlet.startApp();
            Thread.sleep(200);
            Game.hold(-7);
            Thread.sleep(300);
            // Exiting clears cMIDlet.instance. The finally block puts it back so later setUp calls
            // still find the MIDlet.
            assertNull(cMIDlet.instance);
            assertFalse(GameScreen.running);
            assertTrue(request[0].endsWith("http://portal.example/gamecms/go/jpgd"));
        } finally {
            cMIDlet.instance = midlet;
            Game.release(-7);
        }
    }
}
