/*
 * Switches the GPS position text on and off from the map menu and checks the saved flag. While the
 * text is on, the shown latitude follows an upward pan and the longitude stays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: the map menu switches the GPS position on; it follows the pan. */
public class GpsTest
extends Phone
{
    @Test
    public void thePositionShowsAndFollowsThePan() throws Exception
    {
        search("Praha");
        assertFalse(shown().contains(line(30)));
        command(BrowserMIDlet.cmd_menu);
        // Four DOWN presses reach the row that toggles the position text.
        for (int row = 0; row < 4; row++) press(DOWN);
        assertTrue(shown().contains("Zobrazit GPS"));
        press(FIRE);
        assertEquals(1, BrowserMIDlet.saveArray[BrowserMIDlet.RMS1_02_GPS]);
        assertTrue(shown().contains("50°05'15.00\" s. š."));
        assertTrue(shown().contains("14°25'17.00\" v. d."));

        hold(UP, 300);
        Thread.sleep(200);
        // The latitude texts share one fixed width, so a string comparison orders them by value.
        assertTrue(line(30).compareTo("50°05'15.00") > 0);
        assertTrue(shown().contains(line(30)));
        assertTrue(shown().contains("14°25'17.00\" v. d."));

        command(BrowserMIDlet.cmd_menu);
        for (int row = 0; row < 4; row++) press(DOWN);
        assertTrue(shown().contains("Skrýt GPS"));
        press(FIRE);
        assertEquals(0, BrowserMIDlet.saveArray[BrowserMIDlet.RMS1_02_GPS]);
        assertFalse(shown().contains(line(30)));
    }
}
