import static org.junit.Assert.*;

import org.junit.Test;

// The real MIDlet started with the JAD's properties (GL-BRAND: 1).
public class DebugModeTest
{
    @Test
    public void brandOneTurnsDebugModeOnAndLeavesNoPublisherPage() throws Exception {
        MidletTest.start("--propertiesjad", "GloftRF15.jad");
        assertTrue(GameCanvas.debugMode);
        assertEquals("", GameCanvas.appUrlSupport);
        // the menu holds Continue and Exit only: the second item exits
        MidletTest.choose(1);
        // With no publisher item, the exit requests no URL.
        assertNull(GameCanvas.requestUrl);
        MidletTest.assertLoopEnded();
    }
}
