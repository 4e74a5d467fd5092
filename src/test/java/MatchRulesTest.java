/*
 * Checks what RaceCar and GameState do when play stops: who takes each restart and where the ball
 * is set, goals and the replay after one, and half time and full time. Each case starts from open
 * play, places the ball, and plays 100 ms frames of the real game loop.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MatchRulesTest
{
    @Before
    public void setUp() {
        TestMatch.openPlay();
    }

    // the ball at rest at (x, y), last touched by that player, until RaceCar calls the restart
    private static void outOfPlay(final Actor last, final int x, final int y) {
        RaceCar.setPosition(x, y);
        Actor.lastTouch = last;
        // Three 100 ms frames give the rules time to call the restart.
        TestMatch.play(3);
    }

    @Test
    public void eachRestartGoesToTheSideThatDidNotTouchTheBallLast() {
        // team A attacks the goal at x > 0, team B the one at x < 0
        outOfPlay(GameState.teamA.slots[9], 20000, 88000);
        // The ball went past the touchline at 88000: code 3 goes to team B, and the ball is set
        // back at y 87552.
        assertEquals(3, GameState.stateCode);
        assertEquals(1, GameState.restartSide);
        assertEquals(87552, RaceCar.ball.posY);
        setUp();
        outOfPlay(GameState.teamA.slots[9], 137000, 40000);
        assertEquals(4, GameState.stateCode);
        assertEquals(1, GameState.restartSide);
        // For code 4, triggerEvent makes slot 0 the taker.
        assertSame(GameState.teamB.slots[0], GameState.taker);
        setUp();
        outOfPlay(GameState.teamB.slots[9], 137000, -40000);
        assertEquals(5, GameState.stateCode);
        assertEquals(0, GameState.restartSide);
        assertEquals(-85248, RaceCar.ball.posY);
    }

    @Test
    public void goalRaisesTheScorersScoreAndTheOtherSideKicksOff() {
        outOfPlay(GameState.teamA.slots[9], 137000, 0);
        assertEquals(1, GameState.teamA.score);
        assertEquals(0, GameState.teamB.score);
        assertTrue(Actor.replaying);
        assertEquals(1, GameState.stateCode);
        assertEquals(1, GameState.restartSide);
        // The scorers come out faster, through morale or a sprint.
        assertTrue(GameState.teamA.topSpeed() > GameState.teamB.topSpeed());
        // after the replay the phone's kick-off is taken
        TestMatch.play(80);
        assertFalse(Actor.replaying);
        assertEquals(0, GameState.stateCode);
        assertSame(GameState.teamB, Actor.lastTouch.team);
    }

    @Test
    public void halfTimeSwapsTheSides() {
        GameState.matchTime = GameState.HALF - 50;
        // Starting 50 ms before half-time, two 100 ms frames cross it, and the 40 frames after
        // that outlast the 3000 ms break.
        TestMatch.play(2);
        assertTrue(Actor.isIdle());
        TestMatch.play(40);
        assertFalse(Actor.isIdle());
        assertEquals(1, GameState.playerSide);
        assertFalse(GameState.teamA.reverse);
        assertTrue(GameState.teamB.reverse);
        assertEquals(1, GameState.stateCode);
        assertEquals(1, GameState.restartSide);
    }

    @Test
    public void fullTimeEndsTheMatch() {
        GameState.secondHalf = true;
        GameState.matchTime = 2 * GameState.HALF - 50;
        TestMatch.play(2);
        assertTrue(GameState.finished);
        TestMatch.play(20);
        // 119950 plus one frame gives 120050, and the clock stays there because a finished match
        // makes GameState.tick return early.
        assertEquals(2 * GameState.HALF + 50, GameState.matchTime);
        assertEquals(6, RaceCar.ballMode);
    }
}
