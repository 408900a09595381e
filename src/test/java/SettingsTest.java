import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 11: the toggles are saved at once, and the quality reaches the tile requests. */
public class SettingsTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
    }

    @Test
    public void togglesAreSavedAndTheQualityIsRequested() throws Exception
    {
        Phone.search("Brno");
        Phone.command(BrowserMIDlet.cmd_back);
        while (MapScreen.cursorRow != 3) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(3, MapScreen.screenState);
        assertTrue(Phone.shown().containsAll(Arrays.asList("Nastavení", "Zobrazit GPS", "Vysoká kvalita", "Zpět")));
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.record()[BrowserMIDlet.RMS1_02_GPS]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.record()[BrowserMIDlet.RMS1_03_QUALITY]);
        assertEquals(1, Phone.record()[BrowserMIDlet.RMS1_02_GPS]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, MapScreen.screenState);

        Phone.command(BrowserMIDlet.cmd_back);
        Phone.press('*');
        Phone.awaitTiles();
        assertFalse(Phone.requests(Phone.tile(0, 0, 7) + "gpsx=49114200&gpsy=16362400&q=0").isEmpty());
    }
}
