import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 5: '*', '#' and the zoom menu keep the centre tile and fetch the tiles again. */
public class ZoomTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
    }

    static int centreColumn()
    {
        return MapScreen.tileColumns[MapScreen.tileOrder[4]];
    }

    @Test
    public void zoomKeepsTheCentreTile() throws Exception
    {
        Phone.search("Praha");
        Phone.awaitTiles();
        Phone.key("keyPressed", Phone.RIGHT);
        Phone.await("two tiles east", () -> centreColumn() == 2);
        Phone.key("keyReleased", Phone.RIGHT);
        Thread.sleep(200);
        assertEquals(2, centreColumn());

        Phone.press('*');
        assertEquals(7, MapScreen.zoomLevel);
        assertEquals(2 * 72 / 36, centreColumn());
        Phone.awaitTiles();
        assertFalse(Phone.requests(Phone.tile(4, 0, 7)).isEmpty());

        Phone.press('#');
        assertEquals(6, MapScreen.zoomLevel);
        assertEquals(2, centreColumn());

        Phone.command(BrowserMIDlet.cmd_menu);
        Phone.press(Phone.FIRE);
        assertEquals(3, MapScreen.selectedSubmenu);
        assertEquals(4, MapScreen.cursorRow8);
        assertTrue(Phone.shown().contains(">"));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.command(BrowserMIDlet.cmd_ok);
        assertEquals(0, MapScreen.selectedSubmenu);
        assertEquals(4, MapScreen.zoomLevel);
        assertEquals(2 - 2 + 2 * 72 / 500, centreColumn());
        Phone.awaitTiles();
        assertFalse(Phone.requests(Phone.tile(0, 0, 4)).isEmpty());
    }
}
