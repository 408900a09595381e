/*
 * Scrolls the map two tiles east, then zooms with '*', '#' and the zoom menu. The centre column
 * must be rescaled by the ratio of the old and new metres per ten pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: '*', '#' and the zoom menu keep the centre tile and fetch the tiles again. */
public class ZoomTest
extends Phone
{
    static int centreColumn()
    {
        // Index 4 of tileOrder is taken as the centre tile.
        return MapScreen.tileColumns[MapScreen.tileOrder[4]];
    }

    @Test
    public void zoomKeepsTheCentreTile() throws Exception
    {
        search("Praha");
        awaitTiles();
        key("keyPressed", RIGHT);
        await("two tiles east", () -> centreColumn() == 2);
        key("keyReleased", RIGHT);
        // After release, the column must stay at 2, with no further scrolling.
        Thread.sleep(200);
        assertEquals(2, centreColumn());

        press('*');
        assertEquals(7, MapScreen.zoomLevel);
        // Zoom 6 is 72 and zoom 7 is 36, so column 2 becomes 2 * 72 / 36 = 4.
        assertEquals(2 * 72 / 36, centreColumn());
        awaitTiles();
        assertFalse(requests(tile(4, 0, 7)).isEmpty());

        press('#');
        assertEquals(6, MapScreen.zoomLevel);
        // Going back gives 4 * 36 / 72 = 2.
        assertEquals(2, centreColumn());

        command(BrowserMIDlet.cmd_menu);
        press(FIRE);
        assertEquals(3, MapScreen.selectedSubmenu);
        // The zoom submenu opens with its cursor on row 4.
        assertEquals(4, MapScreen.cursorRow8);
        assertTrue(shown().contains(">"));
        press(UP);
        press(UP);
        command(BrowserMIDlet.cmd_ok);
        assertEquals(0, MapScreen.selectedSubmenu);
        assertEquals(4, MapScreen.zoomLevel);
        // Two rows up is zoom 4, at 500. Integer division gives 2 * 72 / 500 = 0, so the centre
        // column is 0.
        assertEquals(2 - 2 + 2 * 72 / 500, centreColumn());
        awaitTiles();
        assertFalse(requests(tile(0, 0, 4)).isEmpty());
    }
}
