/*
 * Checks cursor mode through the Phone helpers: FIRE enters it, an arrow moves the cursor while
 * the shown position stays, and a distance text follows the offset in pixels. A second FIRE leaves
 * cursor mode and moves the view by that offset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: FIRE starts the cursor, which measures from the centre; leaving it moves the view there. */
public class CursorTest
extends Phone
{
    //Longitude of the shown position in hundredths of an arc second
    static int longitude()
    {
        // Parses the fixed-width longitude text DD°MM'SS.HH, so 14°25'17.00 gives
        // ((14*60+25)*60+17)*100 = 5191700.
        String s = line(31);
        return ((Integer.parseInt(s.substring(0, 2)) * 60 + Integer.parseInt(s.substring(3, 5))) * 60 + Integer.parseInt(s.substring(6, 8))) * 100 + Integer.parseInt(s.substring(9, 11));
    }

    @Test
    public void theCursorMeasuresAndMovesTheView() throws Exception
    {
        search("Brno");
        awaitTiles();
        press(FIRE);
        assertTrue(MapScreen.cursorMode);
        int lon = longitude();
        hold(RIGHT, 400);
        Thread.sleep(200);
        int pixels = MapScreen.viewX - MapScreen.cursorX;
        assertTrue(pixels > 0);
        assertEquals(lon, longitude());
        assertTrue(shown().contains("Vzdálenost: " + pixels * 72 / 10 + "m"));

        press(FIRE);
        assertFalse(MapScreen.cursorMode);
        await("the view at the cursor", () -> MapScreen.viewX == MapScreen.targetViewX);
        // Each pixel of offset moves the longitude by 36 hundredths of an arc second, so 50 pixels
        // add 1800.
        assertEquals(lon + pixels * 36, longitude());
    }

    @Test
    public void farDistancesShowInKilometres() throws Exception
    {
        search("Ostrava");
        press('#');
        press('#');
        press('#');
        press(FIRE);
        hold(UP, 400);
        Thread.sleep(200);
        int pixels = MapScreen.cursorY - MapScreen.viewY;
        assertTrue(shown().contains("Vzdálenost: " + pixels * 1400 / 10000 + "km"));
        press(FIRE);
    }
}
