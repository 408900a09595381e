/*
 * Checks the main menu's rows and its cursor, which wraps from the first row to the seventh and
 * back. Rows 0 to 5 each open their screen number, and the Back command returns to the menu each
 * time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 10: the main menu's entries and its wrapping cursor. */
public class MainMenuTest
extends Phone
{
    static void choose(int row, int screen) throws Exception
    {
        choose(row);
        assertEquals(screen, MapScreen.screenState);
    }

    @Test
    public void theEntriesOpenTheirScreens() throws Exception
    {
        search("Praha");
        command(BrowserMIDlet.cmd_back);
        assertEquals(1, MapScreen.screenState);
        assertTrue(shown().containsAll(Arrays.asList("Menu", "Mapa", "Hledat", "Zadat GPS", "Nastavení", "Info")));
        press(UP);
        assertEquals(6, MapScreen.cursorRow);
        assertTrue(shown().contains("Konec"));
        press(DOWN);
        assertEquals(0, MapScreen.cursorRow);

        choose(0, 2);
        command(BrowserMIDlet.cmd_back);
        choose(1, 1);
        await("the search form", () -> BrowserMIDlet.display.getCurrent() == BrowserMIDlet.frmEnter);
        // The search form is a separate screen, so its Back command is sent to the form rather
        // than to the canvas.
        BrowserMIDlet.mapa2.midlet.commandAction(BrowserMIDlet.cmd_back, BrowserMIDlet.frmEnter);
        choose(2, 9);
        command(BrowserMIDlet.cmd_back);
        choose(3, 3);
        command(BrowserMIDlet.cmd_back);
        choose(4, 4);
        command(BrowserMIDlet.cmd_back);
        choose(5, 5);
        command(BrowserMIDlet.cmd_back);
        assertEquals(1, MapScreen.screenState);
    }
}
