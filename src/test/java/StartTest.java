/*
 * Checks the state straight after start, and that pausing and resuming keeps the same screen and
 * threads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1 on a plain MIDP phone: strings, canvas, record store and the splash. */
public class StartTest
extends Phone
{
    @Test
    public void startsOnTheSplashWithTheSavedSearch() throws Exception
    {
        assertEquals("http://localhost:8080/map", line(BrowserMIDlet.STR_ADRESS));
        assertEquals("Přejít na pozici", line(BrowserMIDlet.STR_TO_GPS));
        assertTrue(MapScreen.getCanvas() instanceof StandardCanvas);
        // A plain MIDP phone gets StandardCanvas, not the full-screen one.
        assertFalse(MapScreen.hasFullCanvas);
        assertEquals(0, MapScreen.screenState);
        // Six setting bytes come first, then the saved search "Praha" as one byte a char.
        assertArrayEquals(new byte[] {0, 0, 1, 0, 0, 0, 'P', 'r', 'a', 'h', 'a'}, record());
        assertTrue(shown().containsAll(java.util.Arrays.asList("Hledat:", "Praha")));
    }

    @Test
    public void aResumeKeepsTheScreenAndItsThreads() throws Exception
    {
        // These are captured before the pause so they can be compared by identity afterwards.
        Thread requests = BrowserMIDlet.netT, loop = BrowserMIDlet.mapT;
        MapScreen screen = BrowserMIDlet.mapa2;
        // The lifecycle is driven through MicroEmulator's MIDletBridge, as the phone would drive
        // it.
        org.microemu.MIDletBridge.getMIDletAccess(MapScreen.midlet).pauseApp();
        org.microemu.MIDletBridge.getMIDletAccess(MapScreen.midlet).startApp();
        // assertSame fails if startApp after pauseApp builds new threads or a new screen.
        assertSame(requests, BrowserMIDlet.netT);
        assertSame(loop, BrowserMIDlet.mapT);
        assertSame(screen, BrowserMIDlet.mapa2);
    }
}
