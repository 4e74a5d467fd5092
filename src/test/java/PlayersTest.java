/*
 * Plays whole frames of the game through TestMatch to check players: a human pass reaching a
 * team-mate, a human shot from his own half, a shot getting past an opponent in its path, the
 * keeper catching or parrying, a tackle knocking the ball loose, and a phone player picking the
 * ball up and dribbling. Team A is the human side and team B the phone's. Most tests place the
 * players and the ball by hand and then play frames until the outcome.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayersTest
{
    @Test
    public void humanPassReachesTheChosenTeamMate() {
        // Unlike openPlay, startMatch leaves the kick-off pending, so the controlled player is the
        // taker.
        GameCanvas.startMatch();
        final Actor taker = Actor.controlled;
        // turn to the left at the kick-off, then pass (key 1)
        GameCanvas.heldKeys = 4;
        TestMatch.play(1);
        Actor.pressKick(2);
        Actor.releaseKick();
        GameCanvas.heldKeys = 0;
        final Actor target = Actor.pendingTarget;
        assertNotSame(taker, target);
        assertSame(GameState.teamA, target.team);
        // Up to six seconds of play for the pass to arrive.
        for (int i = 0; i < 60 && Actor.holder == null; ++i) {
            TestMatch.play(1);
        }
        assertSame(target, Actor.holder);
    }

    @Test
    public void humanShotFromHisOwnHalfFliesAtTheGoal() {
        TestMatch.openPlay();
        final Actor shooter = GameState.teamA.slots[2];
        // The ball is 2048 ahead in x of a defender, as triggerEvent places a taker.
        RaceCar.setPosition(shooter.posX + 2048, shooter.posY);
        Actor.holder = shooter;
        Actor.controlled = shooter;
        // The kick is held for four frames before release, and is then expected to be a shot,
        // ballMode 2.
        Actor.pressKick(1);
        TestMatch.play(4);
        Actor.releaseKick();
        assertEquals(2, RaceCar.ballMode);
        assertTrue(RaceCar.ball.anchorLimit > 0);
        TestMatch.fly(30);
        assertTrue(RaceCar.ball.posX > 0);
    }

    @Test
    public void shotLeavesTheFootPastAnOpponentOnItsLine() {
        TestMatch.openPlay();
        final Actor shooter = GameState.teamA.slots[9];
        final Actor opponent = GameState.teamB.slots[9];
        shooter.posX = -40048;
        shooter.posY = 0;
        opponent.posX = -26000;
        opponent.posY = 0;
        // The ball is 2048 ahead of the shooter, with the opponent 12000 further on along y = 0.
        RaceCar.setPosition(-38000, 0);
        Actor.holder = shooter;
        Actor.controlled = shooter;
        Actor.pressKick(1);
        TestMatch.play(4);
        Actor.releaseKick();
        TestMatch.play(4);
        assertTrue(RaceCar.ball.posX > -34000);
        assertNotSame(shooter, Actor.holder);
        assertFalse(opponent.fallen);
    }

    @Test
    public void keeperCatchesOrParriesAShotInReach() {
        // Each row is the kick kind, y and height: a ground ball at the centre, then a shot 4096
        // off centre and 4096 up.
        final int[][] shots = { { 0, 0, 0 }, { 2, 4096, 4096 } };
        for (int s = 0; s < shots.length; ++s) {
            TestMatch.openPlay();
            final Actor keeper = GameState.teamA.slots[0];
            final Actor shooter = GameState.teamB.slots[9];
            shooter.posX = -90000;
            shooter.posY = 0;
            // The ball is 2048 from the shooter towards the goal at x = -135168.
            RaceCar.setPosition(-92048, 0);
            shooter.beginMove();
            RaceCar.kickTo(shots[s][0], -135168, shots[s][1], shots[s][2], -1, -1);
            boolean parried = false;
            for (int i = 0; i < 30 && Actor.holder == null && !parried; ++i) {
                TestMatch.play(1);
                parried = (RaceCar.ball.velX > 0);
            }
            assertEquals(0, GameState.teamB.score);
            if (s == 0) {
                assertEquals(102, keeper.hitZone);
                assertSame(keeper, Actor.holder);
            }
            else {
                assertTrue(parried);
                assertSame(keeper, Actor.lastTouch);
            }
        }
    }

    @Test
    public void runningIntoAnOpponentsBallKnocksItLoose() {
        TestMatch.openPlay();
        final Actor carrier = GameState.teamA.slots[9];
        final Actor tackler = GameState.teamB.slots[9];
        carrier.posX = 0;
        carrier.posY = 0;
        tackler.posX = 12288;
        tackler.posY = 0;
        // The ball is 2048 ahead of the carrier, with the tackler 10240 beyond it on the same
        // line.
        RaceCar.setPosition(2048, 0);
        Actor.holder = carrier;
        Actor.controlled = carrier;
        for (int i = 0; i < 30 && Actor.holder == carrier; ++i) {
            TestMatch.play(1);
        }
        assertNull(Actor.holder);
        assertSame(tackler, Actor.lastTouch);
        assertTrue(carrier.fallen);
        assertEquals(0, RaceCar.ballMode);
    }

    @Test
    public void phonePlayerNearestTheBallTakesItAndDribbles() {
        TestMatch.openPlay();
        final Actor nearest = GameState.teamB.slots[5];
        // 8192 by 6144 puts the ball 10240 from him, a 3-4-5 triangle scaled by 2048.
        RaceCar.setPosition(nearest.posX - 8192, nearest.posY + 6144);
        for (int i = 0; i < 30 && Actor.holder == null; ++i) {
            TestMatch.play(1);
        }
        assertSame(nearest, Actor.holder);
        final int startX = nearest.posX;
        TestMatch.play(10);
        assertSame(nearest, Actor.holder);
        // towards the goal at x < 0, the ball at his feet
        assertTrue(nearest.posX < startX - 4096);
        assertTrue(GameCanvas.approximateDistance(RaceCar.ball.posX - nearest.posX, RaceCar.ball.posY - nearest.posY) < 4096);
    }
}
