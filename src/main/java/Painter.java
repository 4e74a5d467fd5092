import javax.microedition.lcdui.Graphics;

// A sprite sheet. No art exists: every sheet is a blank placeholder built in code, each animation
// one frame, drawn as a plain block of the sheet's size in the palette's colour.
public class Painter
{
    private static final int ANIMATIONS = 69;
    // width and height of a frame, per sheet: players, keepers, ball, goals, arrow and shadow
    private static final int[] FRAME_SIZES = { 8, 20, 8, 20, 5, 5, 40, 100, 5, 3 };
    // team A, team B, the two keepers
    private static final int[] PALETTE_COLORS = { 0xd02020, 0x2050e0, 0xf0d020, 0x20c0c0 };
    public static Painter[] painters;
    public int frameSet;
    public byte[] frameBytes;
    public int[] frameStarts;
    public int[] frameCounts;

    public Painter() {
        this.frameBytes = new byte[ANIMATIONS * 5];
        this.frameStarts = new int[ANIMATIONS];
        this.frameCounts = new int[ANIMATIONS];
        for (int i = 0; i < ANIMATIONS; ++i) {
            this.frameStarts[i] = i;
            this.frameCounts[i] = 1;
            this.frameBytes[i * 5] = (byte)i;
            this.frameBytes[i * 5 + 1] = 2;
        }
    }

    public void drawFrame(final Graphics graphics, final int anim, final int cursor, final int x, final int y, final int flip, final int palette) {
        final int w = (this.frameSet < 5) ? Painter.FRAME_SIZES[this.frameSet * 2] : 6;
        final int h = (this.frameSet < 5) ? Painter.FRAME_SIZES[this.frameSet * 2 + 1] : 6;
        if (this.frameSet < 2) {
            graphics.setColor(Painter.PALETTE_COLORS[palette & 3]);
        }
        else {
            graphics.setColor((this.frameSet == 4) ? 0 : 0xffffff);
        }
        // the people and the ball are solid, the fixtures outlines
        if (this.frameSet < 3) {
            graphics.fillRect(x - w / 2, y - h, w, h);
        }
        else {
            graphics.drawRect(x - w / 2, y - h, w, h);
        }
        if ((palette & 0x80) != 0) {
            graphics.setColor(0xffffff);
            graphics.drawRect(x - w / 2 - 1, y - h - 1, w + 1, h + 1);
        }
    }

    public void drawSprite(final Graphics graphics, final int anim, final int cursor, final int x, final int y, final int flip, final int palette, final int k) {
        this.drawFrame(graphics, anim, cursor, x, y, flip, palette);
    }

    static {
        Painter.painters = new Painter[20];
        for (int i = 0; i < 20; ++i) {
            (Painter.painters[i] = new Painter()).frameSet = i;
        }
    }
}
