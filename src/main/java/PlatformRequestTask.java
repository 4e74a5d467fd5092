/**
 * Passes GameCanvas.requestUrl to the running MIDlet's platformRequest, discarding any exception.
 */
final class PlatformRequestTask implements Runnable
{
    public final void run() {
        try {
        	GloftRF15.instance.platformRequest(GameCanvas.requestUrl);
        }
        catch (final Exception ex) {}
    }
}
