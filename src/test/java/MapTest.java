/*
 * Checks the map as a search opens it: the tile requests for a 3x3 grid, the spinner shown while
 * loading, and a pan that speeds up while the key is held. It also checks the stop at the west
 * edge and that the tiles load again after an empty tile answer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Job 4: the search from the splash opens the map; its tiles load, pan and stop at the edge. */
public class MapTest
extends Phone
{
    @Test
    public void tilesLoadAndFollowThePan() throws Exception
    {
        command(BrowserMIDlet.cmd_ok);
        await("the map", () -> MapScreen.screenState == 2);
        assertEquals(Arrays.asList("typ=10&ql=Praha"), requests("typ=10"));
        await("the spinner", () -> MapScreen.showZoomIcon);
        int frame = MapScreen.animTimer;
        Thread.sleep(300);
        assertTrue(MapScreen.animTimer > frame);
        awaitTiles();
        Set<String> tiles = new HashSet<String>(requests("typ=0"));
        for (int x = -1; x <= 1; x++)
        {
            for (int y = -1; y <= 1; y++)
            {
                // Each of the nine tiles around the centre is asked for at zoom 6, with the
                // place's position as DDMMSSHH digits.
                assertTrue(tiles.contains(tile(x, y, 6) + "gpsx=50051500&gpsy=14251700&q=1"));
            }
        }
        assertEquals(9, tiles.size());
        assertTrue(shown().containsAll(Arrays.asList("0", "288", "m")));

        key("keyPressed", RIGHT);
        Thread.sleep(1000);
        // Holding the key for a second makes the pan step grow past its base step.
        assertTrue(MapScreen.panStepX > MapScreen.stepX);
        Thread.sleep(500);
        key("keyReleased", RIGHT);
        awaitTiles();
        assertTrue(requests("typ=0").stream().filter(r -> r.contains("&x=2&")).count() >= 3);
        assertTrue(line(31).compareTo("14°25'17.00") > 0);
        assertEquals(line(30), "50°05'15.00\" s. š.");
    }

    @Test
    public void theEdgeOfTheMapStopsThePan() throws Exception
    {
        search("Cheb");
        for (int z = 7; z > 2; z--) press('#');
        awaitTiles();
        key("keyPressed", LEFT);
        await("the west edge", () -> MapScreen.allowDown == 0);
        Thread.sleep(300);
        String edge = line(31);
        Thread.sleep(500);
        key("keyReleased", LEFT);
        // At the edge the longitude stays put even while the key is still held.
        assertEquals(edge, line(31));
        hold(RIGHT, 300);
        assertTrue(line(31).compareTo(edge) > 0);
    }

    @Test
    public void aShortTileAnswerLeavesTheTilesLoading() throws Exception
    {
        search("Brno");
        awaitTiles();
        // An empty body gets a response with no content, as answer in Phone sends it.
        answer("");
        press('*');
        await("the nine tiles asked", () -> asked.size() >= 9);
        home();
        press('#');
        awaitTiles();
    }
}
