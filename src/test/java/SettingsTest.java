/*
 * Opens settings from the map with Back and entry 3 of the menu. Each FIRE flips one toggle, and
 * the record is read right after to check that it was saved at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 11: the toggles are saved at once, and the quality reaches the tile requests. */
public class SettingsTest
extends Phone
{
    @Test
    public void togglesAreSavedAndTheQualityIsRequested() throws Exception
    {
        search("Brno");
        command(BrowserMIDlet.cmd_back);
        // Entry 3 opens the settings screen, state 3.
        choose(3);
        assertEquals(3, MapScreen.screenState);
        assertTrue(shown().containsAll(Arrays.asList("Nastavení", "Zobrazit GPS", "Vysoká kvalita", "Zpět")));
        press(FIRE);
        assertEquals(1, record()[BrowserMIDlet.RMS1_02_GPS]);
        press(DOWN);
        press(FIRE);
        // Quality drops to 0 while GPS stays at 1, so each press writes only its own byte.
        assertEquals(0, record()[BrowserMIDlet.RMS1_03_QUALITY]);
        assertEquals(1, record()[BrowserMIDlet.RMS1_02_GPS]);
        press(DOWN);
        press(FIRE);
        // The third entry returns to the map, state 1.
        assertEquals(1, MapScreen.screenState);

        command(BrowserMIDlet.cmd_back);
        press('*');
        awaitTiles();
        // '*' zooms in to level 7, and Brno's position and q=0 must reach the tile request.
        assertFalse(requests(tile(0, 0, 7) + "gpsx=49114200&gpsy=16362400&q=0").isEmpty());
    }
}
