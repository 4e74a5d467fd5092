// A team (the instances) and the match (the statics): restarts, the clock, the halves.
public class GameState
{
    // one half of play, in ms
    static final int HALF = 60000;
    // per slot: distance from the halfway line towards the team's own goal, and y
    private static final int[] LAYOUT = { 130048, 0, 92160, -56320, 92160, -19456, 92160, 19456, 92160, 56320, 51200, -56320, 51200, -19456, 51200, 19456, 51200, 56320, 12288, -15360, 12288, 15360 };
    /**
     * Indexed by side (0 or 1): triggerEvent looks up the restarting team here and tick runs down
     * both teams' sprints, so both entries must be set first.
     */
    public static GameState[] teams;
    public static GameState teamA;
    public static GameState teamB;
    /**
     * The type passed to triggerEvent; 4 gives the restart to the keeper in slot 0, and tick's
     * automatic restart kicks with mode 1 for codes 4 and up, and with mode 0 below that.
     */
    public static int stateCode;
    public static int stateSub;
    public static int playerSide;
    public static int pendingAction;
    public static boolean finished;
    public static boolean restartPending;
    public static boolean clipOn;
    public static boolean shakeActive;
    public static int subPhase;
    public static int restartSide;
    public static Actor taker;
    /**
     * Milliseconds since triggerEvent; tick lets a team of non-zero tier take its restart once
     * this reaches 1200.
     */
    public static int restartTime;
    public static int matchTime;
    public static int breakTime;
    public static boolean secondHalf;
    public Actor[] slots = new Actor[11];
    public int score;
    public int side;
    public int tier;
    public boolean reverse;
    public int morale = 50;
    /**
     * Counted down by RaceCar.ticksElapsed on every tick and never clamped, so it goes negative;
     * only a positive value adds the sprint bonus in topSpeed.
     */
    public int sprintTicks;

    public void setLayout(final int side) {
        this.side = side;
        this.reverse = (side == GameState.playerSide);
        for (int i = 0; i < 11; ++i) {
            final Actor actor = this.slots[i];
            actor.team = this;
            actor.slot = i;
            actor.homeX = (this.reverse ? -GameState.LAYOUT[i * 2] : GameState.LAYOUT[i * 2]);
            actor.homeY = GameState.LAYOUT[i * 2 + 1];
            actor.posX = actor.homeX;
            actor.posY = actor.homeY;
            actor.posZ = 0;
            actor.velX = 0;
            actor.velY = 0;
            actor.moveSpeed = 0;
            actor.facing = (this.reverse ? 0 : 4);
            actor.fallen = false;
            actor.active = false;
            actor.actionState = 0;
        }
    }

    public static void triggerEvent(final int type, final int side, final int x, final int y) {
        GameState.stateCode = type;
        GameState.restartSide = side;
        GameState.restartPending = true;
        GameState.restartTime = 0;
        GameState.pendingAction = 0;
        RaceCar.setPosition(x, y);
        Actor.holder = null;
        Actor.receiver = null;
        Actor.pendingTarget = null;
        GameState.teamA.setLayout(0);
        GameState.teamB.setLayout(1);
        final GameState team = GameState.teams[side];
        // nearest skips slot 0, so only type 4 hands the restart to the keeper; any other type
        // goes to the closest outfield player.
        final Actor taker = GameState.taker = ((type == 4) ? team.slots[0] : team.nearest(x, y, null));
        // The taker stands 2048 from the ball in x towards his own end, for example at x - 2048
        // for a reversed team, whose homes lie at negative x.
        taker.posX = x + (team.reverse ? -2048 : 2048);
        taker.posY = y;
        if (team.tier == 0) {
            Actor.controlled = taker;
        }
    }

    // the match's logic, once a frame before the players move
    static void tick() {
        final int dt = (int)GameCanvas.timeStep;
        // This runs before the finished and pause checks, so sprints keep expiring after full
        // time, during the break and during restarts.
        for (int i = 0; i < 2; ++i) {
            GameState.teams[i].sprintTicks -= RaceCar.ticksElapsed;
        }
        if (GameState.finished) {
            return;
        }
        if (GameState.breakTime > 0) {
            // A 3000 ms break with 100 ms steps ends on the 30th frame, which swaps playerSide and
            // calls a kick-off for side 1 at (0, 1536).
            if ((GameState.breakTime -= dt) <= 0) {
                GameState.breakTime = 0;
                GameState.playerSide = 1 - GameState.playerSide;
                triggerEvent(1, 1, 0, 1536);
            }
            return;
        }
        if (GameState.restartPending) {
            // The time is added before the tier test, so it also grows for a tier 0 taker; past
            // 1200, pass is called on every tick for as long as restartPending stays set.
            if ((GameState.restartTime += dt) >= 1200 && GameState.teams[GameState.restartSide].tier != 0) {
                GameState.taker.pass((GameState.stateCode >= 4) ? 1 : 0, GameState.taker.bestMate());
            }
            return;
        }
        final int minute = minute();
        GameState.matchTime += dt;
        // The timer is redrawn only when the shown minute changes: 59900 ms reads 44 and 60000
        // reads 45.
        if (minute() != minute) {
            GameCanvas.drawTimerPanel();
        }
        // secondHalf makes half-time fire only once, and the else makes full time wait for a tick
        // on which the half-time branch is not taken.
        if (GameState.matchTime >= GameState.HALF && !GameState.secondHalf) {
            GameState.secondHalf = true;
            GameState.breakTime = 3000;
            stopPlay();
        }
        else if (GameState.matchTime >= 2 * GameState.HALF) {
            GameState.finished = true;
            stopPlay();
        }
    }

    private static void stopPlay() {
        RaceCar.setPosition(RaceCar.ball.posX, RaceCar.ball.posY);
        Actor.holder = null;
        for (int i = 0; i < 11; ++i) {
            GameState.teamA.slots[i].endMove();
            GameState.teamB.slots[i].endMove();
        }
        RaceCar.referee.endMove();
    }

    static int minute() {
        return GameState.matchTime * 45 / GameState.HALF;
    }

    // the outfield player nearest (x, y), other than exclude
    Actor nearest(final int x, final int y, final Actor exclude) {
        Actor best = null;
        int bestDistance = Integer.MAX_VALUE;
        // The loop starts at 1 to leave the keeper out, and with a strict < a tie goes to the
        // lower slot.
        for (int i = 1; i < 11; ++i) {
            final Actor actor = this.slots[i];
            final int distance = GameCanvas.approximateDistance(actor.posX - x, actor.posY - y);
            if (actor != exclude && distance < bestDistance) {
                best = actor;
                bestDistance = distance;
            }
        }
        return best;
    }

    int topSpeed() {
        // For example, morale 50 without a sprint gives 1280 + 150 = 1430, or 1814 with one; the
        // ceiling is 1280 + 300 + 384 = 1964.
        return 1280 + this.morale * 3 + ((this.sprintTicks > 0) ? 384 : 0);
    }

    public void gainMorale(final int n) {
        this.morale = Math.min(100, this.morale + n);
    }

    public void loseMorale(final int n) {
        this.morale = Math.max(0, this.morale - n);
    }

    public void sprint(final int n) {
        // Replaces any sprint still running rather than adding to it.
        this.sprintTicks = n;
    }
}
