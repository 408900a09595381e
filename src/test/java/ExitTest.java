import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 13: exit saves the settings and the last search; the next start reads them. */
public class ExitTest
extends Phone
{
    @Test
    public void exitSavesAndTheNextStartShowsThem() throws Exception
    {
        search("Tábor");
        command(BrowserMIDlet.cmd_menu);
        for (int row = 0; row < 4; row++) press(DOWN);
        press(FIRE);
        command(BrowserMIDlet.cmd_back);
        press(UP);
        press(FIRE);
        await("the exit", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != MapScreen.midlet);
        assertArrayEquals(new byte[] {0, 1, 1, 0, 0, 0, 'T', (byte)'á', 'b', 'o', 'r'}, record());

        //The next start, as a new phone VM would begin it
        BrowserMIDlet.mapT.interrupt();
        BrowserMIDlet.netT.interrupt();
        BrowserMIDlet.saveArray = new byte[BrowserMIDlet.RMS1_MAX];
        MapScreen.screenState = 0;
        new BrowserMIDlet().startApp();
        assertEquals("Tábor", BrowserMIDlet.tfText.getString());
        assertEquals(1, BrowserMIDlet.saveArray[BrowserMIDlet.RMS1_02_GPS]);
        await("the splash", () -> shown().contains("Tábor"));
    }
}
