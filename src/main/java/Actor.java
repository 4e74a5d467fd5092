/*
 * Drives every footballer each frame and turns the human's keys into kicks. updateAll runs once a
 * frame before the ball's physics. It picks the human's player and each team's chaser, then has
 * every slot think: a fallen player only counts down, a restart taker waits, and the rest steer,
 * carry, keep, chase or hold formation, then dribble or try to touch the ball. Who has the ball
 * and who is controlled live in static fields (holder, receiver, lastTouch, controlled,
 * pendingTarget), which take, beginMove and the tackle in touchBall rewrite. Kicks go through
 * beginMove and RaceCar.kickTo, and pressKick and releaseKick bracket a held key so its charge
 * time sets the shot height.
 */
import javax.microedition.lcdui.Graphics;

// A footballer (a team's slots) or the referee (RaceCar.referee).
public class Actor extends RaceCar
{
    // the eight facings as directions 256 long: 0 = +x, 2 = +y, 4 = -x, 6 = -y
    private static final int[] FACING_X = { 256, 181, 0, -181, -256, -181, 0, 181 };
    /**
     * 181 is 256 divided by the square root of 2, so the diagonals are also 256 long;
     * setOffsetAngle and mateInDirection multiply by these and shift right by 8 to get world
     * lengths.
     */
    private static final int[] FACING_Y = { 0, 181, 256, 181, 0, -181, -256, -181 };
    /**
     * Frame ids passed to setFrame: standing, running, kicking (beginMove) and diving (dive).
     */
    private static final int ANIM_STAND = 0;
    private static final int ANIM_RUN = 1;
    private static final int ANIM_KICK = 2;
    private static final int ANIM_DIVE = 3;
    /**
     * The player with the ball, null while it is loose; take sets it, and beginMove and a tackle
     * clear it.
     */
    public static Actor holder;
    /**
     * The mate a pass is aimed at, set by pass and cleared when someone takes the ball.
     */
    public static Actor receiver;
    /**
     * The mate the human's next pass or restart goes to, as chosen by mateInDirection.
     */
    public static Actor pendingTarget;
    /**
     * Last player to kick, win or parry the ball; touchBall and keep read it to tell whose ball it
     * is.
     */
    public static Actor lastTouch;
    /**
     * The human's player, the one steer drives; updateAll, pressKick and take reassign it.
     */
    public static Actor controlled;
    /**
     * True while a goal replay plays, during which tick runs no play.
     */
    public static boolean replaying;
    /**
     * Output of setOffsetAngle, setOffsetVector and applyOffset, read straight after the call.
     */
    public static int offsetX;
    public static int offsetY;
    public static int randomRoll;
    public GameState team;
    /**
     * 0 is the keeper, 1 to 10 the outfield.
     */
    public int slot;
    /**
     * One of the eight facings, 0 to 7, indexing FACING_X and FACING_Y.
     */
    public int facing;
    /**
     * Current run speed, ramped up by runTo and zeroed by endMove.
     */
    public int moveSpeed;
    /**
     * 7 while a keeper's dive can still save.
     */
    public int actionState;
    /**
     * Dive kind, 101 to 104, set in dive and read in save.
     */
    public int hitZone;
    /**
     * On the ground: think only counts down downTime until it reaches 0.
     */
    public boolean fallen;
    public boolean active;
    /**
     * Set when a tackle was made at full top speed.
     */
    public boolean sliding;
    public int stopped;
    /**
     * Formation spot, shifted by the ball's position when he is neither chasing nor carrying.
     */
    public int homeX;
    public int homeY;
    /**
     * Meeting point with the ball, written by meetBall and run to by the chaser.
     */
    private int aimX;
    private int aimY;
    /**
     * Milliseconds left on the ground.
     */
    private int downTime;

    /**
     * Sorts a vector into the eight facings: within about 22.5 degrees of an axis it is that axis,
     * else a diagonal chosen by the signs. Example: (3, 1) gives 256 <= 318, so 0; (1, 1) fails
     * both axis tests and gives 1; (0, 0) passes the first test and gives 0. Long products keep
     * pitch-sized values from overflowing.
     */
    public static int angleOf(final int dx, final int dy) {
        final int ax = Math.abs(dx);
        final int ay = Math.abs(dy);
        // tan(22.5 degrees) is about 106 / 256
        if (ay * 256L <= ax * 106L) {
            return (dx >= 0) ? 0 : 4;
        }
        if (ax * 256L <= ay * 106L) {
            return (dy > 0) ? 2 : 6;
        }
        if (dx > 0) {
            return (dy > 0) ? 1 : 7;
        }
        return (dy > 0) ? 3 : 5;
    }

    /**
     * Writes a vector len long in facing dir; dir is masked to 0..7, so any int wraps. Example:
     * len 2048 and dir 1 give 2048 * 181 >> 8 = 1448 on both axes.
     */
    public static void setOffsetAngle(final int len, final int dir) {
        Actor.offsetX = len * Actor.FACING_X[dir & 7] >> 8;
        Actor.offsetY = len * Actor.FACING_Y[dir & 7] >> 8;
    }

    public static void setOffsetVector(final int len, final int vx, final int vy) {
        applyOffset(len, vx, vy, 0);
    }

    /**
     * Scales (vx, vy) to about len long, with vz counted in the length only. A zero vector gives a
     * zero offset instead of a division by zero. vectorLength applied twice makes the length close
     * to the Euclidean one, not exact.
     */
    public static void applyOffset(final int len, final int vx, final int vy, final int vz) {
        final int length = GameCanvas.vectorLength(GameCanvas.vectorLength(vx, vy), vz);
        if (length == 0) {
            Actor.offsetX = 0;
            Actor.offsetY = 0;
            return;
        }
        Actor.offsetX = (int)((long)len * vx / length);
        Actor.offsetY = (int)((long)len * vy / length);
    }

    /**
     * True at full time or during the half-time break; updateAll then moves nobody.
     */
    public static boolean isIdle() {
        return GameState.finished || GameState.breakTime > 0;
    }

    /**
     * Starts a kick: the ball is let go and this player becomes last touch. Clearing stateCode and
     * restartPending is what ends a restart once the taker kicks. shoot and pass call this before
     * RaceCar.kickTo.
     */
    public void beginMove() {
        this.setFrame(Actor.ANIM_KICK, true);
        Actor.holder = null;
        this.active = false;
        Actor.lastTouch = this;
        GameState.stateCode = 0;
        GameState.restartPending = false;
    }

    /**
     * Stops him dead: both the velocity and the run-up speed that runTo ramps from go to zero.
     */
    public void endMove() {
        this.velX = 0;
        this.velY = 0;
        this.moveSpeed = 0;
        this.setFrame(Actor.ANIM_STAND, false);
    }

    /**
     * Draws his shadow at screen position minus camera, plus a yellow ring when he is the human's
     * player.
     */
    public void render(final Graphics graphics) {
        final int x = this.screenX - GameCanvas.cameraX;
        final int y = this.screenY - GameCanvas.cameraY;
        graphics.setColor(0x1a5c1a);
        graphics.fillArc(x - 7, y - 2, 14, 5, 0, 360);
        if (this == Actor.controlled) {
            graphics.setColor(0xffff00);
            graphics.drawArc(x - 10, y - 4, 20, 8, 0, 360);
        }
    }

    // everybody's move for this frame, before the ball's
    static void updateAll() {
        if (isIdle()) {
            return;
        }
        final Actor focus = Actor.controlled;
        // Control is reselected for the ball when there is none, when it sits on a team that is
        // not tier 0 (startMatch makes teamA tier 0), or when it is the keeper, who has not got
        // the ball and is not taking a restart.
        if (focus == null || focus.team.tier != 0 || (focus.slot == 0 && focus != Actor.holder && !(GameState.restartPending && focus == GameState.taker))) {
            Actor.controlled = GameState.teamA.nearest(RaceCar.ball.posX, RaceCar.ball.posY, null);
        }
        for (int t = 0; t < 2; ++t) {
            final GameState team = GameState.teams[t];
            final int speed = team.topSpeed();
            // the player who can reach the ball first goes for it
            Actor chaser = null;
            int best = Integer.MAX_VALUE;
            // No chaser during a restart or while this team has the ball. The keeper and fallen
            // players are never picked, and because the test is strict the first of equal times
            // wins.
            if (!GameState.restartPending && (Actor.holder == null || Actor.holder.team != team)) {
                for (int i = 1; i < 11; ++i) {
                    final Actor actor = team.slots[i];
                    final int ticks;
                    if (!actor.fallen && (ticks = actor.meetBall(speed)) < best) {
                        best = ticks;
                        chaser = actor;
                    }
                }
            }
            for (int j = 0; j < 11; ++j) {
                // Every slot, keeper included, thinks once a frame; only the chaser gets true.
                team.slots[j].think(team.slots[j] == chaser, speed);
            }
        }
        // The referee trails 16384 behind the ball in x and stands 24576 from it toward the centre
        // in y, at a fixed speed of 1280. Example: a ball at y 30000 sends him to y 5424.
        RaceCar.referee.runTo(RaceCar.ball.posX - 16384, RaceCar.ball.posY + ((RaceCar.ball.posY > 0) ? -24576 : 24576), 1280);
    }

    /**
     * One player's frame, in a fixed priority: a fallen player only counts down, and a restart
     * taker only turns. Otherwise the human's control comes before carrying the ball, which comes
     * before keeping, chasing and formation.
     */
    private void think(final boolean chaser, final int speed) {
        if (this.fallen) {
            // While a dive is on, the keeper tries to meet the ball each frame.
            if (this.actionState == 7) {
                this.save();
            }
            // downTime falls by the frame's milliseconds: below 400 he stops moving, and at 0 he
            // is up again. Example: a dive sets 1000, so with 60 ms frames he slides for about ten
            // frames and lies still for about seven more.
            if ((this.downTime -= (int)GameCanvas.timeStep) < 400) {
                this.endMove();
            }
            if (this.downTime <= 0) {
                this.fallen = false;
                this.sliding = false;
                this.actionState = 0;
            }
            // A fallen holder keeps the ball at his feet.
            if (this == Actor.holder) {
                RaceCar.dribble(this);
            }
            return;
        }
        // The taker stands still. The human's taker may only turn, and pendingTarget follows his
        // facing so releaseKick passes there.
        if (GameState.restartPending && this == GameState.taker) {
            this.endMove();
            if (this == Actor.controlled) {
                this.steer(0);
                Actor.pendingTarget = this.mateInDirection();
            }
            return;
        }
        if (this == Actor.controlled) {
            this.steer(speed);
        }
        else if (this == Actor.holder) {
            this.carry(speed);
        }
        else if (this.slot == 0) {
            this.keep(speed);
        }
        else if (chaser) {
            // The chaser runs to the meeting point meetBall left in aimX, aimY.
            this.runTo(this.aimX, this.aimY, speed);
        }
        else {
            // the formation follows the ball
            this.runTo(GameCanvas.clamp(this.homeX + (RaceCar.ball.posX >> 1), -126976, 126976), this.homeY * 3 / 4 + (RaceCar.ball.posY >> 2), speed);
        }
        // This runs after moving: the holder's ball follows him, and the human's pass target
        // tracks his new facing. Anyone else may win the ball, except during a restart.
        if (this == Actor.holder) {
            if (this == Actor.controlled) {
                Actor.pendingTarget = this.mateInDirection();
            }
            RaceCar.dribble(this);
        }
        else if (!GameState.restartPending) {
            this.touchBall();
        }
    }

    // the human's player: the direction keys run him (or only turn him, at speed 0)
    private void steer(final int speed) {
        final int keys = GameCanvas.heldKeys;
        final int dx = (keys >> 3 & 1) - (keys >> 2 & 1);
        // Bit 8 minus bit 4 gives dx and bit 2 minus bit 1 gives dy, so down is +y and opposite
        // keys cancel. Example: up and right held (9) give dx 1, dy -1, facing 7.
        final int dy = (keys >> 1 & 1) - (keys & 1);
        if (dx == 0 && dy == 0) {
            this.endMove();
            return;
        }
        this.facing = angleOf(dx, dy);
        // The target is 65536 units out, so runTo never reaches its stop radius while a key is
        // held; speed 0 only turns him.
        if (speed > 0) {
            this.runTo(this.posX + (dx << 16), this.posY + (dy << 16), speed);
        }
    }

    /**
     * Steers toward (x, y), stopping within 768. The speed ramp is capped by the remaining
     * distance so he does not overshoot. Example: speed 1000 with 60 ms frames adds 150 a frame.
     */
    private void runTo(final int x, final int y, final int speed) {
        final int dx = x - this.posX;
        final int dy = y - this.posY;
        final int distance = GameCanvas.approximateDistance(dx, dy);
        if (distance < 768) {
            this.endMove();
            return;
        }
        this.facing = angleOf(dx, dy);
        // full speed after 400 ms
        this.moveSpeed = Math.min(Math.min(speed, this.moveSpeed + (int)(speed * GameCanvas.timeStep / 400L)), distance);
        // Velocity is the direction times moveSpeed over the distance, which is at least 768 here;
        // long products avoid overflow.
        this.velX = (int)((long)dx * this.moveSpeed / distance);
        this.velY = (int)((long)dy * this.moveSpeed / distance);
        this.setFrame(Actor.ANIM_RUN, false);
    }

    // ticks until he can reach the ball on its path, and where (aimX, aimY)
    private int meetBall(final int speed) {
        // Ball modes 6 and 7 skip the path: he aims straight at the ball, and the ticks are
        // distance over speed.
        if (RaceCar.ballMode == 6 || RaceCar.ballMode == 7) {
            this.aimX = RaceCar.ball.posX;
            this.aimY = RaceCar.ball.posY;
            return GameCanvas.approximateDistance(RaceCar.ball.posX - this.posX, RaceCar.ball.posY - this.posY) / speed;
        }
        // Walks the ball's recorded path forward from the next point, up to the buffer's 100
        // entries; only points below 2048 high can be met.
        for (int k = 1; RaceCar.pathIndex + k < 100; ++k) {
            final int i = RaceCar.pathIndex + k;
            this.aimX = RaceCar.pathX[i];
            this.aimY = RaceCar.pathY[i];
            final boolean resting = this.aimX == RaceCar.pathX[i - 1] && this.aimY == RaceCar.pathY[i - 1];
            if (RaceCar.pathZ[i] < 2048) {
                if (RaceCar.checkPathBehind(this.posX, this.posY, k)) {
                    // the ball comes to him
                    this.aimX = this.posX;
                    this.aimY = this.posY;
                    return k;
                }
                final int ticks = GameCanvas.approximateDistance(this.aimX - this.posX, this.aimY - this.posY) / speed;
                // He takes the first low point he can reach no later than the ball, or where the
                // ball lies still, and the answer is the later of the two times. Example: if the
                // ball is there in 5 ticks and he needs 8, the point is skipped unless the ball
                // rests there, in which case 8 is returned.
                if (ticks <= k || resting) {
                    return Math.max(ticks, k);
                }
            }
        }
        // 100 means no meeting point, so any player with a reachable point beats him.
        return 100;
    }

    // the player with the ball, not the human's: shoot in range, pass when pressed, else run at goal
    private void carry(final int speed) {
        // The goal line this team attacks, the same x that shoot aims at; a reverse team attacks
        // +x.
        final int goalX = this.team.reverse ? 135168 : -135168;
        final Actor opponent = GameState.teams[1 - this.team.side].nearest(this.posX, this.posY, null);
        // The distance is taken to the goal's centre (goalX, 0). Within about 56320 he shoots at a
        // random width and height, with no bend.
        if (GameCanvas.approximateDistance(goalX - this.posX, this.posY) < 56320) {
            this.shoot(GameCanvas.randomRange(-10240, 10240), GameCanvas.randomRange(0, 12288), -1);
        }
        else if (this.slot == 0 || GameCanvas.approximateDistance(opponent.posX - this.posX, opponent.posY - this.posY) < 6144) {
            final Actor mate = this.bestMate();
            this.pass((GameCanvas.approximateDistance(mate.posX - this.posX, mate.posY - this.posY) > 40960) ? 1 : 0, mate);
        }
        else {
            // Otherwise he runs for the goal line, drifting toward the centre by halving y.
            this.runTo(goalX, this.posY >> 1, speed);
        }
    }

    // the keeper: between the ball and his goal, diving at a shot he can reach
    private void keep(final int speed) {
        // His own goal line, opposite to carry's; out is the x direction from it into the pitch.
        final int goalX = this.team.reverse ? -135168 : 135168;
        final int out = this.team.reverse ? 1 : -1;
        // A dive is considered only for a loose ball on its path that an opponent touched last.
        if (Actor.holder == null && RaceCar.ballMode != 6 && RaceCar.ballMode != 7 && Actor.lastTouch != null && Actor.lastTouch.team != this.team) {
            for (int k = 1; k <= 8 && RaceCar.pathIndex + k < 100; ++k) {
                final int i = RaceCar.pathIndex + k;
                // The first of the next 8 path points that is level with him or behind him toward
                // goal decides. He dives if it passes within 8192 sideways and below 15104;
                // otherwise he stops looking.
                if ((RaceCar.pathX[i] - this.posX) * out <= 0) {
                    if (Math.abs(RaceCar.pathY[i] - this.posY) <= 8192 && RaceCar.pathZ[i] < 15104) {
                        this.dive(k, i);
                        return;
                    }
                    break;
                }
            }
        }
        // He rushes a low loose ball inside his box (42240 deep and 51584 to each side, as
        // drawPitch marks it). Otherwise he holds 3072 off his line and follows the ball's y at a
        // sixth, within 9216. Example: a ball at y 30000 puts him at 5000.
        if (Actor.holder == null && Math.abs(RaceCar.ball.posX - goalX) < 42240 && Math.abs(RaceCar.ball.posY) < 51584 && RaceCar.ball.posZ < 2048) {
            this.runTo(RaceCar.ball.posX, RaceCar.ball.posY, speed);
        }
        else {
            this.runTo(goalX + out * 3072, GameCanvas.clamp(RaceCar.ball.posY / 6, -9216, 9216), speed);
        }
    }

    // dive to where the ball crosses his line, k ticks from now at path point i
    private void dive(final int k, final int i) {
        final int dy = RaceCar.pathY[i] - this.posY;
        final int z = RaceCar.pathZ[i];
        // actionState 7 together with fallen makes think call save each frame until downTime runs
        // out.
        this.actionState = 7;
        this.fallen = true;
        this.downTime = 1000;
        // 102 catch, 103 / 104 dive to his left / right (parry's sides), else a jump
        this.hitZone = (Math.abs(dy) <= 2048 && z < 6144) ? 102 : ((z >= 9216) ? 101 : (((dy < 0) != this.team.reverse) ? 103 : 104));
        // A catch faces out of his goal into the pitch; every other dive faces up or down the
        // pitch toward the ball. Example of the zones: dy -5000 at height 3000 for a team that is
        // not reversed is neither catch nor jump, and (dy < 0) differs from false, giving 103.
        this.facing = (this.hitZone == 102) ? (this.team.reverse ? 0 : 4) : ((dy > 0) ? 2 : 6);
        // k is at least 1, so the gap is split over k ticks and he arrives with the ball.
        this.velX = (RaceCar.pathX[i] - this.posX) / k;
        this.velY = dy / k;
        this.moveSpeed = GameCanvas.approximateDistance(this.velX, this.velY);
        this.setFrame(Actor.ANIM_DIVE, true);
    }

    /**
     * Runs each frame of a dive. Once the ball is below 15104 and RaceCar.checkPathAhead accepts
     * his spot within 2, zone 102 holds it and the other zones parry it. Clearing actionState ends
     * the attempt; if the ball never comes, think ends the dive when downTime runs out.
     */
    private void save() {
        if (RaceCar.ball.posZ < 15104 && RaceCar.checkPathAhead(this.posX, this.posY, 2)) {
            if (this.hitZone == 102) {
                this.take();
            }
            else {
                Actor.lastTouch = this;
                RaceCar.parry(this);
            }
            this.actionState = 0;
        }
    }

    // a low ball at his feet: take it, or knock it off an opponent
    private void touchBall() {
        final boolean near = GameCanvas.approximateDistance(RaceCar.ball.posX - this.posX, RaceCar.ball.posY - this.posY) <= 2560;
        // He needs a low ball either within 2560 of him or crossing him next tick at a low height.
        if (RaceCar.ball.posZ > 2048 || (!near && (!RaceCar.checkPathAhead(this.posX, this.posY, 1) || RaceCar.pathZ[RaceCar.pathIndex + 1] > 2048))) {
            return;
        }
        if (Actor.holder == null) {
            // not the ball he has just kicked, nor his team-mate's shot
            if ((this == Actor.lastTouch && RaceCar.pathIndex < 3 && RaceCar.ballMode != 6) || ((RaceCar.ballMode == 2 || RaceCar.ballMode == 9) && Actor.lastTouch.team == this.team)) {
                return;
            }
            if (!near) {
                // a ball on its way past him: he wins it where it reaches him
                RaceCar.setPosition(this.posX, this.posY);
            }
            this.take();
        }
        else if (Actor.holder.team != this.team && Actor.holder.slot != 0) {
            final Actor victim = Actor.holder;
            this.sliding = (this.moveSpeed >= this.team.topSpeed());
            victim.active = false;
            victim.fallen = true;
            victim.downTime = 600;
            victim.endMove();
            Actor.holder = null;
            Actor.lastTouch = this;
            RaceCar.knockAway(this);
            if (this.sliding) {
                this.fallen = true;
                this.downTime = 500;
            }
        }
    }

    /**
     * Gives him the ball: he becomes holder and last touch, and receiver is cleared because the
     * pass has arrived. On the human's team he also gets control. The ball rolls to 2048 ahead of
     * his facing.
     */
    private void take() {
        Actor.holder = this;
        this.active = true;
        Actor.lastTouch = this;
        Actor.receiver = null;
        if (this.team.tier == 0) {
            Actor.controlled = this;
        }
        setOffsetAngle(2048, this.facing);
        RaceCar.rollTo(this.posX + Actor.offsetX, this.posY + Actor.offsetY, 200);
    }

    /**
     * y is where along the goal line the ball goes and z its height. A curve above 0 passes 0 as
     * kickTo's last argument; otherwise -1 is passed.
     */
    void shoot(final int y, final int z, final int curve) {
        this.beginMove();
        final int dx = (this.team.reverse ? 135168 : -135168) - RaceCar.ball.posX;
        final int dy = y - RaceCar.ball.posY;
        // RaceCar's shot speed overflows past about 170000: from further out, aim short on the same line
        final int distance = Math.max(1, GameCanvas.approximateDistance(dx, dy));
        // Example: from 200000 away, reach is 131072, so the aim point lies 131072 / 200000 of the
        // way along the same line. max(1, ...) keeps the division defined when the ball sits on
        // the aim point.
        final int reach = Math.min(distance, 131072);
        RaceCar.kickTo(2, RaceCar.ball.posX + (int)((long)dx * reach / distance), RaceCar.ball.posY + (int)((long)dy * reach / distance), z, curve, (curve > 0) ? 0 : -1);
    }

    // a ground pass (mode 0) or a lob (mode 1) to a team-mate
    void pass(final int mode, final Actor mate) {
        // receiver is set before the kick; take clears it.
        this.beginMove();
        Actor.receiver = mate;
        RaceCar.kickTo(mode, mate.posX, mate.posY, 0, -1, -1);
    }

    // the team-mate to pass to: the nearest, those behind him counting further
    Actor bestMate() {
        // The x direction toward the goal this team attacks.
        final int forward = this.team.reverse ? 1 : -1;
        Actor best = null;
        int bestScore = Integer.MAX_VALUE;
        for (int i = 1; i < 11; ++i) {
            final Actor mate = this.team.slots[i];
            // Mates more than 8192 behind him cost 65536 extra; the keeper is never scored, and
            // fallen mates are skipped. Example: a mate 20000 straight ahead scores 20000, and one
            // 10000 straight behind scores 75536.
            final int score = GameCanvas.approximateDistance(mate.posX - this.posX, mate.posY - this.posY) + (((mate.posX - this.posX) * forward < -8192) ? 65536 : 0);
            if (mate != this && !mate.fallen && score < bestScore) {
                best = mate;
                bestScore = score;
            }
        }
        return best;
    }

    // the team-mate nearest the line he faces
    private Actor mateInDirection() {
        // The facing vectors are 256 long, so shifting right by 8 gives along, the distance ahead
        // on his line, and the first score term, the distance off it.
        final int dirX = Actor.FACING_X[this.facing];
        final int dirY = Actor.FACING_Y[this.facing];
        Actor best = null;
        int bestScore = Integer.MAX_VALUE;
        for (int i = 0; i < 11; ++i) {
            final Actor mate = this.team.slots[i];
            final int rx = mate.posX - this.posX;
            final int ry = mate.posY - this.posY;
            final int along = rx * dirX + ry * dirY >> 8;
            // The score is the sideways distance plus a quarter of the distance ahead, plus
            // 0x100000 for anyone not ahead. The keeper counts here. Example: facing 0, a mate at
            // (20000, 4000) scores 4000 + 5000 = 9000.
            final int score = (Math.abs(rx * dirY - ry * dirX) >> 8) + Math.abs(along) / 4 + ((along > 0) ? 0 : 0x100000);
            if (mate != this && score < bestScore) {
                best = mate;
                bestScore = score;
            }
        }
        return best;
    }

    // a kick key pressed: charge it while the human has the ball, else FIRE changes his player
    static void pressKick(final int kick) {
        final Actor focus = Actor.controlled;
        // The kick kind waits in pendingAction, and the charge is counted from animStart;
        // releaseKick uses both.
        if (focus == Actor.holder || (GameState.restartPending && focus == GameState.taker)) {
            GameState.pendingAction = kick;
            GameCanvas.animStart = GameCanvas.animFrame;
        }
        else if (kick == 1 && !GameState.restartPending) {
            // FIRE without the ball switches to the player teamA.nearest gives for the ball, with
            // the current one passed in.
            Actor.controlled = GameState.teamA.nearest(RaceCar.ball.posX, RaceCar.ball.posY, focus);
        }
    }

    // the kick key released: the human's shot, pass or lob, or his restart
    static void releaseKick() {
        final Actor focus = Actor.controlled;
        final int kick = GameState.pendingAction;
        // Cleared first, so one press makes one kick.
        GameState.pendingAction = 0;
        if (GameState.restartPending && focus == GameState.taker) {
            // A restart is a ground pass unless the lob key was used or stateCode is 4 or more
            // (GOAL KICK, CORNER). The target is read afresh from his facing.
            focus.pass((kick == 3 || GameState.stateCode >= 4) ? 1 : 0, Actor.pendingTarget = focus.mateInDirection());
        }
        else if (focus == Actor.holder && kick == 1) {
            // Down aims 8192 toward +y, up toward -y, and neither key aims at the centre. Height
            // grows by 512 for each frame held, up to 20480 after 40 frames. Example: 10 frames
            // give 5120.
            final int keys = GameCanvas.heldKeys;
            // RaceCar bends a shot only in the half of the goal it is aimed at: from the other half it flies straight
            focus.shoot(((keys >> 1 & 1) - (keys & 1)) * 8192, GameCanvas.clamp((GameCanvas.animFrame - GameCanvas.animStart) * 512, 0, 20480), (RaceCar.ball.posX > 0 == focus.team.reverse) ? 10 : -1);
        }
        else if (focus == Actor.holder && kick > 1) {
            // kick 2 gives mode 0, a ground pass; kick 3 gives mode 1, a lob.
            focus.pass(kick - 2, Actor.pendingTarget = focus.mateInDirection());
        }
    }
}
