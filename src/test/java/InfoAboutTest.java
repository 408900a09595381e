/*
 * Opens the info screen from the main menu, and the about screen below it, to check that long
 * texts wrap into rows. It also checks that the info text scrolls and wraps round.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Job 12: the info and about texts, wrapped and scrolling. */
public class InfoAboutTest
extends Phone
{
    @Test
    public void theTextsWrapAndScroll() throws Exception
    {
        search("Praha");
        command(BrowserMIDlet.cmd_back);
        choose(4);
        assertEquals(4, MapScreen.screenState);
        List<String> page = shown();
        assertEquals("Info", page.get(0));
        assertEquals(MapScreen.visibleRows4 + 1, page.size());
        assertTrue(MapScreen.rowsA[0] > MapScreen.visibleRows4);
        assertTrue(line(15).startsWith(page.get(1)));
        // Bars in the source text mark row breaks and are not drawn.
        assertFalse(page.get(1).contains("|"));
        press(DOWN);
        assertEquals(page.get(2), shown().get(1));
        press(UP);
        press(UP);
        // UP from the top wraps to the last page, whose first row is the row count minus the
        // visible rows.
        assertEquals(MapScreen.rowsA[0] - MapScreen.visibleRows4, MapScreen.scrollTop4);
        command(BrowserMIDlet.cmd_back);

        press(DOWN);
        press(FIRE);
        assertEquals(5, MapScreen.screenState);
        page = shown();
        assertEquals("O aplikaci", page.get(0));
        assertTrue(line(16).startsWith(page.get(1) + " " + page.get(2)));
        command(BrowserMIDlet.cmd_ok);
        assertEquals(1, MapScreen.screenState);
    }
}
