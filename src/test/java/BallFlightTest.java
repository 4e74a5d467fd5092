/*
 * Drives the ball alone through TestMatch.fly from an open-play start and checks its flight:
 * ground passes run through their target, stop on the same line and slow down steadily, a lob
 * lands near its target, and shots either score under the bar or come back off a post. Each case
 * places the ball with setPosition, kicks it with kickTo's first argument as the kind (0 ground, 1
 * lob, 2 shot) and flies 100 ms frames until ballMode is 6, the state the stop test pairs with
 * moving being false. The last two tests call GameCanvas's fixed-point helpers directly.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class BallFlightTest
{
    private RaceCar ball;

    @Before
    public void setUp() {
        TestMatch.openPlay();
        this.ball = RaceCar.ball;
        // A team B player is the last toucher, so the goal in the shot test goes to team B.
        Actor.lastTouch = GameState.teamB.slots[9];
    }

    @Test
    public void groundPassRunsThroughItsTargetAndRestsJustBeyondOnTheSameLine() {
        // Each target is 40960 from the origin: along x, along negative y, and on the diagonal,
        // where 28960 times root 2 is about 40956.
        final int[][] targets = { { 40960, 0 }, { 0, -40960 }, { 28960, 28960 } };
        for (int t = 0; t < targets.length; ++t) {
            final int tx = targets[t][0];
            final int ty = targets[t][1];
            RaceCar.setPosition(0, 0);
            RaceCar.kickTo(0, tx, ty, 0, -1, -1);
            int closest = Integer.MAX_VALUE;
            for (int i = 0; i < 100 && RaceCar.ballMode != 6; ++i) {
                TestMatch.fly(1);
                closest = Math.min(closest, GameCanvas.approximateDistance(this.ball.posX - tx, this.ball.posY - ty));
            }
            assertTrue("passes through the target", closest < 2048);
            final int beyond = GameCanvas.vectorLength(this.ball.posX, this.ball.posY) - GameCanvas.vectorLength(tx, ty);
            assertTrue("rests beyond the target: " + beyond, beyond > 0 && beyond < 16384);
            // on the line from the start through the target
            assertTrue(Math.abs((long)this.ball.posX * ty - (long)this.ball.posY * tx) / 40960 < 1024);
        }
    }

    @Test
    public void groundBallSlowsAndStops() {
        RaceCar.setPosition(0, 0);
        RaceCar.kickTo(0, 30000, 10000, 0, -1, -1);
        int speed = Integer.MAX_VALUE;
        for (int i = 0; i < 100 && RaceCar.ballMode != 6; ++i) {
            TestMatch.fly(1);
            final int now = GameCanvas.approximateDistance(this.ball.velX, this.ball.velY);
            assertTrue(now <= speed);
            speed = now;
        }
        assertEquals(6, RaceCar.ballMode);
        assertFalse(RaceCar.moving);
    }

    @Test
    public void lobFirstComesDownNearItsTarget() {
        RaceCar.setPosition(0, 0);
        RaceCar.kickTo(1, 60000, 20000, 0, -1, -1);
        do {
            TestMatch.fly(1);
        } while (this.ball.posZ > 0);
        assertTrue(GameCanvas.approximateDistance(this.ball.posX - RaceCar.targetX, this.ball.posY - RaceCar.targetY) < 8192);
    }

    @Test
    public void shotAtTheGoalMouthCrossesUnderTheBarAndCounts() {
        RaceCar.setPosition(-100000, 4096);
        // The shot starts 35168 short of the goal line at x = -135168, at height 4096, and the
        // loop stops once the ball is past that line.
        RaceCar.kickTo(2, -135168, 4096, 4096, -1, -1);
        while (this.ball.posX > -135168 && RaceCar.ballMode != 6) {
            TestMatch.fly(1);
        }
        assertTrue(this.ball.posZ < 15104);
        // Ten more frames let the goal be scored and the kick-off be called.
        TestMatch.fly(10);
        // the team attacking x < 0 scored; the other kicks off
        assertEquals(1, GameState.teamB.score);
        assertEquals(1, GameState.stateCode);
        assertEquals(0, GameState.restartSide);
    }

    @Test
    public void shotAtThePostBouncesBack() {
        // the post sends the ball back, or (RaceCar's own chance) in or wide off it
        int rebounds = 0;
        // There are twenty tries because a shot at the post may also go in or wide; stateCode is
        // reset after each one, as openPlay does, so the next shot starts from open play.
        for (int shot = 0; shot < 20; ++shot) {
            RaceCar.setPosition(-110000, 12288);
            RaceCar.kickTo(2, -135168, 12288, 4096, -1, -1);
            for (int i = 0; i < 10 && RaceCar.ballMode != 6; ++i) {
                TestMatch.fly(1);
                // A positive velX means the ball is coming back out, away from the goal at
                // negative x.
                if (this.ball.velX > 0) {
                    ++rebounds;
                    break;
                }
            }
            GameState.stateCode = 0;
        }
        assertTrue(rebounds > 0);
    }

    @Test
    public void sqrtApproxIsFixedPointWithoutOverflow() {
        // The result is 16 times the root: 256 gives 4096, 1.414 gives 22, and 32768 gives 524288
        // even though 2^30 times 256 would overflow an int; negative input gives 0.
        assertEquals(4096, GameCanvas.sqrtApprox(65536));
        assertEquals(22, GameCanvas.sqrtApprox(2));
        assertEquals(0, GameCanvas.sqrtApprox(-5));
        assertEquals(524288, GameCanvas.sqrtApprox(1 << 30));
    }

    @Test
    public void sameSideTellsAReachedTargetAtPitchScale() {
        // a ball moving from Q to P along x, target A
        assertFalse(GameCanvas.sameSide(100000, 0, 0, 0, -10000, 0));
        assertTrue(GameCanvas.sameSide(-5000, 0, 0, 0, -10000, 0));
        // The coordinates here are at full pitch scale, with differences of up to 270336.
        assertFalse(GameCanvas.sameSide(135168, 86016, -135168, -86016, -200000, -86016));
    }
}
