/*
 * Checks the search results list: several places list their entries plus a final Back row, and an
 * entry asks for its place by value. A not-found answer shows a single row and puts back the
 * earlier search text, and a failed connection shows an error box until FIRE dismisses it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 3: result lists, 'not found' and an unreachable server. */
public class ResultsTest
extends Phone
{
    @Test
    public void severalPlacesShowTheListWhoseEntriesOpenTheirPlace() throws Exception
    {
        search("Pr");
        assertEquals(7, MapScreen.screenState);
        // The count includes the Back row, so two places give 3.
        assertEquals(3, MapScreen.entryCount);
        assertTrue(shown().containsAll(Arrays.asList("Výsledky", "Praha", "Hlavní město Praha", "Prostějov", "Olomoucký kraj", "Zpět")));
        press(DOWN);
        press(FIRE);
        await("the map", () -> MapScreen.screenState == 2);
        // The second entry is asked for by its value, 5.
        assertEquals(Arrays.asList("typ=20&qlc=5"), requests("typ=20"));
        assertEquals("49281900", MapScreen.northText);
        assertEquals(6, MapScreen.zoomLevel);
    }

    @Test
    public void anEntryIsAskedForWithItsValueEscaped() throws Exception
    {
        answer("+200\nA;x y&z;d;r\nB;2;e;r\n", "50051500;14251700;6");
        search("A");
        press(FIRE);
        await("the map", () -> MapScreen.screenState == 2);
        // The first body lists two entries and the second answers the entry request; the value's
        // space and ampersand are escaped.
        assertEquals(Arrays.asList("typ=10&ql=A", "typ=20&qlc=x%20y%26z"), asked);
    }

    @Test
    public void everyNotFoundAnswerShowsNotFound() throws Exception
    {
        search("Pr");
        answer("+401\n");
        press(FIRE);
        await("the entry", () -> MapScreen.screenState != 8);
        assertEquals(1, MapScreen.entryCount);
        search("Xanadu");
        assertEquals(7, MapScreen.screenState);
        assertTrue(shown().contains("Nenalezeno"));
        // After the not-found answer, the search field goes back to the text of the previous
        // search.
        assertEquals("Pr", BrowserMIDlet.tfText.getString());
    }

    @Test
    public void theLastRowGoesBack() throws Exception
    {
        int from = MapScreen.returnScreen;
        search("O");
        assertEquals(4, MapScreen.entryCount);
        press(UP);
        // UP from the first row wraps to the last, the Back row, which returns to the screen that
        // the search started from.
        assertEquals(3, MapScreen.cursorRow7);
        press(FIRE);
        assertEquals(from, MapScreen.screenState);
    }

    @Test
    public void nothingFoundShowsNotFoundAndGoesBackToTheMap() throws Exception
    {
        search("Praha");
        search("Xanadu");
        assertEquals(7, MapScreen.screenState);
        assertEquals(1, MapScreen.entryCount);
        assertTrue(shown().contains("Nenalezeno"));
        assertEquals("Praha", BrowserMIDlet.tfText.getString());
        press(FIRE);
        assertEquals(2, MapScreen.screenState);
        press('*');
        awaitTiles();
    }

    @Test
    public void anUnreachableServerShowsTheErrorUntilDismissed() throws Exception
    {
        // Nothing listens on port 1, so the connection fails; home() after the test restores the
        // address.
        BrowserMIDlet.strData[BrowserMIDlet.STR_ADRESS] = "http://localhost:1/map".toCharArray();
        search("Brno");
        assertEquals(1, MapScreen.menuMode);
        assertTrue(shown().contains("Chyba spojení se serverem"));
        press(FIRE);
        assertEquals(0, MapScreen.menuMode);
        search("Brno");
        command(BrowserMIDlet.cmd_back);
        assertEquals(0, MapScreen.menuMode);
    }
}
