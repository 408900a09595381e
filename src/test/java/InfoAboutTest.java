import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: the info and about texts, wrapped and scrolling. */
public class InfoAboutTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
    }

    @Test
    public void theTextsWrapAndScroll() throws Exception
    {
        Phone.search("Praha");
        Phone.command(BrowserMIDlet.cmd_back);
        while (MapScreen.cursorRow != 4) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(4, MapScreen.screenState);
        List<String> page = Phone.shown();
        assertEquals("Info", page.get(0));
        assertEquals(MapScreen.visibleRows4 + 1, page.size());
        assertTrue(MapScreen.rowsA[0] > MapScreen.visibleRows4);
        assertTrue(Phone.line(15).startsWith(page.get(1)));
        assertFalse(page.get(1).contains("|"));
        Phone.press(Phone.DOWN);
        assertEquals(page.get(2), Phone.shown().get(1));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(MapScreen.rowsA[0] - MapScreen.visibleRows4, MapScreen.scrollTop4);
        Phone.command(BrowserMIDlet.cmd_back);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(5, MapScreen.screenState);
        page = Phone.shown();
        assertEquals("O aplikaci", page.get(0));
        assertTrue(Phone.line(16).startsWith(page.get(1) + " " + page.get(2)));
        Phone.command(BrowserMIDlet.cmd_ok);
        assertEquals(1, MapScreen.screenState);
    }
}
