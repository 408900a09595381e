import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7: the map menu switches the GPS position on; it follows the pan. */
public class GpsTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
    }

    @Test
    public void thePositionShowsAndFollowsThePan() throws Exception
    {
        Phone.search("Praha");
        assertFalse(Phone.shown().contains(Phone.line(30)));
        Phone.command(BrowserMIDlet.cmd_menu);
        for (int row = 0; row < 4; row++) Phone.press(Phone.DOWN);
        assertTrue(Phone.shown().contains("Zobrazit GPS"));
        Phone.press(Phone.FIRE);
        assertEquals(1, BrowserMIDlet.saveArray[BrowserMIDlet.RMS1_02_GPS]);
        assertTrue(Phone.shown().contains("50°05'15.00\" s. š."));
        assertTrue(Phone.shown().contains("14°25'17.00\" v. d."));

        Phone.hold(Phone.UP, 300);
        Thread.sleep(200);
        assertTrue(Phone.line(30).compareTo("50°05'15.00") > 0);
        assertTrue(Phone.shown().contains(Phone.line(30)));
        assertTrue(Phone.shown().contains("14°25'17.00\" v. d."));

        Phone.command(BrowserMIDlet.cmd_menu);
        for (int row = 0; row < 4; row++) Phone.press(Phone.DOWN);
        assertTrue(Phone.shown().contains("Skrýt GPS"));
        Phone.press(Phone.FIRE);
        assertEquals(0, BrowserMIDlet.saveArray[BrowserMIDlet.RMS1_02_GPS]);
        assertFalse(Phone.shown().contains(Phone.line(30)));
    }
}
