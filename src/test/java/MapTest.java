import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4: the search from the splash opens the map; its tiles load, pan and stop at the edge. */
public class MapTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
    }

    @Test
    public void tilesLoadAndFollowThePan() throws Exception
    {
        Phone.command(BrowserMIDlet.cmd_ok);
        Phone.await("the map", () -> MapScreen.screenState == 2);
        assertEquals(Arrays.asList("typ=10&ql=Praha"), Phone.requests("typ=10"));
        Phone.await("the spinner", () -> MapScreen.showZoomIcon);
        int frame = MapScreen.animTimer;
        Thread.sleep(300);
        assertTrue(MapScreen.animTimer > frame);
        Phone.awaitTiles();
        Set<String> tiles = new HashSet<String>(Phone.requests("typ=0"));
        for (int x = -1; x <= 1; x++)
        {
            for (int y = -1; y <= 1; y++)
            {
                assertTrue(tiles.contains(Phone.tile(x, y, 6) + "gpsx=50051500&gpsy=14251700&q=1"));
            }
        }
        assertEquals(9, tiles.size());
        assertTrue(Phone.shown().containsAll(Arrays.asList("0", "288", "m")));

        Phone.key("keyPressed", Phone.RIGHT);
        Thread.sleep(1000);
        assertTrue(MapScreen.panStepX > MapScreen.stepX);
        Thread.sleep(500);
        Phone.key("keyReleased", Phone.RIGHT);
        Phone.awaitTiles();
        assertTrue(Phone.requests("typ=0").stream().filter(r -> r.contains("&x=2&")).count() >= 3);
        assertTrue(Phone.line(31).compareTo("14°25'17.00") > 0);
        assertEquals(Phone.line(30), "50°05'15.00\" s. š.");
    }

    @Test
    public void theEdgeOfTheMapStopsThePan() throws Exception
    {
        Phone.search("Cheb");
        for (int z = 7; z > 2; z--) Phone.press('#');
        Phone.awaitTiles();
        Phone.key("keyPressed", Phone.LEFT);
        Phone.await("the west edge", () -> MapScreen.allowDown == 0);
        Thread.sleep(300);
        String edge = Phone.line(31);
        Thread.sleep(500);
        Phone.key("keyReleased", Phone.LEFT);
        assertEquals(edge, Phone.line(31));
        Phone.hold(Phone.RIGHT, 300);
        assertTrue(Phone.line(31).compareTo(edge) > 0);
    }
}
