/*
 * Manages the MIDlet lifecycle: the first startApp creates one GameCanvas, sizes it to 320 by 224,
 * shows it, sets GameCanvas.debugMode from GL-BRAND, and runs the canvas on a new thread;
 * destroyApp clears the static canvas reference.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftRF15 extends MIDlet
{
    static GloftRF15 instance;
    private static long constructionCount = 1161981756646125696L;
    
    private static GameCanvas canvas;
    
    public GloftRF15() {
        instance = this;
        constructionCount = 1 + GloftRF15.constructionCount;
    }
    
    public void startApp() {
        // Keeps a resumed startApp from creating a second canvas and thread.
        if (GloftRF15.canvas == null) {
            GloftRF15.canvas = new GameCanvas();
            CanvasSetup.configure(this, GloftRF15.canvas, 320, 224);
            Display.getDisplay(this).setCurrent(GloftRF15.canvas);
            try {
                // Debug mode turns on only for a trimmed value of 1; if the property is absent,
                // trim throws and this assignment is skipped.
                GameCanvas.debugMode = GloftRF15.instance.getAppProperty("GL-BRAND").trim().equals("1");
            }
            catch (final Exception ex) {
                // Missing or unreadable property: fall back to the default URL
                if (GameCanvas.appUrlSupport == "") {
                    GameCanvas.appUrlSupport = "http://rf12.publisher.example/p/";
                }
            }
            new Thread(GloftRF15.canvas).start();
        }
    }
    
    public void pauseApp() {
        super.notifyPaused();
    }
    
    public void destroyApp(final boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        super.notifyDestroyed();
        GloftRF15.canvas = null;
    }
    
}
