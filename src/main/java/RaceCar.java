/*
 * Runs the sprites of a two-team ball game with goals, a referee and scoring. Each instance holds
 * a fixed-point pitch position, a velocity, a frame animation read from a Painter and a screen
 * rectangle, while static fields hold the sprite table, the named sprites and the ball's flight
 * state. createSprites fills the table once; each frame, advanceTime turns elapsed milliseconds
 * into 100 ms ticks that advanceFrame and the ball's path interpolation use, updatePhysics and
 * update move things, and updateVisibility then draw put them on screen. A kick goes through
 * kickTo, which picks ballMode, gravity and drag and calls simulatePath to fill the 100-point
 * pathX/pathY/pathZ arrays that updatePhysics walks. update tests the stepped ball against the
 * goal frame and outer walls, reflects its velocity through bounceVelocity and re-simulates after
 * a bounce, while updatePhysics detects goals and balls leaving the pitch and raises GameState
 * events.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Sprites for the players and the referee are created as Actor instances by spawn, and draw and
 * updatePhysics cast this to Actor by category, so categories 0 and 1 must only ever be given to
 * Actor instances.
 */
public class RaceCar
{
    /**
     * Hit rectangles are offsets {left, top, right, bottom} from a sprite's screen point; spawn
     * copies one into hitLeft..hitBottom and updateVisibility tests it against the 320 by 224
     * viewport. This one is shared by every player, the referee and boostItem.
     */
    private static int[] actorBounds = { -18, -28, 18, 4 };
    private static int[] spriteBounds = { 9, -5, 9, -5 };
    /**
     * With these offsets the right goal counts as on screen while anything from 9 left to 236
     * right of its point overlaps the view; the left goal's rectangle extends 236 to the left
     * instead.
     */
    private static int[] goalBoundsRight = { -9, -56, 236, 32 };
    private static int[] goalBoundsLeft = { -236, -77, 5, 14 };
    /**
     * Used only by rampLeft and rampRight, giving them a rectangle 726 wide and 32 tall.
     */
    private static int[] wideBounds = { -272, -28, 454, 4 };
    /**
     * Screen point of goalRight, set in the static block; goalRight sits on layer 1, so projection
     * never replaces it.
     */
    private static int startX;
    private static int startY;
    public static RaceCar startLight;
    public static RaceCar pitEntry;
    public static RaceCar pitExit;
    public static RaceCar hiddenMarker;
    public static RaceCar raceLeader;
    public static RaceCar cornerFlag;
    public static RaceCar coinPickup;
    public static RaceCar bonusCar;
    public static RaceCar finishBanner;
    /**
     * Number of table entries createSprites fills, 45 with the spawns shown, out of the 54 slots
     * allocated.
     */
    public static int spriteCount;
    public static RaceCar[] spriteSlots;
    public static int timeStep;
    public static RaceCar[] backSlots;
    /**
     * The only category 2 sprite; most static physics methods act on it directly rather than on an
     * instance passed in.
     */
    public static RaceCar ball;
    public static RaceCar markerA;
    public static RaceCar markerB;
    public static RaceCar ballShadow;
    public static RaceCar rearCar;
    public static RaceCar ghostCar;
    public static Actor referee;
    public static RaceCar policeCar;
    public static RaceCar bossCar;
    public static RaceCar boostItem;
    public static RaceCar rampLeft;
    public static RaceCar rampRight;
    public static RaceCar goalRight;
    public static RaceCar goalLeft;
    public int spriteIndex;
    private int hitLeft;
    private int hitTop;
    private int hitRight;
    private int hitBottom;
    /**
     * Layer 0 sprites get screenX/screenY by projecting posX/posY/posZ in updateVisibility; any
     * other layer keeps whatever screen position was assigned directly.
     */
    public int layer = 3;
    /**
     * Drives branching in draw and updatePhysics: 0 for the twenty team players and the referee, 1
     * for the two slot-0 players, 2 for the ball, 3 for the two goals; categories 15 and 16 are
     * never moved by updatePhysics.
     */
    public int category;
    public Painter animation;
    /**
     * frameIndex selects a sequence in the Painter's frameStarts/frameCounts tables, frameCursor
     * the frame within it and subFrameTicks the ticks already spent on that frame; frames are
     * 5-byte records whose byte 1 is the duration in ticks.
     */
    protected int frameIndex;
    protected boolean loops = true;
    protected boolean finished;
    protected int frameCursor;
    /**
     * Image id of the current frame: byte 0 of the record gives bits 0 to 7 and the top two bits
     * of byte 4 give bits 8 and 9, so byte 0 of 0x10 with byte 4 of 0x40 yields 16 | 0x100 = 272.
     */
    public int frameId;
    protected int subFrameTicks;
    /**
     * ticksElapsed is how many whole 100 ms ticks the last advanceTime call produced; tickAccum
     * keeps the leftover 0 to 99 ms and also serves as the sub-tick clock for the ball path.
     */
    public static int ticksElapsed;
    private static int tickAccum;
    protected boolean flipH;
    protected boolean flipV;
    /**
     * World screen position before the view offset; draw subtracts viewX/viewY from it.
     */
    protected int screenX;
    protected int screenY;
    public boolean onScreen;
    /**
     * Ground point under the ball, projected with z 0 in updateVisibility, where draw places
     * ballShadow.
     */
    public static int shadowX;
    public static int shadowY;
    public static boolean paused;
    /**
     * Pitch coordinates with 8 fractional bits; the playing area spans ±135168 in x and ±86016 in
     * y, and z is height, kept at zero or above.
     */
    public int posX;
    public int posY;
    public int posZ;
    /**
     * Position before the latest updatePhysics step, used for the ball trail, for undoing a move
     * and for spotting the step that leaves the pitch.
     */
    public int prevPosX;
    public int prevPosY;
    private int prevPosZ;
    /**
     * Debounce for the ball leaving the pitch: it climbs while the ball is inside the goal volume,
     * falls otherwise and drops to zero when the trend reverses, so a goal or an out-of-play event
     * needs two updates in a row agreeing.
     */
    private static int edgeCounter;
    /**
     * pathIndex is the path point the ball has reached; pathFraction is a cursor whose high bits
     * are a point index and whose low 8 bits are the share of the way to the next point;
     * pathStartTick is tickAccum when the path began, -1 until then.
     */
    public static int pathIndex;
    private static int pathFraction;
    private static int pathStartTick;
    /**
     * Velocity scaled by GameCanvas.timeStep / 100 in updatePhysics, but applied whole per step
     * inside simulatePath and in the goal-frame tests of update.
     */
    public int velX;
    public int velY;
    public int velZ;
    /**
     * Amount taken off velX/velY per step, computed by updateFriction along dirX/dirY.
     */
    protected int frictionX;
    protected int frictionY;
    protected int gravity;
    /**
     * Target point of the current kick, later moved by update to where the ball is expected to
     * land or rest; anchorLimit is the target height passed to kickTo.
     */
    public int anchorX;
    public int anchorY;
    public int anchorLimit;
    private static int airTicks;
    public static boolean hudHidden;
    public static boolean menuOpen;
    /**
     * Ball state: 6 means at rest, 7 means moving by its own velocity (set by dribble and rollTo),
     * and every other value makes updatePhysics follow the precomputed path.
     */
    public static int ballMode = 6;
    /**
     * Set when the ball lands hard or bounces; update clears it after recomputing the anchor, and
     * simulatePath records it per point.
     */
    private static boolean hitWall;
    /**
     * Unit direction of travel scaled by 256, so (256, 0) points along positive x; friction and
     * ground bounces act along it.
     */
    private static int dirX;
    private static int dirY;
    /**
     * Drag magnitudes used on the ground (posZ <= 0) and in the air, set per kick mode and
     * rescaled by rescaleSpeed.
     */
    private static int groundDrag;
    private static int airDrag;
    /**
     * Predicted landing point of a lofted kick (modes 1 and 10), computed in kickTo.
     */
    protected static int targetX;
    protected static int targetY;
    /**
     * Set when the ball is on or against a surface; while it is false in modes 0, 1 and 10,
     * clampStep leaves friction unfloored.
     */
    protected static boolean onSurface = true;
    public static boolean soundOn = true;
    /**
     * Precomputed trajectory, one point per simulation step; the per-point flags are OR-ed into
     * onSurface and hitWall by update as the ball reaches each point.
     */
    public static int[] pathX = new int[100];
    public static int[] pathY = new int[100];
    public static int[] pathZ = new int[100];
    private static boolean[] pathHitWall = new boolean[100];
    private static boolean[] pathOnSurface = new boolean[100];
    /**
     * Set the first time update sees the ball inside the goal volume; nothing in this class clears
     * it.
     */
    public static boolean enteredNet;
    public static boolean moving;
    /**
     * trailPoints holds trailCount points of trailStride ints each (x, y, z), spaced back from the
     * ball toward its previous position by update.
     */
    public static int trailCount = 4;
    public static int trailStride = 3;
    public static int[] trailPoints;
    /**
     * Ring of four ground marks, three ints each: projected x, projected y and a frame counter
     * that draw advances up to 3, after which the mark is no longer drawn.
     */
    private static int[] skidMarks;
    private static int skidIndex;
    /**
     * Shot tables indexed by levelIndex (0 to 3): gravity, air drag, and a speed cap that kickTo
     * shifts left by 8.
     */
    private static int[] shotGravity;
    private static int[] shotDrag;
    private static int[] shotSpeedCap;
    /**
     * GameCanvas.currentTime until which dribble keeps steering the ball with rollTo.
     */
    private static long releaseTime;
    private static boolean introDone;
    /**
     * Armed by kickTo when a mode 0 kick's distance is clamped or a shot from far out aims above
     * the bar; past the anchor it softens drag and mode 9 gravity, and in mode 0 it re-anchors the
     * ball once it slows.
     */
    private static boolean slideArmed;
    /**
     * Per end of the pitch, whether the latest lofted kick's path reaches x <= -135168 (index 0)
     * or x >= 135168 (index 1).
     */
    private static boolean[] hitEdge;
    /**
     * Distance measured by the last kickTo, at least 1; levelIndex is the shot-table row, and
     * modes 0 and 5 add it to gravity and drag and then reset it to 0.
     */
    public static int lastDistance;
    public static int levelIndex;

    /**
     * Builds a lone sprite with index, category and frame set 7 that is not stored in spriteSlots
     * and keeps a zero hit rectangle.
     */
    public static RaceCar createDefault() {
        final RaceCar raceCar = new RaceCar();
        raceCar.spriteIndex = 7;
        raceCar.category = 7;
        raceCar.frameIndex = 0;
        (raceCar.animation = new Painter()).frameSet = 7;
        raceCar.loops = true;
        return raceCar;
    }
    
    /**
     * Creates a plain sprite or an Actor, copies the bounds into its hit rectangle and stores it
     * at spriteSlots[index], replacing any earlier entry; spriteSlots must already be allocated.
     */
    private static RaceCar spawn(final boolean isActor, final int index, final int category, final int frameIndex, final int layer, final int[] bounds) {
        RaceCar raceCar;
        if (isActor) {
            raceCar = new Actor();
        }
        else {
            raceCar = new RaceCar();
        }
        raceCar.spriteIndex = index;
        raceCar.category = category;
        raceCar.frameIndex = frameIndex;
        raceCar.layer = layer;
        raceCar.hitLeft = bounds[0];
        raceCar.hitTop = bounds[1];
        raceCar.hitRight = bounds[2];
        raceCar.hitBottom = bounds[3];
        RaceCar.spriteSlots[index] = raceCar;
        return raceCar;
    }
    
    /**
     * Slot order is fixed: 0 is the ball, 1 and 2 the slot-0 players of each team, 3 to 12 team A
     * slots 1 to 10, 13 to 22 team B slots 1 to 10, 23 the referee, and 21 more sprites follow,
     * giving spriteCount 45. Calling it again replaces both teams and every sprite.
     */
    public static void createSprites() {
        GameState.teams = new GameState[2];
        GameState.teamA = new GameState();
        GameState.teamB = new GameState();
        GameState.teams[0] = GameState.teamA;
        GameState.teams[1] = GameState.teamB;
        RaceCar.spriteSlots = new RaceCar[54];
        RaceCar.backSlots = new RaceCar[54];
        int v = 0;
        // spawn already stores the ball at index 0; the outer assignment stores it again and
        // advances v to 1.
        RaceCar.spriteSlots[v++] = (ball = spawn(false, 0, 2, 0, 0, RaceCar.spriteBounds));
        for (int i = 0; i < 2; ++i) {
            GameState.teams[i].slots[0] = (Actor)spawn(true, v++, 1, 0, 0, RaceCar.actorBounds);
        }
        for (int j = 0; j < 21; ++j) {
            // The twenty-first sprite (j 20) starts on sequence 68 and becomes the referee; the
            // others start on sequence 0 and fill team slots, j 0 to 9 into team A slots 1 to 10
            // and j 10 to 19 into team B slots 1 to 10 via j - 9.
            final RaceCar raceCar = (j < 20) ? spawn(true, v++, 0, 0, 0, RaceCar.actorBounds) : spawn(true, v++, 0, 68, 0, RaceCar.actorBounds);
            if (j < 10) {
                GameState.teamA.slots[j + 1] = (Actor)raceCar;
            }
            else if (j < 20) {
                GameState.teamB.slots[j - 9] = (Actor)raceCar;
            }
            else {
                referee = (Actor)raceCar;
            }
        }
        (RaceCar.markerA = spawn(false, v++, 4, 11, 3, RaceCar.spriteBounds)).loops = true;
        (RaceCar.markerB = spawn(false, v++, 4, 13, 3, RaceCar.spriteBounds)).loops = true;
        (RaceCar.ballShadow = spawn(false, v++, 4, 22, 3, RaceCar.spriteBounds)).loops = true;
        (RaceCar.pitExit = spawn(false, v++, 6, 5, 3, RaceCar.spriteBounds)).loops = true;
        (RaceCar.rearCar = spawn(false, v++, 4, 36, 1, RaceCar.spriteBounds)).loops = true;
        (RaceCar.finishBanner = spawn(false, v++, 5, 0, 3, RaceCar.spriteBounds)).loops = true;
        RaceCar.hiddenMarker = spawn(false, v++, 5, 0, 3, RaceCar.spriteBounds);
        (RaceCar.raceLeader = spawn(false, v++, 5, 29, 3, RaceCar.spriteBounds)).loops = true;
        (RaceCar.cornerFlag = spawn(false, v++, 5, 51, 3, RaceCar.spriteBounds)).loops = true;
        (RaceCar.coinPickup = spawn(false, v++, 5, 31, 3, RaceCar.spriteBounds)).loops = true;
        (RaceCar.bonusCar = spawn(false, v++, 5, 32, 3, RaceCar.spriteBounds)).loops = true;
        (RaceCar.goalRight = spawn(false, v++, 3, 1, 1, RaceCar.goalBoundsRight)).screenX = RaceCar.goalRight.posX = RaceCar.startX;
        // The goals sit on layer 1, so updateVisibility never projects them; their screen points
        // come from startX/startY and the fixed 800, 600, and they do not loop, so they stop on
        // their last frame.
        RaceCar.goalRight.screenY = RaceCar.goalRight.posY = RaceCar.startY;
        RaceCar.goalRight.loops = false;
        (RaceCar.goalLeft = spawn(false, v++, 3, 0, 1, RaceCar.goalBoundsLeft)).screenX = RaceCar.goalLeft.posX = 800;
        RaceCar.goalLeft.screenY = RaceCar.goalLeft.posY = 600;
        RaceCar.goalLeft.loops = false;
        // frameId is set directly without setFrame, so until advanceFrame decodes the real frame
        // the goals report ids 4 and 0.
        RaceCar.goalRight.frameCursor = 0;
        RaceCar.goalRight.frameId = 4;
        RaceCar.goalLeft.frameCursor = 0;
        RaceCar.goalLeft.frameId = 0;
        RaceCar.ghostCar = spawn(false, v++, 19, 0, 3, RaceCar.spriteBounds);
        RaceCar.policeCar = spawn(false, v++, 13, 0, 3, RaceCar.spriteBounds);
        (RaceCar.pitEntry = spawn(false, v++, 14, 0, 3, RaceCar.spriteBounds)).loops = false;
        RaceCar.bossCar = spawn(false, v++, 8, 0, 3, RaceCar.spriteBounds);
        (RaceCar.boostItem = spawn(false, v++, 15, 3, 0, RaceCar.actorBounds)).loops = false;
        RaceCar.rampLeft = spawn(false, v++, 16, 2, 1, RaceCar.wideBounds);
        RaceCar.rampRight = spawn(false, v++, 16, 0, 1, RaceCar.wideBounds);
        (RaceCar.startLight = spawn(false, v++, 4, 39, 3, RaceCar.spriteBounds)).loops = true;
        RaceCar.spriteCount = v;
        // Layouts are applied only after every team slot holds its Actor.
        GameState.teamA.setLayout(0);
        GameState.teamB.setLayout(1);
    }
    
    /**
     * With 70 ms carried over, a call with 250 ms gives 320, so ticksElapsed becomes 3 and
     * tickAccum 20; a call too short to complete a tick leaves ticksElapsed at 0.
     */
    public static void advanceTime(final int ms) {
        for (RaceCar.tickAccum += ms, RaceCar.ticksElapsed = 0; RaceCar.tickAccum >= 100; RaceCar.tickAccum -= 100, ++RaceCar.ticksElapsed) {}
    }
    
    /**
     * Adds the durations of the first frames of the current sequence and subtracts one, never
     * returning below 1 for a positive count: durations 3 and 2 with frames 2 give 5 - 1 = 4, and
     * frames <= 0 gives 0.
     */
    public final int sumFrameTicks(final int frames) {
        if (frames <= 0) {
            return 0;
        }
        int ticks = 0;
        for (int i = frames; i > 0; --i) {
            ticks += this.animation.frameBytes[(this.animation.frameStarts[this.frameIndex] + (i - 1)) * 5 + 1] & 0xff;
        }
        return (ticks > 1) ? (ticks - 1) : 1;
    }
    
    /**
     * Ticks already spent in the current sequence: durations of all frames before frameCursor plus
     * the ticks into the current one, so durations 3 and 2, cursor 2 and subFrameTicks 1 give 6.
     */
    public final int frameOffset() {
        int frameCursor = this.subFrameTicks;
        for (int i = this.frameCursor; i > 0; --i) {
            frameCursor += this.animation.frameBytes[(this.animation.frameStarts[this.frameIndex] + (i - 1)) * 5 + 1] & 0xff;
        }
        return frameCursor;
    }
    
    /**
     * Without restart, asking for the sequence already playing keeps its cursor running; with
     * restart it starts over. frameId is refreshed from the first frame so a draw before the next
     * advanceFrame shows the right image.
     */
    protected final void setFrame(final int frameIndex, final boolean restart) {
        if (!restart && this.frameIndex == frameIndex) {
            return;
        }
        this.frameIndex = frameIndex;
        this.frameCursor = 0;
        this.subFrameTicks = 0;
        this.finished = false;
        final int start = this.animation.frameStarts[this.frameIndex] * 5;
        this.frameId = (this.animation.frameBytes[start] & 0xff);
        this.frameId |= (this.animation.frameBytes[start + 4] & 0xc0) << 2;
    }
    
    /**
     * Runs once per elapsed tick: each tick adds one to subFrameTicks, and when that reaches the
     * frame's duration the cursor moves on. At the end of a sequence looping sprites wrap to frame
     * 0 and others stay on the last frame; finished is true only if that happened in this call,
     * and a non-looping sprite sets it again whenever its last frame's duration runs out.
     */
    public void advanceFrame() {
        // In this game and menu state animation is frozen and finished keeps its previous value.
        if (GameCanvas.gameState == 2 && GameCanvas.menuState == 3) {
            return;
        }
        this.finished = false;
        for (int i = 0; i < RaceCar.ticksElapsed; ++i) {
            final int duration;
            if ((duration = (this.animation.frameBytes[(this.animation.frameStarts[this.frameIndex] + this.frameCursor) * 5 + 1] & 0xff)) == 0) {
                // A duration of 0 holds the frame forever; returning here also skips the frameId
                // refresh below.
                return;
            }
            ++this.subFrameTicks;
            if (duration <= this.subFrameTicks) {
                this.subFrameTicks = 0;
                ++this.frameCursor;
                if (this.frameCursor >= this.animation.frameCounts[this.frameIndex]) {
                    this.finished = true;
                    if (this.loops) {
                        this.frameCursor = 0;
                    }
                    else {
                        --this.frameCursor;
                    }
                }
            }
        }
        // frameId is re-decoded for the frame the cursor now points at, even when no tick passed.
        final int start = (this.animation.frameStarts[this.frameIndex] + this.frameCursor) * 5;
        this.frameId = (this.animation.frameBytes[start] & 0xff);
        this.frameId |= (this.animation.frameBytes[start + 4] & 0xc0) << 2;
    }
    
    /**
     * Only layer 0 sprites are projected from pitch to screen here; the test below then marks a
     * sprite visible when its hit rectangle overlaps the 320 by 224 view whose top-left is (viewX,
     * viewY).
     */
    public final void updateVisibility(final int viewX, final int viewY) {
        if (this.layer == 0) {
            GameCanvas.projectPoint(this.posX, this.posY, this.posZ);
            this.screenX = GameCanvas.projectedX;
            this.screenY = GameCanvas.projectedY;
            // The ball's ground point is projected separately for its shadow.
            if (this.category == 2) {
                GameCanvas.projectPoint(this.posX, this.posY, 0);
                RaceCar.shadowX = GameCanvas.projectedX;
                RaceCar.shadowY = GameCanvas.projectedY;
            }
        }
        this.onScreen = (this.screenX + this.hitRight >= viewX && this.screenX + this.hitLeft <= viewX + 320 && this.screenY + this.hitBottom >= viewY && this.screenY + this.hitTop <= viewY + 224);
    }
    
    /**
     * Draws the sprite relative to the view, picking a colour parameter by category and game
     * state; several categories and states return early without drawing, and each draw that
     * completes is reported to GameCanvas.recordDraw.
     */
    public final void draw(final Graphics graphics, final int viewX, final int viewY) {
        // The ball's shadow is drawn first so it lies under the ball, using sequence 21 while the
        // ball is below height 3840 and 22 above; while paused this block is skipped but the ball
        // itself still draws.
        if (this.category == 2 && !RaceCar.paused) {
            if (RaceCar.hudHidden || RaceCar.menuOpen || Actor.isIdle()) {
                return;
            }
            RaceCar.ballShadow.setFrame((RaceCar.ball.posZ < 3840) ? 21 : 22, false);
            RaceCar.ballShadow.screenX = RaceCar.shadowX;
            RaceCar.ballShadow.screenY = RaceCar.shadowY;
            RaceCar.ballShadow.draw(graphics, viewX, viewY);
        }
        int drawX = this.screenX - viewX;
        int drawY = this.screenY - viewY;
        int colorParam = 0;
        if (this.category == 2) {
            colorParam = GameCanvas.ballPalette;
        }
        // When a goal's animation has finished, both goals go back to their resting sequences, and
        // frameId is overwritten right after setFrame, so ids 3 and 0 win over the decoded ones.
        if (this.category == 3 && this.finished) {
            RaceCar.goalLeft.setFrame(0, true);
            RaceCar.goalRight.setFrame(1, true);
            RaceCar.goalRight.frameCursor = 0;
            RaceCar.goalRight.frameId = 3;
            RaceCar.goalLeft.frameCursor = 0;
            RaceCar.goalLeft.frameId = 0;
        }
        // Category 12 draws only while the colour table entry for the current ammo index is 0 or
        // the game state is 11.
        if (this.category == 12 && GameCanvas.colorTable[GameCanvas.ammo] != 0 && GameState.stateCode != 11) {
            return;
        }
        if (this.category == 0) {
            final Actor actor;
            // Player palettes come from GameCanvas.cardInfo with 13 entries per slot and 208 per
            // side, entry 9 being the palette: side 1, slot 3 reads 208 + 39 + 9 = 256. The
            // referee normally reads entry 9, and in sub-state 12 takes the palette of the card
            // picked through the item tables, or 2 when the flag cell is 0.
            if ((actor = (Actor)this) == RaceCar.referee && GameState.stateSub == 12) {
                if (GameCanvas.cellFlags[6 * GameCanvas.itemIndex + 5 - GameCanvas.itemMax[GameCanvas.itemIndex]] == 0) {
                    colorParam = 2;
                }
                else {
                    final int n3 = GameCanvas.cellFlags[6 * GameCanvas.itemIndex + 2 - GameCanvas.itemMax[GameCanvas.itemIndex]];
                    final int n4 = (0x1f & GameCanvas.cellValues[(GameCanvas.itemIndex << 4) + n3]) + (GameCanvas.itemIndex << 4);
                    colorParam = GameCanvas.cardInfo[n4 * 13 + 9];
                }
            }
            else {
                // Players whose stopped value is nonzero are not drawn.
                if (actor.stopped != 0) {
                    return;
                }
                if (this == RaceCar.referee) {
                    colorParam = GameCanvas.cardInfo[9];
                }
                else {
                    colorParam = GameCanvas.cardInfo[actor.team.side * 208 + actor.slot * 13 + 9];
                }
            }
        }
        else if (this.category == 1) {
            final Actor actor2;
            if ((actor2 = (Actor)this).stopped != 0) {
                return;
            }
            // Slot-0 players use palette 2 or 3 by side, with bit 0x80 added while the HUD shows
            // and Actor.isIdle() is false.
            colorParam = 2 + actor2.team.side;
            if (!RaceCar.hudHidden && !Actor.isIdle()) {
                colorParam |= 0x80;
            }
        }
        // The Actor's own render runs before the sprite frame is drawn, so what it draws lies
        // under the body.
        if (this.category == 0 || this.category == 1) {
            ((Actor)this).render(graphics);
        }
        // With pitchCondition 2 the ball draws the ground marks recorded by update, converted to
        // view coordinates with the camera position; each draw advances a mark's counter, so each
        // mark shows frames 0, 1 and 2 once and then stops.
        if (GameCanvas.pitchCondition == 2) {
            final Painter painter = Painter.painters[10];
            if (this.category == 2) {
                for (int i = 0; i < 4; ++i) {
                    if (RaceCar.skidMarks[i * 3 + 2] < 3) {
                        painter.drawSprite(graphics, 5, RaceCar.skidMarks[i * 3 + 2]++, RaceCar.skidMarks[i * 3] - GameCanvas.cameraX, RaceCar.skidMarks[i * 3 + 1] - GameCanvas.cameraY, 0, 0, 0);
                    }
                }
            }
        }
        if (this.animation.frameSet == 3) {
            colorParam = GameCanvas.goalPalette;
        }
        // Bit 1 mirrors horizontally and bit 2 vertically in the Painter call.
        final int flipParam = (this.flipH ? 1 : 0) | (this.flipV ? 2 : 0);
        // In state 13 category 15 is drawn with sprite 1 of its set on both sides, 10 to the right
        // and 13 to the left; otherwise it is moved 20 right and not drawn in state 1.
        if (this.category == 15 && GameState.stateCode == 13) {
            this.animation.drawSprite(graphics, 1, 0, drawX + 10, drawY, 0, 0, 0);
            this.animation.drawFrame(graphics, this.frameIndex, this.frameCursor, drawX, drawY, flipParam, colorParam);
            this.animation.drawSprite(graphics, 1, 0, drawX - 13, drawY, 0, 0, 0);
        }
        else {
            if (this.category == 15) {
                drawX += 20;
            }
            // A slot-0 player's sequence outside its Painter's table is reset to 0 before
            // drawFrame indexes it.
            if (this.category == 1 && this.frameIndex >= this.animation.frameStarts.length) {
                this.frameIndex = 0;
            }
            if (this.category == 15 && GameState.stateCode == 1) {
                return;
            }
            // Sprite 19, team B's slot 7 player, is not drawn in state 2.
            if (this.category == 0 && GameState.stateCode == 2) {
                if (this.spriteIndex == 19) {
                    return;
                }
            }
            // The two markers on sequence 47 are kept from being drawn below view row 180.
            if ((RaceCar.markerB == this || RaceCar.markerA == this) && drawY > 180 && this.frameIndex == 47) {
                drawY = 180;
            }
            this.animation.drawFrame(graphics, this.frameIndex, this.frameCursor, drawX, drawY, flipParam, colorParam);
        }
        GameCanvas.recordDraw(this.animation.frameSet, drawX, drawY, this.flipH, this.flipV, this.frameId, colorParam);
    }
    
    /**
     * Draws this sprite as an indicator for a player of a tier 0 team: above the player when the
     * player is on screen, otherwise pinned to the view edge nearest the player, with a sequence
     * chosen from whether the player is fallen, holds or receives the ball, is a pending target,
     * and from GameState.pendingAction. A null actor or another tier draws nothing.
     */
    public final void markPlayer(final Graphics graphics, final int viewX, final int viewY, final Actor actor) {
        if (actor == null || actor.team.tier != 0) {
            return;
        }
        // On screen the marker sits 42 above the player, and moves to 10 below with a vertical
        // flip when that would be above the view top.
        if (actor.onScreen && actor.screenX >= viewX && actor.screenX <= viewX + 320) {
            this.screenX = actor.screenX;
            this.screenY = actor.screenY - 42;
            this.flipH = false;
            this.flipV = false;
            if (this.screenY < viewY) {
                this.screenY = actor.screenY + 10;
                this.flipV = true;
            }
            // A fallen player who holds or receives the ball shows sequence 35 when
            // GameCanvas.canContinue and 11 otherwise; any other fallen player shows 13.
            if (actor.fallen) {
                if (actor != Actor.holder && actor != Actor.receiver) {
                    this.setFrame(13, true);
                }
                else if (GameCanvas.canContinue) {
                    this.advanceFrame();
                    this.setFrame(35, false);
                }
                else {
                    this.setFrame(11, true);
                }
            }
            else if (Actor.pendingTarget != null && Actor.pendingTarget != Actor.holder && Actor.pendingTarget != Actor.receiver) {
                this.setFrame(15, true);
            }
            else {
                switch (GameState.pendingAction) {
                    case 1: {
                        // Pending action 1 keeps sequence 17 running by advancing it, or starts it
                        // looping when another sequence is current.
                        if (this.frameIndex == 17) {
                            this.advanceFrame();
                            break;
                        }
                        this.loops = true;
                        this.setFrame(17, false);
                        break;
                    }
                    case 2: {
                        this.setFrame(15, true);
                        break;
                    }
                    case 3: {
                        this.setFrame(19, true);
                        break;
                    }
                    default: {
                        this.setFrame(13, true);
                        break;
                    }
                }
            }
        }
        else {
            // Off screen, dx and dy are the player's offset from the view centre (160, 112) and
            // the larger one picks the edge: |dy| >= |dx| pins the marker to the top or bottom,
            // otherwise to a side. For dx 300 and dy 50 the marker goes to the right edge at viewX
            // + 310 with its y clamped into the view.
            final int dx = actor.screenX - viewX - 160;
            final int dy = actor.screenY - viewY - 112;
            if (Math.abs(dy) >= Math.abs(dx)) {
                this.screenX = GameCanvas.clamp(actor.screenX, viewX + 4, viewX + 320 - 4);
                this.flipH = false;
                if (dy < 0) {
                    this.screenY = viewY + 10;
                    this.flipV = true;
                }
                else {
                    // In game mode 6 the bottom position is raised a further 20 rows.
                    this.screenY = viewY + 224 - 10 - ((GameCanvas.gameMode == 6) ? 20 : 0);
                    this.flipV = false;
                }
                if (actor.fallen) {
                    if (actor != Actor.holder && actor != Actor.receiver) {
                        this.setFrame(13, true);
                    }
                    else {
                        this.setFrame(11, true);
                    }
                }
                else if (Actor.pendingTarget != null && Actor.pendingTarget != Actor.holder && Actor.pendingTarget != Actor.receiver) {
                    this.setFrame(15, true);
                }
                else {
                    switch (GameState.pendingAction) {
                        case 1: {
                            this.advanceFrame();
                            this.setFrame(17, false);
                            break;
                        }
                        case 2: {
                            this.setFrame(15, true);
                            break;
                        }
                        case 3: {
                            this.setFrame(19, true);
                            break;
                        }
                        default: {
                            this.setFrame(13, true);
                            break;
                        }
                    }
                }
            }
            else {
                // On a side edge y is clamped between 6 below the top and 16 above the bottom (36
                // in game mode 6), and the left-edge marker is mirrored with flipH.
                this.screenY = GameCanvas.clamp(actor.screenY, viewY + 6, viewY + 224 - 16 - ((GameCanvas.gameMode == 6) ? 20 : 0));
                this.flipV = false;
                if (dx < 0) {
                    this.screenX = viewX + 10;
                    this.flipH = true;
                }
                else {
                    this.screenX = viewX + 320 - 10;
                    this.flipH = false;
                }
                if (actor.fallen) {
                    if (actor == Actor.holder || actor == Actor.receiver) {
                        this.setFrame(10, true);
                    }
                    else {
                        this.setFrame(47, true);
                    }
                }
                else if (Actor.pendingTarget == null || Actor.pendingTarget == Actor.holder || Actor.pendingTarget == Actor.receiver) {
                    switch (GameState.pendingAction) {
                        case 1: {
                            // A marker already on sequence 16 is advanced; otherwise sequence 47
                            // starts looping.
                            if (this.frameIndex == 16) {
                                this.advanceFrame();
                                break;
                            }
                            this.loops = true;
                            this.setFrame(47, false);
                            break;
                        }
                        case 2: {
                            this.setFrame(47, true);
                            break;
                        }
                        case 3: {
                            this.setFrame(18, true);
                            break;
                        }
                        default: {
                            this.setFrame(47, true);
                            break;
                        }
                    }
                }
                else {
                    this.setFrame(47, true);
                }
            }
        }
        // The marker is marked visible wherever it was placed, then drawn.
        this.onScreen = true;
        this.draw(graphics, viewX, viewY);
    }
    
    /**
     * Moves one sprite for this frame. The ball either follows the precomputed path or integrates
     * its velocity, then goal and out-of-pitch checks run; other movable sprites integrate their
     * velocity and are stopped at the pitch edge. The previous position is saved first so the step
     * can be undone or traced.
     */
    public final void updatePhysics() {
        this.prevPosX = this.posX;
        this.prevPosY = this.posY;
        this.prevPosZ = this.posZ;
        if (this.category == 2) {
            if (RaceCar.ballMode != 7 && RaceCar.ballMode != 6) {
                // The first update of a new path records the sub-tick clock so the fraction below
                // counts time from that update rather than from the last tick boundary.
                if (RaceCar.pathIndex == 0 && RaceCar.pathStartTick == -1) {
                    RaceCar.pathStartTick = RaceCar.tickAccum;
                }
                // pathFraction 0x0380 means point 3 plus 128/256, so the ball is placed halfway
                // between points 3 and 4; each axis is interpolated with the same 8-bit fraction.
                int point;
                if (RaceCar.pathFraction != 0) {
                    point = RaceCar.pathFraction >> 8;
                }
                else {
                    point = 0;
                }
                this.posX = RaceCar.pathX[point];
                this.posY = RaceCar.pathY[point];
                this.posZ = RaceCar.pathZ[point];
                final int nextX = RaceCar.pathX[point + 1];
                final int nextY = RaceCar.pathY[point + 1];
                final int nextZ = RaceCar.pathZ[point + 1];
                this.posX += (nextX - this.posX) * (RaceCar.pathFraction & 0xff) >> 8;
                this.posY += (nextY - this.posY) * (RaceCar.pathFraction & 0xff) >> 8;
                this.posZ += (nextZ - this.posZ) * (RaceCar.pathFraction & 0xff) >> 8;
                // pathIndex advances only while it stays below 95 minus this frame's ticks; past
                // that the fraction stops changing and the ball stays on its last interpolated
                // point. A path whose first update sees no whole tick still moves on by one point.
                if (RaceCar.pathIndex < 95 - RaceCar.ticksElapsed) {
                    if (RaceCar.pathIndex == 0 && RaceCar.ticksElapsed == 0) {
                        ++RaceCar.pathIndex;
                    }
                    else {
                        RaceCar.pathIndex += RaceCar.ticksElapsed;
                    }
                    int index;
                    int elapsed;
                    // The fraction counts milliseconds since the recorded start: started at 40 ms
                    // and now at 70, elapsed is 30 and the fraction 30 * 256 / 100 = 76. If
                    // tickAccum has wrapped below the start, say to 10, the previous index is used
                    // with elapsed 10 + 100 - 40 = 70.
                    if (RaceCar.tickAccum >= RaceCar.pathStartTick) {
                        index = RaceCar.pathIndex;
                        elapsed = RaceCar.tickAccum - RaceCar.pathStartTick;
                    }
                    else {
                        index = Math.max(0, RaceCar.pathIndex - 1);
                        elapsed = RaceCar.tickAccum + 100 - RaceCar.pathStartTick;
                    }
                    RaceCar.pathFraction = (index << 8) + (elapsed << 8) / 100;
                }
            }
            else {
                // Modes 6 and 7 move by velocity scaled by the frame time over 100.
                this.posX = (int)(this.posX + this.velX * GameCanvas.timeStep / 100L);
                this.posY = (int)(this.posY + this.velY * GameCanvas.timeStep / 100L);
                this.posZ = (int)(this.posZ + this.velZ * GameCanvas.timeStep / 100L);
                // In mode 7, while a standing holder moves slower than 2048, a ball more than 2048
                // from the holder is put back where it was.
                if (RaceCar.ballMode == 7 && Actor.holder != null && Actor.holder.actionState == 0 && GameCanvas.approximateDistance(this.posX - Actor.holder.posX, this.posY - Actor.holder.posY) > 2048 && Actor.holder.moveSpeed < 2048) {
                    this.posX = this.prevPosX;
                    this.posY = this.prevPosY;
                    this.posZ = this.prevPosZ;
                }
            }
            if (this.posZ < 0) {
                this.posZ = 0;
            }
            // Out-of-pitch handling runs only in open play (state 0) and only once the ball is
            // outside the pitch rectangle.
            if (GameState.stateCode == 0 && (this.posX > 135168 || this.posX < -135168 || this.posY > 86016 || this.posY < -86016)) {
                final Actor toucher = (Actor.holder != null) ? Actor.holder : Actor.lastTouch;
                // Inside the goal volume (past an end line up to 144128, within ±12288 of the
                // centre line and below 15104) the counter climbs and anywhere else outside it
                // falls; 2 scores and -2 means out of play. A negative counter that sees the goal
                // volume becomes 0 and needs two more updates.
                if (Math.abs(RaceCar.ball.posX) > 135168 && Math.abs(RaceCar.ball.posX) < 144128 && RaceCar.ball.posY > -12288 && RaceCar.ball.posY < 12288 && RaceCar.ball.posZ < 15104) {
                    if (++RaceCar.edgeCounter < 0) {
                        RaceCar.edgeCounter = 0;
                    }
                }
                else if (--RaceCar.edgeCounter > 0) {
                    RaceCar.edgeCounter = 0;
                }
                if (RaceCar.edgeCounter >= 2) {
                    // Mode 99 only sets GameState.clipOn instead of scoring.
                    if (GameCanvas.mode == 99) {
                        GameState.clipOn = true;
                    }
                    else {
                        int scorer;
                        // The scorer is GameState.playerSide when the ball went out at positive x
                        // and the other side otherwise; the event is raised for the other side,
                        // the scorer's score rises by one and morale by 20, and the other side
                        // loses 30 morale.
                        if (this.posX > 0) {
                            scorer = GameState.playerSide;
                        }
                        else {
                            scorer = 1 - GameState.playerSide;
                        }
                        if (GameCanvas.gameMode == 6) {
                            GameState.shakeActive = true;
                            GameState.triggerEvent(10, 1 - scorer, 0, 1536);
                        }
                        else {
                            GameState.triggerEvent(1, 1 - scorer, 0, 1536);
                        }
                        ++GameState.teams[scorer].score;
                        GameCanvas.drawTimerPanel();
                        GameCanvas.recordGoal(scorer);
                        GameState.teams[scorer].gainMorale(20);
                        GameState.teams[1 - scorer].loseMorale(30);
                    }
                }
                else if (GameCanvas.mode != 99 && RaceCar.edgeCounter <= -2) {
                    // toucher is the holder if any, else the last player to touch the ball, and
                    // must be set here. Its team's reverse flag swaps the end lines: past +135168
                    // (or -135168 when reversed) raises event 5 and moves the camera to the ball,
                    // the opposite end line raises event 4, and beyond ±86016 in y raises event 3
                    // at a fixed y just outside; game mode 6 raises event 10 for all three.
                    if (toucher.team.reverse ? (this.posX < -135168) : (this.posX > 135168)) {
                        if (GameCanvas.gameMode == 6) {
                            GameState.triggerEvent(10, 1 - toucher.team.side, toucher.team.reverse ? 111872 : -111872, (RaceCar.ball.posY > 0) ? 10240 : -10240);
                        }
                        else {
                            GameState.triggerEvent(5, 1 - toucher.team.side, toucher.team.reverse ? -134400 : 134400, (this.posY <= 0) ? -85248 : 85248);
                            GameCanvas.projectPoint(this.posX, this.posY, 0);
                            GameCanvas.moveCamera(false, GameCanvas.projectedX, GameCanvas.projectedY, 1, -1);
                        }
                    }
                    else if (toucher.team.reverse ? (this.posX > 135168) : (this.posX < -135168)) {
                        // A ball in mode 2, 3 or 9 crossing that end line within ±28672 of the
                        // centre sets GameCanvas.nearMiss and clears GameState.restartPending
                        // before the event.
                        if ((RaceCar.ballMode == 2 || RaceCar.ballMode == 9 || RaceCar.ballMode == 3) && RaceCar.ball.posY > -28672 && RaceCar.ball.posY < 28672) {
                            GameCanvas.nearMiss = true;
                            GameState.restartPending = false;
                        }
                        if (GameCanvas.gameMode == 6) {
                            GameState.triggerEvent(10, 1 - toucher.team.side, toucher.team.reverse ? 111872 : -111872, (RaceCar.ball.posY > 0) ? 10240 : -10240);
                        }
                        else {
                            GameState.triggerEvent(4, 1 - toucher.team.side, toucher.team.reverse ? 111872 : -111872, (RaceCar.ball.posY > 0) ? 10240 : -10240);
                        }
                    }
                    else if (this.posY > 86016 || this.posY < -86016) {
                        if (GameCanvas.gameMode == 6) {
                            GameState.triggerEvent(10, 1 - toucher.team.side, this.posX, (this.posY <= 0) ? -87040 : 87552);
                        }
                        else {
                            GameState.triggerEvent(3, 1 - toucher.team.side, this.posX, (this.posY <= 0) ? -87040 : 87552);
                        }
                    }
                }
            }
            else {
                // Back inside the pitch the debounce starts over.
                RaceCar.edgeCounter = 0;
            }
            // A mode 0 ball in the air counts as landed once GameCanvas.sameSide holds for the
            // anchor against this step, or, with pitchCondition 2, once it is at or below the
            // ground and not rising.
            if (RaceCar.ballMode == 0 && !RaceCar.onSurface) {
                if (GameCanvas.sameSide(this.anchorX, this.anchorY, this.posX, this.posY, this.prevPosX, this.prevPosY)) {
                    RaceCar.onSurface = true;
                    RaceCar.hitWall = true;
                    return;
                }
                if (GameCanvas.pitchCondition == 2 && this.velZ <= 0 && this.posZ <= 0) {
                    RaceCar.onSurface = true;
                    return;
                }
            }
        }
        else {
            // Categories 15 and 16 never move; any other non-ball sprite reaching the cast below
            // must be an Actor, or the cast throws ClassCastException.
            if (this.category == 15 || this.category == 16) {
                return;
            }
            this.posX = (int)(this.posX + this.velX * GameCanvas.timeStep / 100L);
            this.posY = (int)(this.posY + this.velY * GameCanvas.timeStep / 100L);
            this.posZ = (int)(this.posZ + this.velZ * GameCanvas.timeStep / 100L);
            if (this.posZ < 0) {
                this.posZ = 0;
            }
            final Actor actor = (Actor)this;
            // After the game has finished, a fallen category 0 player within 30720 of the ball is
            // held still.
            if (GameState.finished && this.category == 0 && actor.fallen && GameCanvas.scaledLength(RaceCar.ball.posX - this.posX, RaceCar.ball.posY - this.posY) < 30720) {
                this.posX = this.prevPosX;
                this.posY = this.prevPosY;
                this.posZ = this.prevPosZ;
            }
            // A player who stepped off the pitch this step, in open play or sub-state 3 and not
            // fallen unless holding or receiving the ball, is clamped back onto the edge. An
            // active player also knocks the ball 5120 ahead along the step's heading with a mode 0
            // kick; endMove runs either way.
            if ((GameState.stateCode == 0 || GameState.stateSub == 3) && (!actor.fallen || actor == Actor.holder || actor == Actor.receiver) && (this.posY > 86016 || this.posY < -86016 || this.posX > 135168 || this.posX < -135168) && this.prevPosX <= 135168 && this.prevPosX >= -135168 && this.prevPosY <= 86016 && this.prevPosY >= -86016) {
                final int direction = Actor.angleOf(this.posX - this.prevPosX, this.posY - this.prevPosY);
                this.posX = GameCanvas.clamp(this.posX, -135168, 135168);
                this.posY = GameCanvas.clamp(this.posY, -86016, 86016);
                if (actor.active) {
                    actor.beginMove();
                    Actor.setOffsetAngle(5120, direction);
                    kickTo(0, RaceCar.ball.posX + Actor.offsetX, RaceCar.ball.posY + Actor.offsetY, 0, -1, -1);
                }
                actor.endMove();
            }
        }
    }
    
    /**
     * True when (x, y) lies within 2048 of the segment from the ball to the path point ticks
     * ahead; false while the ball is not on a path. ticks + pathIndex must stay below 100.
     */
    public static boolean checkPathAhead(final int x, final int y, final int ticks) {
        if (RaceCar.ballMode == 7 || RaceCar.ballMode == 6) {
            return false;
        }
        final int index = ticks + RaceCar.pathIndex;
        return GameCanvas.isPointNearLine(x, y, RaceCar.ball.posX, RaceCar.ball.posY, RaceCar.pathX[index], RaceCar.pathY[index], 2048);
    }
    
    /**
     * With ticks 0 the segment runs from the ball to the current path point; otherwise it runs
     * between path points ticks + pathIndex - 1 and ticks + pathIndex.
     */
    public static boolean checkPathBehind(final int x, final int y, final int ticks) {
        if (RaceCar.ballMode == 7 || RaceCar.ballMode == 6) {
            return false;
        }
        if (ticks == 0) {
            return GameCanvas.isPointNearLine(x, y, RaceCar.ball.posX, RaceCar.ball.posY, RaceCar.pathX[RaceCar.pathIndex], RaceCar.pathY[RaceCar.pathIndex], 2048);
        }
        final int index = ticks + RaceCar.pathIndex;
        return GameCanvas.isPointNearLine(x, y, RaceCar.pathX[index - 1], RaceCar.pathY[index - 1], RaceCar.pathX[index], RaceCar.pathY[index], 2048);
    }
    
    /**
     * True when the ball is past either end line by no more than reaching 142848, within ±12288 of
     * the centre line and below 15104.
     */
    private static boolean inNet() {
        return Math.abs(RaceCar.ball.posX) > 135168 && Math.abs(RaceCar.ball.posX) < 142848 && RaceCar.ball.posY > -12288 && RaceCar.ball.posY < 12288 && RaceCar.ball.posZ < 15104;
    }
    
    /**
     * At positive x, a ball past the end line at height 15104 or less returns true only when it is
     * in the net and its projected point lies in the screen area tested below, or when y is 12288
     * or more; a ball there that is not past the line or is higher returns true. At zero or
     * negative x it returns false when x >= -142848, y <= 12288 and z <= 15104, and true
     * otherwise.
     */
    public static boolean outsideNet() {
        if (RaceCar.ball.posX > 0) {
            if (RaceCar.ball.posX > 135168 && RaceCar.ball.posZ <= 15104) {
                if (inNet()) {
                    GameCanvas.projectPoint(RaceCar.ball.posX, RaceCar.ball.posY, RaceCar.ball.posZ);
                    // The projected point is tested in screen coordinates: rows 587 and below are
                    // excluded, and so is the corner where (x - 2271) * 40 >= (y - 541) * 100 up
                    // to row 581. For (2311, 551), 40 * 40 = 1600 is at least 10 * 100 = 1000, so
                    // the point is excluded and the method returns false.
                    final int projectedX = GameCanvas.projectedX;
                    final int projectedY = GameCanvas.projectedY;
                    // screen-space area of the goal mouth, minus its slanted corner
                    if (projectedX >= 2271 && projectedX <= 2371 && projectedY >= 541 && projectedY <= 627 && projectedY < 587 && !(projectedY <= 581 && (projectedX - 2271) * 40 >= (projectedY - 541) * 100)) {
                        return true;
                    }
                }
                else if (RaceCar.ball.posY >= 12288) {
                    return true;
                }
                return false;
            }
            return true;
        }
        if (RaceCar.ball.posX >= -142848 && RaceCar.ball.posY <= 12288 && RaceCar.ball.posZ <= 15104) {
            return false;
        }
        return true;
    }
    
    // Precomputes up to 100 trajectory points of the ball, optionally bending them into a curve.
    private static void simulatePath(final int curve, int direction) {
        // The ball's position, velocity, friction, gravity and the two shared flags are saved here
        // and restored at the end; what carries out is the path arrays, dirX/dirY, the drags, the
        // ball's anchor and slideArmed.
        final int posX = RaceCar.ball.posX;
        final int posY = RaceCar.ball.posY;
        final int posZ = RaceCar.ball.posZ;
        final int velX = RaceCar.ball.velX;
        final int velY = RaceCar.ball.velY;
        final int velZ = RaceCar.ball.velZ;
        final int frictionX = RaceCar.ball.frictionX;
        final int frictionY = RaceCar.ball.frictionY;
        final int gravity = RaceCar.ball.gravity;
        final boolean hitWall = RaceCar.hitWall;
        final boolean onSurface = RaceCar.onSurface;
        int landIndex = -1;
        int step = 0;
        // First phase: step the flight one point at a time until the ball goes below the ground,
        // where it is clamped to 0 and the landing point stored; a curved shot in mode 2 instead
        // stops once it reaches the target height past the anchor x. landIndex stays -1 if neither
        // happens within 100 steps.
        while (step < 100) {
            RaceCar.onSurface = false;
            RaceCar.hitWall = false;
            RaceCar.ball.applyPhysics();
            RaceCar.ball.posX += RaceCar.ball.velX;
            RaceCar.ball.posY += RaceCar.ball.velY;
            RaceCar.ball.posZ += RaceCar.ball.velZ;
            if (RaceCar.ballMode == 2 && curve > 0 && RaceCar.ball.posZ >= RaceCar.ball.anchorLimit && ((posX > 0) ? (RaceCar.ball.posX >= RaceCar.ball.anchorX) : (RaceCar.ball.posX <= RaceCar.ball.anchorX))) {
                landIndex = step;
                RaceCar.pathX[step] = RaceCar.ball.posX;
                RaceCar.pathY[step] = RaceCar.ball.posY;
                RaceCar.pathZ[step] = RaceCar.ball.posZ;
                RaceCar.pathOnSurface[step] = RaceCar.onSurface;
                RaceCar.pathHitWall[step] = RaceCar.hitWall;
                break;
            }
            if (RaceCar.ball.posZ >= 0) {
                RaceCar.pathX[step] = RaceCar.ball.posX;
                RaceCar.pathY[step] = RaceCar.ball.posY;
                RaceCar.pathZ[step] = RaceCar.ball.posZ;
                RaceCar.pathOnSurface[step] = RaceCar.onSurface;
                RaceCar.pathHitWall[step] = RaceCar.hitWall;
                ++step;
                continue;
            }
            RaceCar.ball.posZ = 0;
            landIndex = step;
            RaceCar.pathX[step] = RaceCar.ball.posX;
            RaceCar.pathY[step] = RaceCar.ball.posY;
            RaceCar.pathZ[step] = RaceCar.ball.posZ;
            RaceCar.pathOnSurface[step] = RaceCar.onSurface;
            RaceCar.pathHitWall[step] = RaceCar.hitWall;
            // Lofted kicks (modes 1 and 10) take the first landing point as their anchor.
            if (RaceCar.ballMode == 10 || RaceCar.ballMode == 1) {
                RaceCar.ball.anchorX = RaceCar.ball.posX;
                RaceCar.ball.anchorY = RaceCar.ball.posY;
            }
            break;
        }
        // Bending needs a landing point; direction 0 lets the code pick the side, for shots by how
        // far the animation has run, otherwise from the starting quadrant, with the other side
        // chosen near the corners beyond ±131328 in x and ±82176 in y.
        if (curve > 0 && landIndex != -1) {
            if (direction == 0) {
                if (RaceCar.ballMode == 2) {
                    if (GameCanvas.animFrame <= GameCanvas.animStart + 57) {
                        direction = -1;
                    }
                    else {
                        direction = 1;
                    }
                }
                else if (posX > 0) {
                    if (posY > 0) {
                        if (posX > 131328 && posY > 82176) {
                            direction = -1;
                        }
                        else {
                            direction = 1;
                        }
                    }
                    else if (posX <= 131328 || posY >= -82176) {
                        direction = -1;
                    }
                    else {
                        direction = 1;
                    }
                }
                else if (posY > 0) {
                    if (posX >= -131328 || posY <= 82176) {
                        direction = -1;
                    }
                    else {
                        direction = 1;
                    }
                }
                else if (posX < -131328 && posY < -82176) {
                    direction = -1;
                }
                else {
                    direction = 1;
                }
            }
            // n6 is the landing point's distance along the kick direction, n7 the arc radius as
            // curve percent of it, n8 the shift that centres the chord on the circle, and n9 the
            // circle's height at both chord ends. For curve 100 the radius equals the kick length.
            final int n6 = ((RaceCar.pathX[landIndex] - posX) * RaceCar.dirX >> 8) + ((RaceCar.pathY[landIndex] - posY) * RaceCar.dirY >> 8);
            final int abs = Math.abs(n6);
            final int n7 = curve * abs / 100;
            final int n8 = n7 - abs / 2;
            final int n9 = GameCanvas.sqrtApprox((n7 >> 8) * n7 - (abs >> 8) * abs / 4);
            // Each point keeps its distance along the kick line and is pushed sideways by the
            // circle's height above the chord, which is zero at the start and at the landing
            // point; the result is rotated back into pitch axes, and direction ±1 mirrors the bend
            // to the other side of the line.
            for (int i = 0; i <= landIndex; ++i) {
                final int x = RaceCar.pathX[i];
                final int y = RaceCar.pathY[i];
                final int n10 = ((x - posX) * RaceCar.dirX >> 8) + ((y - posY) * RaceCar.dirY >> 8) + n8;
                final int sqrtApprox = GameCanvas.sqrtApprox(2 * (n10 >> 8) * n7 - (n10 >> 8) * n10);
                final int n11 = ((n10 - n8) * RaceCar.dirX >> 8) - ((sqrtApprox - n9) * (direction * RaceCar.dirY) >> 8) + posX;
                final int n12 = ((n10 - n8) * (direction * RaceCar.dirY) >> 8) + ((sqrtApprox - n9) * RaceCar.dirX >> 8) + direction * posY;
                RaceCar.pathX[i] = n11;
                RaceCar.pathY[i] = direction * n12;
            }
            // The landing direction comes from the last bent segment, the drags are rescaled for
            // it and the ball velocity is realigned keeping its speed; a one-point flight gets
            // zero direction and velocity instead.
            if (landIndex > 0) {
                final int dx = RaceCar.pathX[landIndex] - RaceCar.pathX[landIndex - 1];
                final int dy = RaceCar.pathY[landIndex] - RaceCar.pathY[landIndex - 1];
                final int length = GameCanvas.approximateDistance(dx, dy);
                RaceCar.dirX = (dx << 8) / length;
                RaceCar.dirY = (dy << 8) / length;
                rescaleSpeed(256, RaceCar.dirX, RaceCar.dirY);
                final int speed = GameCanvas.approximateDistance(RaceCar.ball.velX, RaceCar.ball.velY);
                RaceCar.ball.velX = RaceCar.dirX * speed >> 8;
                RaceCar.ball.velY = RaceCar.dirY * speed >> 8;
            }
            else {
                RaceCar.dirX = 0;
                RaceCar.dirY = 0;
                RaceCar.ball.velX = 0;
                RaceCar.ball.velY = 0;
            }
        }
        // Second phase: after landing the ball keeps bouncing and rolling with the same physics up
        // to point 99; once all velocity is zero, up to five copies of the last point are written
        // and simulation stops, so later points keep whatever an earlier path left there.
        if (landIndex != -1) {
            for (int j = landIndex + 1; j < 100; ++j) {
                if (RaceCar.ballMode == 0 && RaceCar.slideArmed && GameCanvas.approximateDistance(RaceCar.ball.velX, RaceCar.ball.velY) <= 1024) {
                    RaceCar.ball.anchorX = RaceCar.ball.posX;
                    RaceCar.ball.anchorY = RaceCar.ball.posY;
                    RaceCar.slideArmed = false;
                }
                if (RaceCar.ball.velX == 0 && RaceCar.ball.velY == 0 && RaceCar.ball.velZ == 0) {
                    final int n18 = j;
                    while (j < n18 + 5 && j < 100) {
                        RaceCar.pathX[j] = RaceCar.pathX[n18 - 1];
                        RaceCar.pathY[j] = RaceCar.pathY[n18 - 1];
                        RaceCar.pathZ[j] = RaceCar.pathZ[n18 - 1];
                        RaceCar.pathOnSurface[j] = RaceCar.onSurface;
                        RaceCar.pathHitWall[j] = RaceCar.hitWall;
                        ++j;
                    }
                    break;
                }
                RaceCar.onSurface = false;
                RaceCar.hitWall = false;
                RaceCar.ball.applyPhysics();
                RaceCar.ball.posX += RaceCar.ball.velX;
                RaceCar.ball.posY += RaceCar.ball.velY;
                RaceCar.ball.posZ += RaceCar.ball.velZ;
                if (RaceCar.ball.posZ < 0) {
                    RaceCar.ball.posZ = 0;
                }
                RaceCar.pathX[j] = RaceCar.ball.posX;
                RaceCar.pathY[j] = RaceCar.ball.posY;
                RaceCar.pathZ[j] = RaceCar.ball.posZ;
                RaceCar.pathOnSurface[j] = RaceCar.onSurface;
                RaceCar.pathHitWall[j] = RaceCar.hitWall;
            }
        }
        // The path cursor is reset so updatePhysics starts from point 0 and records a fresh start
        // tick.
        RaceCar.ball.posX = posX;
        RaceCar.ball.posY = posY;
        RaceCar.ball.posZ = posZ;
        RaceCar.ball.velX = velX;
        RaceCar.ball.velY = velY;
        RaceCar.ball.velZ = velZ;
        RaceCar.ball.frictionX = frictionX;
        RaceCar.ball.frictionY = frictionY;
        RaceCar.ball.gravity = gravity;
        RaceCar.hitWall = hitWall;
        RaceCar.onSurface = onSurface;
        RaceCar.pathIndex = 0;
        RaceCar.pathStartTick = -1;
        RaceCar.pathFraction = 0;
    }
    
    /**
     * Tests whether this step from pos to pos + vel crosses the plane at coordinate plane (axis 1
     * a horizontal plane at that height, 2 a plane of constant y, 3 of constant x) and whether the
     * crossing lies within minA..maxA and minB..maxB on the other two axes; maxB comes before minB
     * in the parameters. On a hit the position moves to one unit on its current side of the
     * crossing and true is returned, leaving the velocity for the caller to reflect.
     */
    public final boolean bounceOffEdge(final int axis, final int plane, final int minA, final int maxA, final int maxB, final int minB) {
        int fromA;
        int fromB;
        int fromPlane;
        int toA;
        int toB;
        int toPlane;
        // Axis 1 uses x and y as the in-plane pair with z crossing; axes 2 and 3 use (x, z) and
        // (y, z); the end height is never taken below ground.
        if (axis == 1) {
            fromA = this.posX;
            fromB = this.posY;
            fromPlane = this.posZ;
            toA = this.posX + this.velX;
            toB = this.posY + this.velY;
            if ((toPlane = this.posZ + this.velZ) < 0) {
                toPlane = 0;
            }
        }
        else if (axis == 2) {
            fromA = this.posX;
            fromB = this.posZ;
            fromPlane = this.posY;
            toA = this.posX + this.velX;
            toB = this.posZ + this.velZ;
            toPlane = this.posY + this.velY;
            if (toB < 0) {
                toB = 0;
            }
        }
        else {
            fromA = this.posY;
            fromB = this.posZ;
            fromPlane = this.posX;
            toA = this.posY + this.velY;
            toB = this.posZ + this.velZ;
            toPlane = this.posX + this.velX;
            if (toB < 0) {
                toB = 0;
            }
        }
        // Only a strict change of side counts, so a step that starts exactly on the plane is not a
        // hit.
        if ((fromPlane < plane && toPlane >= plane) || (fromPlane > plane && toPlane <= plane)) {
            final int span = toPlane - fromPlane;
            // Linear interpolation of the crossing, with both ends shifted down 8 bits before
            // multiplying and the result shifted back, so hits land on multiples of 256: from 100
            // to 300 across plane 200 both ends weigh 100/200 and the hit is their midpoint.
            final int hitA = ((fromA >> 8) * (toPlane - plane) + (toA >> 8) * (plane - fromPlane)) / span << 8;
            final int hitB = ((fromB >> 8) * (toPlane - plane) + (toB >> 8) * (plane - fromPlane)) / span << 8;
            // Each coordinate is nudged one unit toward the side it is already on.
            if (hitA >= minA && hitA <= maxA && hitB <= maxB && hitB >= minB) {
                if (axis == 1) {
                    if (this.posX < hitA) {
                        this.posX = hitA - 1;
                    }
                    else {
                        this.posX = hitA + 1;
                    }
                    if (this.posY < hitB) {
                        this.posY = hitB - 1;
                    }
                    else {
                        this.posY = hitB + 1;
                    }
                    if (this.posZ < plane) {
                        this.posZ = plane - 1;
                    }
                    else {
                        this.posZ = plane + 1;
                    }
                }
                else if (axis == 2) {
                    if (this.posX < hitA) {
                        this.posX = hitA - 1;
                    }
                    else {
                        this.posX = hitA + 1;
                    }
                    if (this.posZ < hitB) {
                        this.posZ = hitB - 1;
                    }
                    else {
                        this.posZ = hitB + 1;
                    }
                    if (this.posY < plane) {
                        RaceCar.ball.posY = plane - 1;
                    }
                    else {
                        RaceCar.ball.posY = plane + 1;
                    }
                }
                else {
                    if (this.posY < hitA) {
                        this.posY = hitA - 1;
                    }
                    else {
                        this.posY = hitA + 1;
                    }
                    if (this.posZ < hitB) {
                        this.posZ = hitB - 1;
                    }
                    else {
                        this.posZ = hitB + 1;
                    }
                    if (this.posX < plane) {
                        RaceCar.ball.posX = plane - 1;
                    }
                    else {
                        RaceCar.ball.posX = plane + 1;
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }
    
    /**
     * Picks the drag for this step and splits it along dirX/dirY: balls at speed 1024 or less get
     * a fixed 32 (24 in mode 4) unless a mode 1 or 10 ball is still airborne or the mode is 5;
     * faster ones use ground or air drag by height, cut to 60% for armed shots past the anchor.
     * The components are then floored by clampStep, raised by 9/8 and scaled by pitchCondition.
     */
    private void updateFriction() {
        final int speed;
        int drag;
        if ((speed = GameCanvas.approximateDistance(this.velX, this.velY)) <= 1024 && (RaceCar.ballMode != 1 && RaceCar.ballMode != 10 || RaceCar.onSurface) && RaceCar.ballMode != 5) {
            drag = ((RaceCar.ballMode == 4) ? 24 : 32);
        }
        else {
            drag = ((this.posZ <= 0) ? RaceCar.groundDrag : RaceCar.airDrag);
            if ((RaceCar.ballMode == 2 || RaceCar.ballMode == 9) && RaceCar.slideArmed && Math.abs(this.posX) > Math.abs(this.anchorX)) {
                drag = drag * 6 / 10;
            }
        }
        // With dirX 256 and drag 32 the component is 32, then 32 * 9 >> 3 = 36, and pitchCondition
        // 2 makes it 36 * 7 / 5 = 50, while pitchCondition 1 gives 27.
        this.frictionX = clampStep(RaceCar.dirX * drag >> 8);
        this.frictionY = clampStep(RaceCar.dirY * drag >> 8);
        this.frictionX = this.frictionX * 9 >> 3;
        this.frictionY = this.frictionY * 9 >> 3;
        if (GameCanvas.pitchCondition == 2) {
            this.frictionX = this.frictionX * 7 / 5;
            this.frictionY = this.frictionY * 7 / 5;
        }
        else if (GameCanvas.pitchCondition == 1) {
            this.frictionX = this.frictionX * 3 / 4;
            this.frictionY = this.frictionY * 3 / 4;
        }
    }
    
    /**
     * Airborne balls in modes 0, 1 and 10 keep the exact step; otherwise the magnitude is raised
     * to at least 12 in mode 4 or 16 in other modes, so 5 becomes 16 and -3 becomes -16. A zero
     * step counts as positive and becomes 12 or 16.
     */
    private static int clampStep(final int step) {
        if (!RaceCar.onSurface && (RaceCar.ballMode == 1 || RaceCar.ballMode == 10 || RaceCar.ballMode == 0)) {
            return step;
        }
        if (RaceCar.ballMode == 4) {
            if (step >= 0 && step < 12) {
                return 12;
            }
            if (step < 0 && step > -12) {
                return -12;
            }
        }
        else {
            if (step >= 0 && step < 16) {
                return 16;
            }
            if (step < 0 && step > -16) {
                return -16;
            }
        }
        return step;
    }
    
    /**
     * Takes friction off each component and zeroes the component once it is no longer beyond the
     * friction in the direction given by dirX/dirY: velX 40 against frictionX 36 leaves 4, and the
     * next call zeroes it because 4 <= 36.
     */
    private void applyFriction() {
        if (RaceCar.dirX >= 0 && this.velX <= this.frictionX || RaceCar.dirX <= 0 && this.velX >= this.frictionX) {
            this.velX = 0;
        }
        else {
            this.velX -= this.frictionX;
        }
        if (RaceCar.dirY >= 0 && this.velY <= this.frictionY || RaceCar.dirY <= 0 && this.velY >= this.frictionY) {
            this.velY = 0;
        }
        else {
            this.velY -= this.frictionY;
        }
    }
    
    /**
     * One simulation step of vertical motion plus friction. A ball moving down at or below the
     * ground stops when descending no faster than 512 in mode 0 or 768 otherwise; faster, it
     * bounces back with a quarter of its vertical speed when pitchCondition is nonzero, a third
     * for modes 2 and 9 and half otherwise, so velZ -1200 normally becomes 600. Outside modes 0
     * and 5 a bounce also pushes the ball along dirX/dirY by a quarter of the new velZ, 150 for
     * 600 at dirX 256, and sets onSurface and hitWall.
     */
    private void applyPhysics() {
        if (this.velZ < 0 && this.posZ <= 0) {
            if ((RaceCar.ballMode == 0) ? (this.velZ >= -512) : (this.velZ >= -768)) {
                this.posZ = 0;
                this.velZ = 0;
                if (RaceCar.ballMode != 0 && RaceCar.ballMode != 5) {
                    RaceCar.hitWall = true;
                }
            }
            else {
                if (GameCanvas.pitchCondition != 0) {
                    this.velZ = -(this.velZ >> 2);
                }
                else if (RaceCar.ballMode != 2 && RaceCar.ballMode != 9) {
                    this.velZ = -(this.velZ >> 1);
                }
                else {
                    this.velZ = -(this.velZ / 3);
                }
                if (RaceCar.ballMode != 0 && RaceCar.ballMode != 5) {
                    final int push = this.velZ >> 2;
                    this.velX += RaceCar.dirX * push >> 8;
                    this.velY += RaceCar.dirY * push >> 8;
                    RaceCar.onSurface = true;
                    RaceCar.hitWall = true;
                }
            }
        }
        else if (this.posZ != 0 || this.velZ != 0) {
            // Above the ground gravity applies each step; an armed mode 9 shot descending past the
            // anchor falls with 60% of it.
            if (RaceCar.ballMode == 9 && RaceCar.slideArmed && this.velZ < 0 && Math.abs(this.posX) > Math.abs(this.anchorX)) {
                this.velZ -= this.gravity * 6 / 10;
            }
            else {
                this.velZ -= this.gravity;
            }
        }
        // Friction runs after the ground check, so a ball just stopped at z 0 already uses ground
        // drag.
        this.updateFriction();
        this.applyFriction();
    }
    
    /**
     * Per-frame ball logic: records ground marks, does the mode's own work, derives the velocity
     * toward the current path point, resolves hits on the goal frame and outer walls, moves the
     * anchor after a bounce or landing, and finally fills the trail. The labelled block lets modes
     * 6, 7 and unlisted values skip the path and collision work.
     */
    public final void update() {
        // Marks are stored as projected screen points in a ring of four, overwriting the oldest.
        if (GameCanvas.pitchCondition == 2 && (this.velX != 0 || this.velY != 0) && this.posZ == 0) {
            GameCanvas.projectPoint(this.posX, this.posY, this.posZ);
            RaceCar.skidMarks[RaceCar.skidIndex * 3] = GameCanvas.projectedX;
            RaceCar.skidMarks[RaceCar.skidIndex * 3 + 1] = GameCanvas.projectedY;
            RaceCar.skidMarks[RaceCar.skidIndex * 3 + 2] = 0;
            RaceCar.skidIndex = (RaceCar.skidIndex + 1) % 4;
        }
        simulation: {
            switch (RaceCar.ballMode) {
                case 0: {
                    // Every fifth on-surface update of a mode 0 ball without a hit compares the
                    // anchor with the path point four ahead; farther than 2048 sets hitWall so the
                    // anchor is recomputed below.
                    if (RaceCar.onSurface) {
                        ++RaceCar.airTicks;
                        if (!RaceCar.hitWall && RaceCar.airTicks == 5) {
                            if (GameCanvas.approximateDistance(this.anchorX - RaceCar.pathX[RaceCar.pathIndex + 5 - 1], this.anchorY - RaceCar.pathY[RaceCar.pathIndex + 5 - 1]) > 2048) {
                                RaceCar.hitWall = true;
                            }
                            RaceCar.airTicks = 0;
                        }
                    }
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 9:
                case 10: {
                    break;
                }
                case 6: {
                    // At rest the anchor follows the ball.
                    this.anchorX = this.posX;
                    this.anchorY = this.posY;
                    break simulation;
                }
                case 7: {
                    // Friction is taken off only while the result keeps the friction's sign: velX
                    // 50 with frictionX 20 becomes 30, while velX 10 becomes 0 because -10 * 20 <
                    // 0. Once every component is zero the ball rests in mode 6.
                    if ((this.velX - this.frictionX) * this.frictionX >= 0) {
                        this.velX -= this.frictionX;
                    }
                    else {
                        this.velX = 0;
                    }
                    if ((this.velY - this.frictionY) * this.frictionY >= 0) {
                        this.velY -= this.frictionY;
                    }
                    else {
                        this.velY = 0;
                    }
                    if (this.posZ > 0) {
                        this.velZ -= this.gravity;
                    }
                    else {
                        this.velZ = 0;
                    }
                    if (this.velX == 0 && this.velY == 0 && this.velZ == 0) {
                        this.posZ = 0;
                        RaceCar.ballMode = 6;
                    }
                    break simulation;
                }
                default: {
                    break simulation;
                }
            }
            // Velocity is set to the step from the current position to the point interpolated at
            // the current pathFraction, so the collision tests below check that move; during a
            // replay the velocity is left as it is.
            if (!Actor.replaying) {
                int point;
                if (RaceCar.pathFraction != 0) {
                    point = RaceCar.pathFraction >> 8;
                }
                else {
                    point = 0;
                }
                final int x0 = RaceCar.pathX[point];
                final int y0 = RaceCar.pathY[point];
                final int z0 = RaceCar.pathZ[point];
                final int x1 = RaceCar.pathX[point + 1];
                final int y1 = RaceCar.pathY[point + 1];
                final int z1 = RaceCar.pathZ[point + 1];
                final int nextX = x0 + ((x1 - x0) * (RaceCar.pathFraction & 0xff) >> 8);
                final int nextY = y0 + ((y1 - y0) * (RaceCar.pathFraction & 0xff) >> 8);
                final int nextZ = z0 + ((z1 - z0) * (RaceCar.pathFraction & 0xff) >> 8);
                this.velX = nextX - this.posX;
                this.velY = nextY - this.posY;
                this.velZ = nextZ - this.posZ;
                // Flags recorded for the current path point are merged into the shared ones.
                RaceCar.onSurface |= RaceCar.pathOnSurface[RaceCar.pathIndex];
                RaceCar.hitWall |= RaceCar.pathHitWall[RaceCar.pathIndex];
            }
            // the goal area is handled on the positive side only, so mirror while checking it
            final boolean mirrored = this.posX < 0;
            if (mirrored) {
                // The current path point's x is flipped as well, and everything is flipped back
                // once the goal tests are done.
                this.velX = -this.velX;
                this.posX = -this.posX;
                RaceCar.dirX = -RaceCar.dirX;
                RaceCar.pathX[RaceCar.pathIndex] = -RaceCar.pathX[RaceCar.pathIndex];
            }
            boolean bounced = false;
            // netBack is the x of the net's back plane, the same on both branches; enteredNet
            // latches the first time the ball is inside the goal volume.
            int netBack = 142848;
            if (!RaceCar.enteredNet) {
                if (inNet()) {
                    RaceCar.enteredNet = true;
                }
                netBack = 142848;
            }
            // Runs while the ball is near the goal (x beyond 123136) and either past the line or
            // heading toward it; after most hits it loops to test again with the reflected
            // velocity, and stops when nothing is hit. Order: side nets at y ±12288, the roof at
            // height 15104, the back net, the crossbar band at the line, then the posts.
            while (this.posX > 123136 && (this.posX >= 135168 || this.velX >= 0)) {
                // Netting keeps only 16/256 of each velocity component after reflecting.
                if (this.bounceOffEdge(2, -12288, 135680, netBack, 15104, 0)) {
                    bounceVelocity(2, 16);
                    bounced = true;
                    continue;
                }
                if (this.bounceOffEdge(2, 12288, 135680, netBack, 15104, 0)) {
                    bounceVelocity(2, 16);
                    bounced = true;
                    continue;
                }
                // Rising into the roof from inside is damped like the netting; a ball coming down
                // onto the roof is reflected at full speed and the loop ends.
                if (this.bounceOffEdge(1, 15104, 135680, netBack, 13312, -13312)) {
                    if (this.velZ > 0) {
                        bounceVelocity(1, 16);
                        bounced = true;
                        continue;
                    }
                    bounceVelocity(1, 256);
                    bounced = true;
                }
                else {
                    if (this.bounceOffEdge(3, netBack + 1280, -12288, 12288, 15104, 0)) {
                        bounceVelocity(3, 16);
                        bounced = true;
                        continue;
                    }
                    // Crossbar: height 14592 to 15616 at the goal line, moving toward positive x.
                    // Speed is halved, velX becomes random between velX and velX/2 or between
                    // -velX and velX/2, velZ takes the rest of the speed with a random sign,
                    // dirX/dirY follow the new velocity, and a ball whose next step ends at or
                    // before x 135423 is placed at 135424, just past the line.
                    if (this.velX > 0 && this.bounceOffEdge(3, 135168, -12288, 12288, 15616, 14592)) {
                        bounceVelocity(3, 128);
                        bounced = true;
                        final int speed = GameCanvas.approximateDistance(this.velX, this.velZ);
                        if (GameCanvas.randomRange(0, 1) == 0) {
                            this.velX = GameCanvas.randomRange(this.velX, this.velX >> 1);
                        }
                        else {
                            this.velX = GameCanvas.randomRange(-this.velX, this.velX >> 1);
                        }
                        this.velZ = speed - Math.abs(this.velX);
                        if (GameCanvas.randomRange(0, 1) == 0) {
                            this.velZ = -this.velZ;
                        }
                        Actor.setOffsetVector(256, RaceCar.ball.velX, RaceCar.ball.velY);
                        RaceCar.dirX = Actor.offsetX;
                        RaceCar.dirY = Actor.offsetY;
                        if (this.velX > 0 && this.posX + RaceCar.ball.velX >> 8 <= 528) {
                            this.posX = 135424;
                        }
                        GameCanvas.playSound(2);
                        continue;
                    }
                    // Posts: 1024-wide bands around y ±12288 at the goal line; the same halving
                    // and randomising is applied in x and y instead of x and z.
                    if (this.velX > 0 && (this.bounceOffEdge(3, 135168, -12800, -11776, 15104, 0) || this.bounceOffEdge(3, 135168, 11776, 12800, 15104, 0))) {
                        bounceVelocity(3, 128);
                        bounced = true;
                        final int speed = GameCanvas.approximateDistance(this.velX, this.velY);
                        if (GameCanvas.randomRange(0, 1) == 0) {
                            this.velX = -this.velX;
                        }
                        this.velY = speed - Math.abs(this.velX);
                        if (GameCanvas.randomRange(0, 1) == 0) {
                            this.velY = -this.velY;
                        }
                        Actor.setOffsetVector(256, RaceCar.ball.velX, RaceCar.ball.velY);
                        RaceCar.dirX = Actor.offsetX;
                        RaceCar.dirY = Actor.offsetY;
                        if (this.velX > 0 && this.posX + RaceCar.ball.velX >> 8 <= 528) {
                            this.posX = 135424;
                        }
                        GameCanvas.playSound(2);
                        continue;
                    }
                }
                break;
            }
            if (mirrored) {
                this.velX = -this.velX;
                this.posX = -this.posX;
                RaceCar.dirX = -RaceCar.dirX;
                RaceCar.pathX[RaceCar.pathIndex] = -RaceCar.pathX[RaceCar.pathIndex];
            }
            // A goal-frame bounce re-simulates the path from the new velocity without bending and
            // restarts sequence 2 on goalLeft or 3 on goalRight by the ball's side.
            if (bounced) {
                simulatePath(-1, 0);
            }
            if (bounced) {
                if (this.posX < 0) {
                    RaceCar.goalLeft.setFrame(2, true);
                }
                else {
                    RaceCar.goalRight.setFrame(3, true);
                }
            }
            // Outer walls around the pitch up to height 64000, at y 94720 and -110080 and x 154624
            // and -161024; a hit halves speed through bounceVelocity and re-simulates, and at most
            // one wall bounces per update.
            if (this.velY > 0 && this.posY > 86016 && this.bounceOffEdge(2, 94720, -161024, 154624, 64000, 0)) {
                bounceVelocity(2, 128);
                simulatePath(-1, 0);
            }
            else if (this.velY < 0 && this.posY < -86016 && this.bounceOffEdge(2, -110080, -161024, 154624, 64000, 0)) {
                bounceVelocity(2, 128);
                simulatePath(-1, 0);
            }
            else if (this.velX > 0 && this.posX > 135168 && this.bounceOffEdge(3, 154624, -110080, 94720, 64000, 0)) {
                bounceVelocity(3, 128);
                simulatePath(-1, 0);
            }
            else if (this.velX < 0 && this.posX < -86016 && this.bounceOffEdge(3, -161024, -110080, 94720, 64000, 0)) {
                bounceVelocity(3, 128);
                simulatePath(-1, 0);
            }
            // After a bounce or landing the anchor moves to where the ball will come down: an
            // airborne ball outside mode 0 is stepped with gravity and drag until it reaches the
            // ground and then restored, otherwise the path point four ahead is used, which needs
            // pathIndex of at most 95.
            if (RaceCar.hitWall) {
                if (RaceCar.ballMode != 0 && (this.posZ > 0 || this.velZ != 0)) {
                    // run the fall to the ground to find where the ball comes to rest
                    final int savedX = this.posX;
                    final int savedY = this.posY;
                    final int savedZ = this.posZ;
                    final int savedVelX = this.velX;
                    final int savedVelY = this.velY;
                    final int savedVelZ = this.velZ;
                    this.posX += this.velX;
                    this.posY += this.velY;
                    this.posZ += this.velZ;
                    this.frictionX = RaceCar.dirX * RaceCar.airDrag >> 8;
                    this.frictionY = RaceCar.dirY * RaceCar.airDrag >> 8;
                    while (this.posZ > 0) {
                        this.velZ -= this.gravity;
                        this.updateFriction();
                        this.applyFriction();
                        this.posX += this.velX;
                        this.posY += this.velY;
                        this.posZ += this.velZ;
                    }
                    this.anchorX = this.posX;
                    this.anchorY = this.posY;
                    this.posX = savedX;
                    this.posY = savedY;
                    this.posZ = savedZ;
                    this.velX = savedVelX;
                    this.velY = savedVelY;
                    this.velZ = savedVelZ;
                }
                else {
                    this.anchorX = RaceCar.pathX[RaceCar.pathIndex + 5 - 1];
                    this.anchorY = RaceCar.pathY[RaceCar.pathIndex + 5 - 1];
                }
                RaceCar.hitWall = false;
            }
            // A ball with no velocity is grounded and set to rest.
            if (this.velX == 0 && this.velY == 0 && this.velZ == 0) {
                this.posZ = 0;
                RaceCar.ballMode = 6;
            }
        }
        // Trail points are evenly spaced from the ball back toward its previous position; steps is
        // doubled in mode 2 and tripled in mode 9, packing the trail closer. With a move of 1000
        // in x and steps 4 the points lie 200, 400, 600 and 800 back; with steps 8 they lie 111
        // apart.
        if (this.velX == 0 && this.velY == 0 && this.velZ == 0) {
            RaceCar.moving = false;
            return;
        }
        RaceCar.moving = true;
        int steps = RaceCar.trailCount;
        if (RaceCar.ballMode == 2) {
            steps = RaceCar.trailCount << 1;
        }
        if (RaceCar.ballMode == 9) {
            steps = RaceCar.trailCount * 3;
        }
        for (int i = 0; i < RaceCar.trailCount; ++i) {
            RaceCar.trailPoints[i * RaceCar.trailStride] = this.posX - (this.posX - this.prevPosX) / (steps + 1) * (i + 1);
            RaceCar.trailPoints[i * RaceCar.trailStride + 1] = this.posY - (this.posY - this.prevPosY) / (steps + 1) * (i + 1);
            RaceCar.trailPoints[i * RaceCar.trailStride + 2] = this.posZ - (this.posZ - this.prevPosZ) / (steps + 1) * (i + 1);
        }
    }
    
    /**
     * Places the ball on the ground at (x, y), motionless and at rest; the path is left as it was
     * since mode 6 ignores it.
     */
    public static void setPosition(final int x, final int y) {
        RaceCar.ball.posX = x;
        RaceCar.ball.posY = y;
        RaceCar.ball.posZ = 0;
        RaceCar.ball.velX = 0;
        RaceCar.ball.velY = 0;
        RaceCar.ball.velZ = 0;
        RaceCar.ballMode = 6;
    }
    
    /**
     * Until releaseTime the ball is steered with rollTo toward a point 2048 ahead along the
     * player's facing plus the player's velocity, with the remaining milliseconds as its time.
     * After that it is locked to the player: same ground velocity, any upward velZ reversed, no
     * friction, and in open play placed at that point ahead. Both paths leave the ball in mode 7.
     */
    protected static void dribble(final Actor actor) {
        if (GameCanvas.currentTime < RaceCar.releaseTime) {
            final int ms = (int)(RaceCar.releaseTime - GameCanvas.currentTime);
            Actor.setOffsetAngle(2048, actor.facing);
            rollTo(actor.posX + Actor.offsetX + actor.velX, actor.posY + Actor.offsetY + actor.velY, ms);
            return;
        }
        RaceCar.ball.velX = actor.velX;
        RaceCar.ball.velY = actor.velY;
        if (RaceCar.ball.velZ > 0) {
            RaceCar.ball.velZ = -RaceCar.ball.velZ;
        }
        RaceCar.ball.frictionX = 0;
        RaceCar.ball.frictionY = 0;
        Actor.setOffsetAngle(2048, actor.facing);
        if (GameState.stateCode == 0) {
            RaceCar.ball.posX = actor.posX + Actor.offsetX;
            RaceCar.ball.posY = actor.posY + Actor.offsetY;
        }
        RaceCar.ballMode = 7;
    }
    
    /**
     * Knocks the ball with a mode 0 kick toward an offset that Actor.applyOffset builds from the
     * player's velocity, with length 679 normally or 3624 when sliding, the sliding offset then
     * enlarged by half again.
     */
    protected static void knockAway(final Actor actor) {
        Actor.applyOffset(actor.sliding ? 3624 : 679, actor.velX, actor.velY, 0);
        if (actor.sliding) {
            Actor.offsetX = Actor.offsetX * 3 / 2;
            Actor.offsetY = Actor.offsetY * 3 / 2;
        }
        kickTo(0, RaceCar.ball.posX + Actor.offsetX, RaceCar.ball.posY + Actor.offsetY, 0, -1, -1);
    }
    
    /**
     * Velocity is the distance divided by ms, so ms must not be 0 or the integer division throws;
     * dx 6000 over 300 ms gives velX 20. Gravity becomes 512 with no friction, in mode 7 until
     * releaseTime.
     */
    protected static void rollTo(final int x, final int y, final int ms) {
        RaceCar.releaseTime = GameCanvas.currentTime + ms;
        final int dx = x - RaceCar.ball.posX;
        final int dy = y - RaceCar.ball.posY;
        RaceCar.ball.velX = dx / ms;
        RaceCar.ball.velY = dy / ms;
        RaceCar.ball.gravity = 512;
        RaceCar.ball.frictionX = 0;
        RaceCar.ball.frictionY = 0;
        RaceCar.ballMode = 7;
    }
    
    /**
     * Scales both drags by 480 over GameCanvas.scaledLength of the direction; if that call or the
     * division throws, the catch leaves both drags as they were, since the first assignment fails
     * before storing.
     */
    private static void rescaleSpeed(final int unit, final int dx, final int dy) {
        try {
            RaceCar.groundDrag = RaceCar.groundDrag * 480 / GameCanvas.scaledLength(dx, dy);
            RaceCar.airDrag = RaceCar.airDrag * 480 / GameCanvas.scaledLength(dx, dy);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Launches the ball toward (x, y) at height z. The shared flags are cleared, the anchor
     * becomes the target and dirX/dirY its unit direction times 256 (dx 7680, dy 0 gives 256, 0);
     * the mode then sets gravity, drags and velocity, simulatePath precomputes the flight, bending
     * it when curve is positive, and for lofted kicks hitEdge records which end lines the path
     * crosses.
     */
    protected static void kickTo(final int mode, final int x, final int y, final int z, final int curve, final int direction) {
        final int dx = x - RaceCar.ball.posX;
        final int dy = y - RaceCar.ball.posY;
        int distance;
        // Modes 0, 1 and 10 measure with vectorLength, others with approximateDistance; a zero
        // distance becomes 1 so the direction division cannot fail.
        if (mode != 0 && mode != 1 && mode != 10) {
            distance = GameCanvas.approximateDistance(dx, dy);
        }
        else {
            distance = GameCanvas.vectorLength(dx, dy);
        }
        if (distance <= 0) {
            distance = 1;
        }
        RaceCar.lastDistance = distance;
        RaceCar.ball.anchorX = x;
        RaceCar.ball.anchorY = y;
        RaceCar.ball.anchorLimit = z;
        RaceCar.dirX = (dx << 8) / distance;
        RaceCar.dirY = (dy << 8) / distance;
        RaceCar.hitWall = false;
        RaceCar.onSurface = false;
        RaceCar.ballMode = mode;
        RaceCar.slideArmed = false;
        switch (mode) {
            case 0:
            case 5: {
                // Low kicks (modes 0 and 5) use gravity 260 and drags 180, each plus levelIndex,
                // which is then cleared so it affects only this kick.
                RaceCar.ball.gravity = 260 + RaceCar.levelIndex;
                RaceCar.groundDrag = 180 + RaceCar.levelIndex;
                RaceCar.airDrag = 180 + RaceCar.levelIndex;
                RaceCar.levelIndex = 0;
                if (mode == 0) {
                    // Mode 0 adds 8192 and clamps to 6144..131072, arming slideArmed when clamping
                    // changed it. Launch speed is sqrtApprox(distance * airDrag >> 7) with a fifth
                    // of it upward: distance 20000 becomes 28192 and the argument 28192 * 180 >> 7
                    // = 39645. A ball below height 1024 is set to z 1; mode 5 starts with
                    // onSurface set.
                    distance += 8192;
                    final int unclamped = distance;
                    if ((distance = GameCanvas.clamp(distance, 6144, 131072)) != unclamped) {
                        RaceCar.slideArmed = true;
                    }
                    rescaleSpeed(256, RaceCar.dirX, RaceCar.dirY);
                }
                final int speed = GameCanvas.sqrtApprox(distance * RaceCar.airDrag >> 7);
                RaceCar.ball.velX = RaceCar.dirX * speed >> 8;
                RaceCar.ball.velY = RaceCar.dirY * speed >> 8;
                RaceCar.ball.velZ = speed / 5;
                if (RaceCar.ball.posZ < 1024) {
                    RaceCar.ball.posZ = 1;
                }
                RaceCar.onSurface = (mode == 5);
                break;
            }
            case 1:
            case 10: {
                // Lofted kicks: distances under 6144 are replaced by 68608, then clamped to
                // 131072. Gravity falls linearly with distance, from 300 (mode 10) or 256 (mode 1)
                // at 20480 by 90 or 38 over the next 71680, then is tripled, so mode 1 at 92160
                // gives (256 - 38) * 3 = 654. Mode 10 air drag drops 16 per levelIndex.
                if (distance < 6144) {
                    distance = 68608;
                }
                final int clamped = GameCanvas.clamp(distance, 6144, 131072);
                if (RaceCar.ballMode == 10) {
                    RaceCar.ball.gravity = 300 - 90 * (clamped - 20480) / 71680;
                    RaceCar.ball.gravity *= 3;
                    RaceCar.groundDrag = 64;
                    RaceCar.airDrag = 128;
                    RaceCar.airDrag = 128 - (RaceCar.levelIndex << 4);
                }
                else {
                    RaceCar.ball.gravity = 256 - 38 * (clamped - 20480) / 71680;
                    RaceCar.ball.gravity *= 3;
                    RaceCar.groundDrag = 64;
                    RaceCar.airDrag = 80;
                }
                rescaleSpeed(256, RaceCar.dirX, RaceCar.dirY);
                // Speed comes from the clamped distance; velZ is solved so the flight reaches
                // height z, then the flight time and range give the predicted landing point in
                // targetX/targetY. A ball already off the ground keeps seven eighths of that velZ.
                final int speed = GameCanvas.sqrtApprox(clamped * 8 * RaceCar.airDrag / 3 >> 8);
                RaceCar.ball.velX = RaceCar.dirX * speed >> 8;
                RaceCar.ball.velY = RaceCar.dirY * speed >> 8;
                RaceCar.ball.velZ = (8 * RaceCar.airDrag * RaceCar.airDrag * (z - RaceCar.ball.posZ >> 8) + RaceCar.ball.gravity * (speed * speed >> 8)) / (4 * (RaceCar.airDrag * speed >> 8));
                final int flightTime = (4 * RaceCar.airDrag * RaceCar.ball.velZ - speed * RaceCar.ball.gravity) / (2 * RaceCar.airDrag * RaceCar.ball.gravity);
                final int range = clamped + ((speed >> 1) * flightTime + (RaceCar.airDrag * flightTime * flightTime >> 1));
                RaceCar.targetX = RaceCar.ball.posX + (range * RaceCar.dirX >> 8);
                RaceCar.targetY = RaceCar.ball.posY + (range * RaceCar.dirY >> 8);
                if (RaceCar.ball.posZ == 0) {
                    RaceCar.ball.posZ = 1;
                    break;
                }
                RaceCar.ball.velZ -= RaceCar.ball.velZ >> 3;
                break;
            }
            case 2:
            case 9: {
                // A target inside the goal mouth (|y| up to 12288, z up to 15104) calls sprint(20)
                // on the last toucher's team and gives that player control, so Actor.lastTouch
                // must be set for such shots.
                if (y >= -12288 && y <= 12288 && z <= 15104) {
                    Actor.lastTouch.team.sprint(20);
                    Actor.controlled = Actor.lastTouch;
                }
                // Shots read gravity and drag from the tables at levelIndex, which must be 0 to 3;
                // mode 9 always uses row 0. From beyond |x| 83968 at a target above the bar,
                // gravity drops by a quarter and slideArmed is set.
                if (RaceCar.ballMode == 9) {
                    RaceCar.ball.gravity = RaceCar.shotGravity[0];
                    RaceCar.groundDrag = 256;
                    RaceCar.airDrag = RaceCar.shotDrag[0];
                }
                else {
                    RaceCar.ball.gravity = RaceCar.shotGravity[RaceCar.levelIndex];
                    RaceCar.groundDrag = 256;
                    RaceCar.airDrag = RaceCar.shotDrag[RaceCar.levelIndex];
                }
                if (Math.abs(RaceCar.ball.posX) > 83968 && -12288 <= y && y <= 12288 && z > 15104) {
                    RaceCar.ball.gravity -= RaceCar.ball.gravity >> 2;
                    RaceCar.slideArmed = true;
                }
                // Distances over 40960 count a quarter less; speed is sqrtApprox(distance * 32 *
                // airDrag / 7 >> 8), capped at shotSpeedCap << 8, which is 16384 for row 0.
                if (distance > 40960) {
                    distance -= distance >> 2;
                }
                int speed;
                if ((speed = GameCanvas.sqrtApprox(distance * 32 * RaceCar.airDrag / 7 >> 8)) > RaceCar.shotSpeedCap[RaceCar.levelIndex] << 8) {
                    speed = RaceCar.shotSpeedCap[RaceCar.levelIndex] << 8;
                }
                RaceCar.ball.velX = RaceCar.dirX * speed >> 8;
                RaceCar.ball.velY = RaceCar.dirY * speed >> 8;
                // At equal start and target heights velZ is gravity * speed / airDrag / 8;
                // otherwise it is solved for the height difference and its sign set by whether the
                // target is higher.
                if (RaceCar.ball.posZ == z) {
                    RaceCar.ball.velZ = RaceCar.ball.gravity * speed / RaceCar.airDrag >> 3;
                }
                else {
                    RaceCar.ball.velZ = (8 * RaceCar.airDrag * RaceCar.airDrag * (RaceCar.ball.posZ - z >> 8) - RaceCar.ball.gravity * (speed * speed >> 8)) / (4 * (RaceCar.airDrag * speed >> 8));
                    if (RaceCar.ball.posZ < z) {
                        RaceCar.ball.velZ = -RaceCar.ball.velZ;
                    }
                }
                // In state 8 or mode 99 a roll of 1 to 12 is drawn on sub-phase 1, otherwise the
                // previous roll is reused; rolls above 9 add 1024 to velZ.
                if (GameState.stateCode == 8 || GameCanvas.mode == 99) {
                    if (GameState.subPhase == 1) {
                        Actor.randomRoll = GameCanvas.randomRange(1, 12);
                    }
                    if (Actor.randomRoll > 9) {
                        RaceCar.ball.velZ += 1024;
                    }
                }
                if (RaceCar.ball.posZ == 0) {
                    RaceCar.ball.posZ = 1;
                }
                RaceCar.onSurface = true;
                break;
            }
            // Mode 4 uses a flight time of 2048 / 256 = 8 and solves the speed from it: distance
            // 16000 gives (80 * 64 + 32000) / 16 = 2320, with velZ fixed at 1024.
            case 4: {
                RaceCar.ball.gravity = 256;
                RaceCar.groundDrag = 64;
                RaceCar.airDrag = 80;
                final int flightTime = 2048 / RaceCar.ball.gravity;
                final int speed = (RaceCar.airDrag * flightTime * flightTime + distance * 2) / (flightTime * 2);
                RaceCar.ball.velX = RaceCar.dirX * speed >> 8;
                RaceCar.ball.velY = RaceCar.dirY * speed >> 8;
                RaceCar.ball.velZ = 1024;
                RaceCar.onSurface = true;
                break;
            }
            default: {
                break;
            }
        }
        // hitEdge is cleared for every kick and filled only for modes 1 and 10.
        simulatePath(curve, direction);
        RaceCar.hitEdge[0] = false;
        RaceCar.hitEdge[1] = false;
        if (mode == 10 || mode == 1) {
            for (int i = 0; i < 100; ++i) {
                if (RaceCar.pathX[i] >= 135168) {
                    RaceCar.hitEdge[1] = true;
                }
                else if (RaceCar.pathX[i] <= -135168) {
                    RaceCar.hitEdge[0] = true;
                }
            }
        }
    }
    
    /**
     * Deflects the ball off a player. Strength, the bounceVelocity scale out of 256, is random 32
     * to 80 for slot 0 and 96 otherwise. Facing 0 or 4 reflects y; a slot 0 player in action state
     * 7 with hit zone other than 102 reacts by zone, 103 and 104 sideways and others as a jump;
     * any other case reflects x. The ball is then clamped to ±2560 per axis, given a direction
     * and, unless placed, random sideways and upward velocity, moved to the player and
     * re-simulated without bending.
     */
    protected static void parry(final Actor actor) {
        int strength;
        if (actor.slot == 0) {
            strength = GameCanvas.randomRange(32, 80);
        }
        else {
            strength = 96;
        }
        boolean placed = false;
        if (actor.facing != 0 && actor.facing != 4) {
            if (actor.slot == 0 && actor.actionState == 7 && actor.hitZone != 102) {
                final boolean jump = actor.hitZone != 104 && actor.hitZone != 103;
                final boolean diveRight = actor.hitZone == 104;
                final boolean diveLeft = actor.hitZone == 103;
                if (jump && RaceCar.ball.velZ < 0) {
                    bounceVelocity(1, strength);
                }
                else {
                    // bounceVelocity reflects x and the next line flips it back, so velX keeps its
                    // sign and is only scaled.
                    bounceVelocity(3, strength);
                    RaceCar.ball.velX = -RaceCar.ball.velX;
                }
                // With the anchor within ±24 of the centre line after dropping 8 fraction bits, a
                // jump sends velX doubled or reversed four times over at random with velZ of 6 to
                // 8 times 256, and a sideways zone reverses velX.
                if (RaceCar.ball.anchorY >> 8 <= 24 && RaceCar.ball.anchorY >> 8 >= -24) {
                    if (jump) {
                        RaceCar.ball.velX = ((GameCanvas.randomRange(0, 1) == 0) ? (RaceCar.ball.velX << 1) : (-RaceCar.ball.velX << 2));
                        RaceCar.ball.velZ = GameCanvas.randomRange(6, 8) << 8;
                        placed = true;
                    }
                    else {
                        RaceCar.ball.velX = -RaceCar.ball.velX;
                    }
                }
                else {
                    // Otherwise velY becomes 8 to 10 times 256, its sign taken from the zone and
                    // team.reverse, or from the incoming velY when the zone is not sideways.
                    final int sign = (RaceCar.ball.velY > 0) ? 1 : -1;
                    RaceCar.ball.velY = GameCanvas.randomRange(8, 10) << 8;
                    if ((diveLeft && !actor.team.reverse) || (diveRight && actor.team.reverse) || (!diveLeft && !diveRight && sign < 0)) {
                        RaceCar.ball.velY = -RaceCar.ball.velY;
                    }
                    placed = true;
                }
            }
            else {
                bounceVelocity(3, strength);
            }
        }
        else {
            bounceVelocity(2, strength);
        }
        if (!placed) {
            RaceCar.ball.velY = GameCanvas.randomRange(-RaceCar.ball.velY, RaceCar.ball.velY);
        }
        RaceCar.ball.velX = GameCanvas.clamp(RaceCar.ball.velX, -2560, 2560);
        RaceCar.ball.velY = GameCanvas.clamp(RaceCar.ball.velY, -2560, 2560);
        final int speed = GameCanvas.approximateDistance(RaceCar.ball.velX, RaceCar.ball.velY);
        RaceCar.dirX = 0;
        RaceCar.dirY = 0;
        if (speed != 0) {
            RaceCar.dirX = (RaceCar.ball.velX << 8) / speed;
            RaceCar.dirY = (RaceCar.ball.velY << 8) / speed;
        }
        if (!placed) {
            RaceCar.ball.velZ = GameCanvas.randomRange(speed >> 1, speed);
        }
        RaceCar.ball.posX = actor.posX;
        RaceCar.ball.posY = actor.posY;
        simulatePath(-1, 0);
    }
    
    /**
     * Shared bounce: fixed gravity 192 and drags 64 and 80, one velocity component reflected (1 z,
     * 2 y, 3 x), all scaled by scale / 256 (halved in mode 9), x and y clamped to ±2560, direction
     * recomputed, then mode 3 with hitWall and onSurface set. Scale 128 on axis 3 turns velX 2000
     * into -1000; zero ground speed falls back to direction (16, 16).
     */
    private static void bounceVelocity(final int axis, int scale) {
        RaceCar.ball.gravity = 192;
        RaceCar.groundDrag = 64;
        RaceCar.airDrag = 80;
        if (axis == 1) {
            RaceCar.ball.velZ = -RaceCar.ball.velZ;
        }
        else if (axis == 2) {
            RaceCar.ball.velY = -RaceCar.ball.velY;
        }
        else if (axis == 3) {
            RaceCar.ball.velX = -RaceCar.ball.velX;
        }
        if (RaceCar.ballMode == 9) {
            scale >>= 1;
        }
        RaceCar.ball.velX = RaceCar.ball.velX * scale >> 8;
        RaceCar.ball.velY = RaceCar.ball.velY * scale >> 8;
        RaceCar.ball.velZ = RaceCar.ball.velZ * scale >> 8;
        RaceCar.ball.velX = GameCanvas.clamp(RaceCar.ball.velX, -2560, 2560);
        RaceCar.ball.velY = GameCanvas.clamp(RaceCar.ball.velY, -2560, 2560);
        final int speed;
        if ((speed = GameCanvas.approximateDistance(RaceCar.ball.velX, RaceCar.ball.velY)) != 0) {
            RaceCar.dirX = (RaceCar.ball.velX << 8) / speed;
            RaceCar.dirY = (RaceCar.ball.velY << 8) / speed;
        }
        else {
            RaceCar.dirX = 16;
            RaceCar.dirY = 16;
        }
        RaceCar.ballMode = 3;
        RaceCar.hitWall = true;
        RaceCar.onSurface = true;
    }
    
    static {
        // Static setup: goalRight's screen point, 12 ints for four trail points of three, 12 ints
        // for four ground marks, and the three shot tables with one row per levelIndex 0 to 3.
        RaceCar.startX = 2247;
        RaceCar.startY = 599;
        RaceCar.trailPoints = new int[RaceCar.trailCount * RaceCar.trailStride];
        RaceCar.skidMarks = new int[12];
        RaceCar.skidIndex = 0;
        RaceCar.shotGravity = new int[] { 1024, 800, 720, 512 };
        RaceCar.shotDrag = new int[] { 500, 400, 360, 256 };
        RaceCar.shotSpeedCap = new int[] { 64, 60, 52, 40 };
        RaceCar.introDone = false;
        RaceCar.hitEdge = new boolean[2];
        RaceCar.lastDistance = 0;
        RaceCar.levelIndex = 0;
    }
}
