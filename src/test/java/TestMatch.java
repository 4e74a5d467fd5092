// Runs the game's own frame (GameCanvas.tick) on a clock the test controls.
final class TestMatch
{
    /**
     * Only ever moves forward, across all tests, so each tick sees a step of exactly 100 ms.
     */
    private static long clock = 1000L;

    // a new match, as the game loop starts it, with the kick-off left untaken: open play
    static void openPlay() {
        GameCanvas.startMatch();
        // Matches the game's time to this clock, so the first play() frame is 100 ms long.
        GameCanvas.currentTime = TestMatch.clock;
        GameState.restartPending = false;
        GameState.stateCode = 0;
    }

    static void play(final int frames) {
        for (int i = 0; i < frames; ++i) {
            GameCanvas.tick(TestMatch.clock += 100L);
        }
    }

    // the ball alone, as the loop moves it
    static void fly(final int frames) {
        for (int i = 0; i < frames && RaceCar.ballMode != 6; ++i) {
            // GameState.tick reads its step from timeStep.
            GameCanvas.timeStep = 100L;
            RaceCar.advanceTime(100);
            RaceCar.ball.updatePhysics();
            RaceCar.ball.update();
        }
    }
}
