/*
 * Starts the real MIDlet headless on a 320 by 224 screen, waits until the loop has counted five
 * frames, and keeps the current GameCanvas for the tests, which press keys on it and read
 * GameCanvas's statics. choose opens the pause menu, steps down and selects, and assertLoopEnded
 * checks that the frame counter has stopped. Choosing the third item after all the tests must end
 * the loop.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

// The real MIDlet in MicroEmulator's headless host, started without the JAD.
public class MidletTest
{
    static GameCanvas canvas;

    static void start(final String... jad) throws Exception {
        // start's arguments go after these, so a JAD option such as the one DebugModeTest passes
        // is added to the fixed ones.
        final String[] args = { "--usesystemclassloader", "--resizableDevice", "320", "224", "GloftRF15" };
        final String[] all = new String[args.length + jad.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(jad, 0, all, args.length, jad.length);
        Headless.main(all);
        // Waiting for five frames means the canvas is current and the match is running before any
        // test reads them.
        while (GameCanvas.animFrame < 5) {
            Thread.sleep(20L);
        }
        MidletTest.canvas = (GameCanvas)Display.getDisplay(GloftRF15.instance).getCurrent();
    }

    // pause menu item `item`, counted from Continue
    static void choose(final int item) {
        // -6 opens the pause menu, KEY_NUM8 steps down one item and KEY_NUM5 selects.
        MidletTest.canvas.keyPressed(-6);
        for (int i = 0; i < item; ++i) {
            MidletTest.canvas.keyPressed(Canvas.KEY_NUM8);
        }
        MidletTest.canvas.keyPressed(Canvas.KEY_NUM5);
    }

    static void assertLoopEnded() throws Exception {
        // The first wait lets a frame in progress finish; after that the counter must stay still
        // for the next 300 ms.
        Thread.sleep(300L);
        final int frames = GameCanvas.animFrame;
        Thread.sleep(300L);
        assertEquals(frames, GameCanvas.animFrame);
    }

    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @AfterClass
    public static void exitEndsTheLoop() throws Exception {
        // The items are Continue, the publisher page and then Exit, so item 2 is Exit.
        choose(2);
        assertLoopEnded();
    }

    @Test
    public void loopRunsTheMatch() throws Exception {
        final int frames = GameCanvas.animFrame;
        Thread.sleep(300L);
        assertTrue(GameCanvas.animFrame > frames);
        assertEquals(2, GameCanvas.gameState);
        // the kick-off: the ball on the centre spot, every player in his own half
        assertEquals(0, RaceCar.ball.posX);
        for (int t = 0; t < 2; ++t) {
            for (int i = 0; i < 11; ++i) {
                final Actor actor = GameState.teams[t].slots[i];
                assertTrue((t == 0) ? (actor.posX < 0) : (actor.posX > 0));
                assertTrue(Math.abs(actor.posX) <= 135168 && Math.abs(actor.posY) <= 86016);
            }
        }
    }

    @Test
    public void pauseMenuFreezesAnimationAndContinueResumesIt() throws Exception {
        MidletTest.canvas.keyPressed(-6);
        assertEquals(3, GameCanvas.menuState);
        // With the menu open the ball shows a single animation state; after Continue it shows more
        // than one.
        assertEquals(1, offsetsSeen());
        MidletTest.canvas.keyPressed(Canvas.KEY_NUM5);
        assertEquals(0, GameCanvas.menuState);
        assertTrue(offsetsSeen() > 1);
    }

    // how many animation states the ball shows in 600 ms
    private static int offsetsSeen() throws Exception {
        int seen = 0;
        for (int i = 0; i < 12; ++i) {
            // One bit per frame offset, so the offsets must stay below 32.
            seen |= 1 << RaceCar.ball.frameOffset();
            Thread.sleep(50L);
        }
        return Integer.bitCount(seen);
    }

    @Test
    public void publisherPageItemRequestsTheDefaultUrl() throws Exception {
        assertEquals("http://rf12.publisher.example/p/", GameCanvas.appUrlSupport);
        choose(1);
        assertEquals(GameCanvas.appUrlSupport, GameCanvas.requestUrl);
        assertEquals(0, GameCanvas.menuState);
    }
}
