import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: result lists, 'not found' and an unreachable server. */
public class ResultsTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
    }

    @Test
    public void severalPlacesShowTheListWhoseEntriesOpenTheirPlace() throws Exception
    {
        Phone.search("Pr");
        assertEquals(7, MapScreen.screenState);
        assertEquals(3, MapScreen.entryCount);
        assertTrue(Phone.shown().containsAll(Arrays.asList("Výsledky", "Praha", "Hlavní město Praha", "Prostějov", "Olomoucký kraj", "Zpět")));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.await("the map", () -> MapScreen.screenState == 2);
        assertEquals(Arrays.asList("typ=20&qlc=5"), Phone.requests("typ=20"));
        assertEquals("49281900", MapScreen.startTimeText);
        assertEquals(6, MapScreen.zoomLevel);
    }

    @Test
    public void theLastRowGoesBack() throws Exception
    {
        int from = MapScreen.unusedCounter;
        Phone.search("O");
        assertEquals(4, MapScreen.entryCount);
        Phone.press(Phone.UP);
        assertEquals(3, MapScreen.cursorRow7);
        Phone.press(Phone.FIRE);
        assertEquals(from, MapScreen.screenState);
    }

    @Test
    public void nothingFoundShowsNotFoundAndRestoresTheText() throws Exception
    {
        String last = new String(BrowserMIDlet.strSearch);
        Phone.search("Xanadu");
        assertEquals(7, MapScreen.screenState);
        assertEquals(1, MapScreen.entryCount);
        assertTrue(Phone.shown().contains("Nenalezeno"));
        assertEquals(last, BrowserMIDlet.tfText.getString());
    }

    @Test
    public void anUnreachableServerShowsTheErrorUntilDismissed() throws Exception
    {
        char[] address = BrowserMIDlet.strData[BrowserMIDlet.STR_ADRESS];
        BrowserMIDlet.strData[BrowserMIDlet.STR_ADRESS] = "http://localhost:1/map".toCharArray();
        try
        {
            Phone.search("Brno");
            assertEquals(1, MapScreen.menuMode);
            assertTrue(Phone.shown().contains("Chyba spojení se serverem"));
            Phone.press(Phone.FIRE);
            assertEquals(0, MapScreen.menuMode);
            Phone.search("Brno");
            Phone.command(BrowserMIDlet.cmd_back);
            assertEquals(0, MapScreen.menuMode);
        }
        finally
        {
            BrowserMIDlet.strData[BrowserMIDlet.STR_ADRESS] = address;
        }
    }
}
