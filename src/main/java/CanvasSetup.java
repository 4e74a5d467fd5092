import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

// Full-screen mode, and the game view centred on the device's screen; the MIDlet shows the canvas.
public class CanvasSetup
{
    public static int originX;
    public static int originY;

    public static void configure(final MIDlet midlet, final Canvas canvas, final int w, final int h) {
        canvas.setFullScreenMode(true);
        // A screen smaller than w by h gives a negative origin and crops both sides equally.
        CanvasSetup.originX = (canvas.getWidth() - w) / 2;
        CanvasSetup.originY = (canvas.getHeight() - h) / 2;
    }
}
