/*
 * Runs the match on its own thread and draws it. run starts the match, then about every 60 ms
 * calls tick under the canvas lock and repaints. tick clamps the frame time, plays back a replay
 * or else advances GameState, the players' decisions, the ball, the players' movement and
 * animations, in that order, and finally moves the camera after the ball. paint draws the pitch
 * and sorted sprites. Outside a replay it also records each frame's camera and draw commands into
 * a 48-frame ring, which recordGoal plays back. The key handlers, locked with tick and paint, keep
 * heldKeys up to date and pass kick presses and releases to Actor.
 */
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

// The match screen and its loop.
public class GameCanvas extends Canvas implements Runnable
{
    /**
     * The replay keeps the last 48 drawn frames, each with at most 40 draws.
     */
    private static final int REPLAY_FRAMES = 48;
    private static final int REPLAY_COMMANDS = 40;
    // per replay frame: the camera, the number of draws, then 6 values a draw
    private static final int REPLAY_SLOT = 3 + GameCanvas.REPLAY_COMMANDS * 6;
    /**
     * Indexed by GameState.stateCode; an empty name shows nothing.
     */
    private static final String[] RESTART_NAMES = { "", "KICK-OFF", "", "THROW-IN", "GOAL KICK", "CORNER" };
    /**
     * When set, paint shows the frame time and ball mode.
     */
    public static boolean debugMode;
    public static String appUrlSupport = "";
    public static String requestUrl;
    public static int gameState;
    public static int menuState;
    public static long timeStep;
    public static long currentTime;
    public static int animFrame;
    public static int animStart;
    public static int projectedX;
    public static int projectedY;
    public static int cameraX;
    public static int cameraY;
    public static int gameMode;
    public static int pitchCondition;
    public static int mode;
    public static int ballPalette;
    public static int goalPalette;
    public static boolean canContinue;
    public static boolean nearMiss;
    // line-up data, read only in states nothing here enters
    public static int[] colorTable;
    public static int ammo;
    public static int[] cellFlags;
    public static int[] cellValues;
    public static int itemIndex;
    public static int[] itemMax;
    // 13 values a player, 16 players a team; [9] is the player's palette
    public static int[] cardInfo = new int[416];
    // the direction keys held: 1 up, 2 down, 4 left, 8 right
    public static int heldKeys;
    /**
     * True when moveCamera was last called with follow false; tick then leaves the camera alone
     * during a restart.
     */
    private static boolean cameraHold;
    private static String panel = "";
    private static String goalLog = "";
    private static int[] replay = new int[GameCanvas.REPLAY_FRAMES * GameCanvas.REPLAY_SLOT];
    /**
     * Frame slot paint last wrote, advanced before each recording.
     */
    private static int recordFrame;
    /**
     * Frames played since recordGoal started the replay.
     */
    private static int replayFrame;
    private static Random random = new Random();
    private boolean running = true;
    private int menuIndex;

    /**
     * startMatch runs first, and currentTime is set so the first timeStep is small. Each frame
     * aims at 60 ms: a frame that took 20 ms sleeps 40, and one over 55 ms still sleeps 5.
     */
    public void run() {
        startMatch();
        GameCanvas.currentTime = System.currentTimeMillis();
        while (this.running) {
            final long start = System.currentTimeMillis();
            // The same lock as paint and the key handlers, so input never changes state in the
            // middle of a frame.
            synchronized (this) {
                tick(start);
            }
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(Math.max(5L, 60L - (System.currentTimeMillis() - start)));
            }
            catch (final InterruptedException ex) {}
        }
    }

    /**
     * Resets the clock and flags and gives each sprite the painter for its category. teamA becomes
     * tier 0, the human's side that Actor.updateAll looks for. gameState 2 lets paint and the key
     * handlers work.
     */
    static void startMatch() {
        GameState.matchTime = 0;
        GameState.breakTime = 0;
        GameState.secondHalf = false;
        GameState.finished = false;
        GameState.playerSide = 0;
        Actor.replaying = false;
        RaceCar.createSprites();
        for (int i = 0; i < RaceCar.spriteCount; ++i) {
            RaceCar.spriteSlots[i].animation = Painter.painters[RaceCar.spriteSlots[i].category];
        }
        GameState.teamA.tier = 0;
        GameState.teamB.tier = 1;
        GameState.triggerEvent(1, 0, 0, 1536);
        drawTimerPanel();
        GameCanvas.gameState = 2;
    }

    // one frame of the match at clock time now
    static void tick(final long now) {
        // Clamped to 1..100 ms, so a stall of 500 ms counts as 100 and nothing jumps far in one
        // frame.
        GameCanvas.timeStep = clamp((int)(now - GameCanvas.currentTime), 1, 100);
        GameCanvas.currentTime = now;
        ++GameCanvas.animFrame;
        RaceCar.advanceTime((int)GameCanvas.timeStep);
        // Menu state 3 is the pause menu, which freezes play; advanceTime above still runs.
        if (GameCanvas.menuState == 3) {
            return;
        }
        if (Actor.replaying) {
            // Playback advances one frame a tick and stops after 47; play stays frozen meanwhile.
            if (++GameCanvas.replayFrame >= GameCanvas.REPLAY_FRAMES - 1) {
                Actor.replaying = false;
            }
            return;
        }
        // GameState first, then the players decide and kick, then the ball moves, then the players
        // move and every sprite animates.
        GameState.tick();
        Actor.updateAll();
        RaceCar.ball.updatePhysics();
        RaceCar.ball.update();
        for (int i = 0; i < RaceCar.spriteCount; ++i) {
            if (RaceCar.spriteSlots[i] instanceof Actor) {
                RaceCar.spriteSlots[i].updatePhysics();
            }
        }
        for (int j = 0; j < RaceCar.spriteCount; ++j) {
            RaceCar.spriteSlots[j].advanceFrame();
        }
        // The camera follows the ball except while it is held during a restart.
        if (!GameCanvas.cameraHold || !GameState.restartPending) {
            projectPoint(RaceCar.ball.posX, RaceCar.ball.posY, 0);
            moveCamera(true, GameCanvas.projectedX, GameCanvas.projectedY, 0, 0);
        }
    }

    public synchronized void paint(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.translate(CanvasSetup.originX - graphics.getTranslateX(), CanvasSetup.originY - graphics.getTranslateY());
        graphics.setClip(0, 0, 320, 224);
        if (GameCanvas.gameState != 2) {
            return;
        }
        if (Actor.replaying) {
            // Playback starts at the slot after recordFrame, the oldest one kept, and wraps modulo
            // 48. Example: recordFrame 10 and replayFrame 0 read slot 11.
            final int slot = (GameCanvas.recordFrame + 1 + GameCanvas.replayFrame) % GameCanvas.REPLAY_FRAMES * GameCanvas.REPLAY_SLOT;
            drawPitch(graphics, GameCanvas.replay[slot], GameCanvas.replay[slot + 1]);
            for (int i = 0; i < GameCanvas.replay[slot + 2]; ++i) {
                final int c = slot + 3 + i * 6;
                Painter.painters[GameCanvas.replay[c]].drawFrame(graphics, GameCanvas.replay[c + 4], 0, GameCanvas.replay[c + 1], GameCanvas.replay[c + 2], GameCanvas.replay[c + 3], GameCanvas.replay[c + 5]);
            }
        }
        else {
            drawPitch(graphics, GameCanvas.cameraX, GameCanvas.cameraY);
            // Recording happens only outside a replay, so the ring stays frozen while it plays.
            // The draw count is zeroed here for recordDraw to append to.
            GameCanvas.recordFrame = (GameCanvas.recordFrame + 1) % GameCanvas.REPLAY_FRAMES;
            final int slot2 = GameCanvas.recordFrame * GameCanvas.REPLAY_SLOT;
            GameCanvas.replay[slot2] = GameCanvas.cameraX;
            GameCanvas.replay[slot2 + 1] = GameCanvas.cameraY;
            GameCanvas.replay[slot2 + 2] = 0;
            drawSprites(graphics);
            RaceCar.markerA.markPlayer(graphics, GameCanvas.cameraX, GameCanvas.cameraY, Actor.controlled);
        }
        // A black 15-pixel band holds the score panel and the goal log.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 15);
        graphics.setColor(0xffffff);
        graphics.drawString(GameCanvas.panel, 4, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(GameCanvas.goalLog, 316, 1, Graphics.TOP | Graphics.RIGHT);
        String text = "";
        if (Actor.replaying) {
            text = "GOAL!  REPLAY";
        }
        else if (GameState.finished) {
            text = "FULL TIME  " + GameState.teamA.score + " - " + GameState.teamB.score;
        }
        else if (GameState.breakTime > 0) {
            text = "HALF TIME";
        }
        else if (GameState.restartPending && GameState.stateCode < GameCanvas.RESTART_NAMES.length) {
            text = GameCanvas.RESTART_NAMES[GameState.stateCode];
        }
        graphics.drawString(text, 160, 40, Graphics.TOP | Graphics.HCENTER);
        if (GameCanvas.menuState == 3) {
            final String[] items = menuItems();
            graphics.setColor(0);
            graphics.fillRect(100, 70, 120, 16 + items.length * 18);
            for (int j = 0; j < items.length; ++j) {
                graphics.setColor((j == this.menuIndex) ? 0xffff00 : 0xffffff);
                graphics.drawString(items[j], 160, 78 + j * 18, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (GameCanvas.debugMode) {
            graphics.setColor(0xffffff);
            graphics.drawString(GameCanvas.timeStep + "ms ball " + RaceCar.ballMode, 2, 222, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Touchlines at y ±86016, the halfway line, goal lines at x ±135168, and boxes 42240 deep
     * reaching 51584 to each side.
     */
    private static void drawPitch(final Graphics graphics, final int camX, final int camY) {
        graphics.setColor(0x2e8b2e);
        graphics.fillRect(0, 0, 320, 224);
        graphics.setColor(0xffffff);
        drawLine(graphics, camX, camY, -135168, -86016, 135168, -86016);
        drawLine(graphics, camX, camY, -135168, 86016, 135168, 86016);
        drawLine(graphics, camX, camY, 0, -86016, 0, 86016);
        for (int side = -1; side <= 1; side += 2) {
            final int line = side * 135168;
            final int box = side * (135168 - 42240);
            drawLine(graphics, camX, camY, line, -86016, line, 86016);
            drawLine(graphics, camX, camY, line, -51584, box, -51584);
            drawLine(graphics, camX, camY, box, -51584, box, 51584);
            drawLine(graphics, camX, camY, box, 51584, line, 51584);
        }
        // the centre circle, 23424 across, as the camera sees it
        projectPoint(0, 0, 0);
        graphics.drawArc(GameCanvas.projectedX - 125 - camX, GameCanvas.projectedY - 68 - camY, 250, 136, 0, 360);
    }

    private static void drawLine(final Graphics graphics, final int camX, final int camY, final int x1, final int y1, final int x2, final int y2) {
        projectPoint(x1, y1, 0);
        final int sx = GameCanvas.projectedX;
        final int sy = GameCanvas.projectedY;
        projectPoint(x2, y2, 0);
        graphics.drawLine(sx - camX, sy - camY, GameCanvas.projectedX - camX, GameCanvas.projectedY - camY);
    }

    // the sprites of layers 0 and 1 on screen, nearer ones (larger screen y) later
    private static void drawSprites(final Graphics graphics) {
        final boolean ballInNet = !RaceCar.outsideNet();
        int count = 0;
        for (int i = 0; i < RaceCar.spriteCount; ++i) {
            final RaceCar sprite = RaceCar.spriteSlots[i];
            if (sprite.layer <= 1) {
                sprite.updateVisibility(GameCanvas.cameraX, GameCanvas.cameraY);
                if (sprite.onScreen) {
                    int j = count++;
                    // Insertion sort by depth into backSlots; the strict comparison keeps equal
                    // depths in slot order.
                    for (; j > 0 && depth(RaceCar.backSlots[j - 1], ballInNet) > depth(sprite, ballInNet); --j) {
                        RaceCar.backSlots[j] = RaceCar.backSlots[j - 1];
                    }
                    RaceCar.backSlots[j] = sprite;
                }
            }
        }
        for (int k = 0; k < count; ++k) {
            RaceCar.backSlots[k].draw(graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }
    }

    // the goals go before the ball while it is in the net
    private static int depth(final RaceCar sprite, final boolean ballInNet) {
        // Category 3 is the goals: while the ball is in the net, a goal's depth is held just above
        // the ball's so it is drawn first.
        return (sprite.category == 3 && ballInNet) ? Math.min(sprite.screenY, RaceCar.ball.screenY - 1) : sprite.screenY;
    }

    /**
     * The publisher entry appears only when appUrlSupport is non-empty; Exit is always the last
     * item.
     */
    private String[] menuItems() {
        if (GameCanvas.appUrlSupport.length() > 0) {
            return new String[] { "Continue", "Publisher's page", "Exit" };
        }
        return new String[] { "Continue", "Exit" };
    }

    protected synchronized void keyPressed(final int key) {
        if (GameCanvas.gameState != 2) {
            return;
        }
        final int action = this.actionOf(key);
        if (GameCanvas.menuState == 3) {
            final int items = this.menuItems().length;
            if (action == Canvas.UP || action == Canvas.DOWN) {
                // Up adds items - 1 modulo items, so it wraps. Example: with 3 items, up from 0
                // gives 2.
                this.menuIndex = (this.menuIndex + ((action == Canvas.UP) ? (items - 1) : 1)) % items;
            }
            else if (action == Canvas.FIRE) {
                // The last item exits: the loop stops and the MIDlet is destroyed. Index 1 reaches
                // the next test only when there are three items.
                if (this.menuIndex == items - 1) {
                    this.running = false;
                    GloftRF15.instance.destroyApp(true);
                    return;
                }
                if (this.menuIndex == 1) {
                    GameCanvas.requestUrl = GameCanvas.appUrlSupport;
                    // The request runs on a new thread with requestUrl set just before.
                    new Thread(new PlatformRequestTask()).start();
                }
                GameCanvas.menuState = 0;
            }
            return;
        }
        // Opening the menu clears heldKeys so no direction stays held while paused.
        if (key == -6 || key == Canvas.KEY_NUM0) {
            GameCanvas.menuState = 3;
            GameCanvas.heldKeys = 0;
            this.menuIndex = 0;
            return;
        }
        GameCanvas.heldKeys |= directionBit(action);
        // A direction key sets its bit; a kick key starts a charge or switches the player.
        final int kick = kickOf(key, action);
        if (kick != 0) {
            Actor.pressKick(kick);
        }
    }

    protected synchronized void keyReleased(final int key) {
        final int action = this.actionOf(key);
        // The direction bit is cleared in every state, and a kick is released only if a press
        // stored one.
        GameCanvas.heldKeys &= ~directionBit(action);
        if (GameCanvas.gameState == 2 && GameCanvas.menuState != 3 && kickOf(key, action) != 0 && GameState.pendingAction != 0) {
            Actor.releaseKick();
        }
    }

    /**
     * Number keys 2, 4, 6, 8 and 5 map to directions and FIRE directly; other keys go through
     * getGameAction, with any exception giving 0.
     */
    private int actionOf(final int key) {
        switch (key) {
            case Canvas.KEY_NUM2: {
                return Canvas.UP;
            }
            case Canvas.KEY_NUM4: {
                return Canvas.LEFT;
            }
            case Canvas.KEY_NUM6: {
                return Canvas.RIGHT;
            }
            case Canvas.KEY_NUM8: {
                return Canvas.DOWN;
            }
            case Canvas.KEY_NUM5: {
                return Canvas.FIRE;
            }
            default: {
                try {
                    return this.getGameAction(key);
                }
                catch (final Exception ex) {
                    return 0;
                }
            }
        }
    }

    private static int directionBit(final int action) {
        switch (action) {
            case Canvas.UP: {
                return 1;
            }
            case Canvas.DOWN: {
                return 2;
            }
            case Canvas.LEFT: {
                return 4;
            }
            case Canvas.RIGHT: {
                return 8;
            }
            default: {
                return 0;
            }
        }
    }

    // 1 shoot (FIRE), 2 pass (1 or 7), 3 lob (3 or 9)
    private static int kickOf(final int key, final int action) {
        if (key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM7) {
            return 2;
        }
        if (key == Canvas.KEY_NUM3 || key == Canvas.KEY_NUM9) {
            return 3;
        }
        return (action == Canvas.FIRE) ? 1 : 0;
    }

    public static int clamp(final int v, final int lo, final int hi) {
        return (v < lo) ? lo : ((v > hi) ? hi : v);
    }

    /**
     * The larger component plus 3/8 of the smaller. Example: (3000, 4000) gives 4000 + 1125 =
     * 5125, against a true 5000.
     */
    public static int approximateDistance(final int dx, final int dy) {
        final int ax = Math.abs(dx);
        final int ay = Math.abs(dy);
        return (ax > ay) ? (ax + (ay * 3 >> 3)) : (ay + (ax * 3 >> 3));
    }

    /**
     * (dx >> 8) * dx is about dx squared over 256, and sqrtApprox multiplies by 256 inside the
     * root, so the result is about the Euclidean length.
     */
    public static int vectorLength(final int dx, final int dy) {
        return sqrtApprox((dx >> 8) * dx + (dy >> 8) * dy);
    }

    // the square root in 24.8 fixed point: floor(sqrt(n * 256))
    public static int sqrtApprox(final int n) {
        if (n <= 0) {
            return 0;
        }
        return (int)Math.sqrt((long)n << 8);
    }

    /**
     * Inclusive at both ends, in either order. Example: (5, 2) gives 2 to 5.
     */
    public static int randomRange(final int a, final int b) {
        final int lo = Math.min(a, b);
        return lo + GameCanvas.random.nextInt(Math.max(a, b) - lo + 1);
    }

    // world to pitch pixels
    public static void projectPoint(final int x, final int y, final int z) {
        // x is scaled by 11/2048 and y by 3/1024, and height lifts the point up the screen.
        // Example: (135168, 86016, 0) projects to (2249, 852).
        GameCanvas.projectedX = 1523 + (x * 11 >> 11);
        GameCanvas.projectedY = 600 + (y * 3 >> 10) - (z * 11 >> 11);
    }

    public static int scaledLength(final int dx, final int dy) {
        // About the Euclidean length times 15/8. Example: (3000, 4000) gives sqrtApprox(97656) =
        // 4999, then 9373.
        return sqrtApprox((int)(((long)dx * dx + (long)dy * dy) >> 8)) * 15 / 8;
    }

    public static boolean isPointNearLine(final int px, final int py, final int ax, final int ay, final int bx, final int by, final int tol) {
        final double vx = bx - ax;
        final double vy = by - ay;
        final double wx = px - ax;
        final double wy = py - ay;
        final double length = vx * vx + vy * vy;
        // t is clamped to the segment, so the distance is to the nearest point of a..b; a
        // zero-length segment measures to a.
        final double t = (length == 0.0) ? 0.0 : Math.max(0.0, Math.min(1.0, (wx * vx + wy * vy) / length));
        final double dx = wx - t * vx;
        final double dy = wy - t * vy;
        return dx * dx + dy * dy <= (double)tol * tol;
    }

    // A and Q on the same side of the line through P across PQ
    public static boolean sameSide(final int ax, final int ay, final int px, final int py, final int qx, final int qy) {
        // A dot product; a point exactly on the perpendicular through P counts as the same side.
        return (long)(ax - px) * (qx - px) + (long)(ay - py) * (qy - py) >= 0L;
    }

    public static void moveCamera(final boolean follow, final int x, final int y, final int dirX, final int dirY) {
        GameCanvas.cameraHold = !follow;
        // Centres the 320 by 224 view on (x, y), pushed 80 or 56 pixels per unit of direction,
        // within the pitch image's camera range.
        GameCanvas.cameraX = clamp(x - 160 + dirX * 80, 760, 1980);
        GameCanvas.cameraY = clamp(y - 112 + dirY * 56, 300, 656);
    }

    /**
     * Appends one draw to the frame being recorded; past 40 draws in a frame the rest are dropped.
     * Flips are packed as bit 1 horizontal and bit 2 vertical.
     */
    public static void recordDraw(final int frameSet, final int x, final int y, final boolean flipH, final boolean flipV, final int frameId, final int palette) {
        final int slot = GameCanvas.recordFrame * GameCanvas.REPLAY_SLOT;
        final int n = GameCanvas.replay[slot + 2];
        if (n < GameCanvas.REPLAY_COMMANDS) {
            final int c = slot + 3 + n * 6;
            GameCanvas.replay[c] = frameSet;
            GameCanvas.replay[c + 1] = x;
            GameCanvas.replay[c + 2] = y;
            GameCanvas.replay[c + 3] = (flipH ? 1 : 0) | (flipV ? 2 : 0);
            GameCanvas.replay[c + 4] = frameId;
            GameCanvas.replay[c + 5] = palette;
            GameCanvas.replay[slot + 2] = n + 1;
        }
    }

    public static void drawTimerPanel() {
        GameCanvas.panel = "A " + GameState.teamA.score + " - " + GameState.teamB.score + " B   " + GameState.minute() + "'";
    }

    // a goal for side: logged with its minute, then the replay
    public static void recordGoal(final int side) {
        GameCanvas.goalLog = "GOAL " + ((side == 0) ? "A " : "B ") + GameState.minute() + "'";
        // Playback starts from the oldest recorded frame, so the replay ends on the goal.
        GameCanvas.replayFrame = 0;
        Actor.replaying = true;
    }

    public static void playSound(final int id) {
        if (RaceCar.soundOn) {
            try {
                // A tone 4 semitones higher per id, 120 ms long at volume 80; any failure is
                // ignored.
                Manager.playTone(72 + id * 4, 120, 80);
            }
            catch (final Throwable t) {}
        }
    }

    static {
        // Sets palette index [9] to 1 for the second team's 16 players, starting at player 16.
        for (int i = 16 * 13 + 9; i < 416; i += 13) {
            GameCanvas.cardInfo[i] = 1;
        }
    }
}
