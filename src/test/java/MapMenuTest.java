/*
 * Walks the map menu opened by the menu command. Its rows start the search form, cursor mode, the
 * GPS entry screen and the main menu, and its last row closes the menu and leaves the map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 9: the map menu on the left soft key, the main menu on the right one. */
public class MapMenuTest
extends Phone
{
    @Test
    public void theMapMenuOpensItsEntries() throws Exception
    {
        search("Praha");
        command(BrowserMIDlet.cmd_menu);
        assertEquals(1, MapScreen.selectedSubmenu);
        assertTrue(shown().containsAll(Arrays.asList("Menu", "Měřítko", "Hledat", "Zadat GPS", "Kurzor", "Zobrazit GPS")));
        // UP from the first row wraps to row 6.
        press(UP);
        assertEquals(6, MapScreen.cursorRow1);
        assertTrue(shown().containsAll(Arrays.asList("Hlavní menu", "Zrušit")));
        press(FIRE);
        assertEquals(0, MapScreen.selectedSubmenu);
        assertEquals(2, MapScreen.screenState);

        command(BrowserMIDlet.cmd_menu);
        press(DOWN);
        press(FIRE);
        await("the search form", () -> BrowserMIDlet.display.getCurrent() == BrowserMIDlet.frmEnter);
        BrowserMIDlet.mapa2.midlet.commandAction(BrowserMIDlet.cmd_back, BrowserMIDlet.frmEnter);

        command(BrowserMIDlet.cmd_menu);
        for (int row = 0; row < 3; row++) press(DOWN);
        // The OK command acts on the highlighted row as FIRE does, here entering cursor mode; the
        // FIRE after it leaves cursor mode again.
        command(BrowserMIDlet.cmd_ok);
        assertTrue(MapScreen.cursorMode);
        press(FIRE);

        command(BrowserMIDlet.cmd_menu);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(9, MapScreen.screenState);
        command(BrowserMIDlet.cmd_back);
        assertEquals(2, MapScreen.screenState);

        command(BrowserMIDlet.cmd_menu);
        for (int row = 0; row < 5; row++) press(DOWN);
        press(FIRE);
        assertEquals(1, MapScreen.screenState);
        command(BrowserMIDlet.cmd_back);
        assertEquals(2, MapScreen.screenState);
        // Back from a main menu opened on the map returns to the map, and Back there returns to
        // the main menu.
        command(BrowserMIDlet.cmd_back);
        assertEquals(1, MapScreen.screenState);
    }
}
