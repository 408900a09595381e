import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 9: the map menu on the left soft key, the main menu on the right one. */
public class MapMenuTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
    }

    @Test
    public void theMapMenuOpensItsEntries() throws Exception
    {
        Phone.search("Praha");
        Phone.command(BrowserMIDlet.cmd_menu);
        assertEquals(1, MapScreen.selectedSubmenu);
        assertTrue(Phone.shown().containsAll(Arrays.asList("Menu", "Měřítko", "Hledat", "Zadat GPS", "Kurzor", "Zobrazit GPS")));
        Phone.press(Phone.UP);
        assertEquals(6, MapScreen.cursorRow1);
        assertTrue(Phone.shown().containsAll(Arrays.asList("Hlavní menu", "Zrušit")));
        Phone.press(Phone.FIRE);
        assertEquals(0, MapScreen.selectedSubmenu);
        assertEquals(2, MapScreen.screenState);

        Phone.command(BrowserMIDlet.cmd_menu);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.await("the search form", () -> BrowserMIDlet.display.getCurrent() == BrowserMIDlet.frmEnter);
        BrowserMIDlet.mapa2.midlet.commandAction(BrowserMIDlet.cmd_back, BrowserMIDlet.frmEnter);

        Phone.command(BrowserMIDlet.cmd_menu);
        for (int row = 0; row < 3; row++) Phone.press(Phone.DOWN);
        Phone.command(BrowserMIDlet.cmd_ok);
        assertTrue(MapScreen.cursorMode);
        Phone.press(Phone.FIRE);

        Phone.command(BrowserMIDlet.cmd_menu);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(9, MapScreen.screenState);
        Phone.command(BrowserMIDlet.cmd_back);
        assertEquals(2, MapScreen.screenState);

        Phone.command(BrowserMIDlet.cmd_menu);
        for (int row = 0; row < 5; row++) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, MapScreen.screenState);
        Phone.command(BrowserMIDlet.cmd_back);
        assertEquals(2, MapScreen.screenState);
        Phone.command(BrowserMIDlet.cmd_back);
        assertEquals(1, MapScreen.screenState);
    }
}
