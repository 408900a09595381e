import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 10: the main menu's entries and its wrapping cursor. */
public class MainMenuTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
    }

    static void choose(int row, int screen) throws Exception
    {
        while (MapScreen.cursorRow != row) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(screen, MapScreen.screenState);
    }

    @Test
    public void theEntriesOpenTheirScreens() throws Exception
    {
        Phone.search("Praha");
        Phone.command(BrowserMIDlet.cmd_back);
        assertEquals(1, MapScreen.screenState);
        assertTrue(Phone.shown().containsAll(Arrays.asList("Menu", "Mapa", "Hledat", "Zadat GPS", "Nastavení", "Info")));
        Phone.press(Phone.UP);
        assertEquals(6, MapScreen.cursorRow);
        assertTrue(Phone.shown().contains("Konec"));
        Phone.press(Phone.DOWN);
        assertEquals(0, MapScreen.cursorRow);

        choose(0, 2);
        Phone.command(BrowserMIDlet.cmd_back);
        choose(1, 1);
        Phone.await("the search form", () -> BrowserMIDlet.display.getCurrent() == BrowserMIDlet.frmEnter);
        BrowserMIDlet.mapa2.midlet.commandAction(BrowserMIDlet.cmd_back, BrowserMIDlet.frmEnter);
        choose(2, 9);
        Phone.command(BrowserMIDlet.cmd_back);
        choose(3, 3);
        Phone.command(BrowserMIDlet.cmd_back);
        choose(4, 4);
        Phone.command(BrowserMIDlet.cmd_back);
        choose(5, 5);
        Phone.command(BrowserMIDlet.cmd_back);
        assertEquals(1, MapScreen.screenState);
    }
}
