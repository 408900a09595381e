import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: both positions edited by digits and arrows; 'go to' opens the map, Back undoes. */
public class EnterGpsTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
    }

    static void openFromTheMainMenu() throws Exception
    {
        Phone.command(BrowserMIDlet.cmd_back);
        assertEquals(1, MapScreen.screenState);
        while (MapScreen.cursorRow != 2) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(9, MapScreen.screenState);
    }

    @Test
    public void editedPositionsOpenTheMapThere() throws Exception
    {
        Phone.search("Praha");
        openFromTheMainMenu();
        assertTrue(Phone.shown().containsAll(java.util.Arrays.asList("Zadat GPS", "50°05'15.00\" s. š.", "Přejít na pozici")));
        Phone.press(Phone.FIRE);
        assertEquals(1, MapScreen.editField);
        while (MapScreen.editOffsetA != 0) Phone.press(Phone.LEFT);
        Phone.press('4');
        Phone.press('9');
        Phone.press('7');
        Phone.press('5');
        assertEquals(49, MapScreen.timeHours);
        assertEquals(59, MapScreen.timeMinutes);
        assertEquals(2, MapScreen.editOffsetA);
        Phone.press(Phone.UP);
        assertEquals(16, MapScreen.timeSeconds);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        assertEquals(99, MapScreen.timeHundredths);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(48, MapScreen.timeHours);
        Phone.press(Phone.FIRE);
        assertEquals(0, MapScreen.editField);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, MapScreen.editField);
        while (MapScreen.editOffsetB != 0) Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(18, MapScreen.endHours);
        Phone.press(Phone.UP);
        assertEquals(12, MapScreen.endHours);
        assertEquals("48°59'16.99\" s. š.", Phone.line(30));
        assertEquals("12°25'17.00\" v. d.", Phone.line(31));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, MapScreen.screenState);
        Phone.awaitTiles();
        assertFalse(Phone.requests(Phone.tile(0, 0, 5) + "gpsx=48591699&gpsy=12251700&").isEmpty());
    }

    @Test
    public void backUndoesTheEdits() throws Exception
    {
        Phone.search("Brno");
        openFromTheMainMenu();
        Phone.press(Phone.FIRE);
        while (MapScreen.editOffsetA != 0) Phone.press(Phone.LEFT);
        Phone.press('5');
        Phone.press('0');
        Phone.press(Phone.FIRE);
        assertEquals("50°11'42.00\" s. š.", Phone.line(30));
        Phone.command(BrowserMIDlet.cmd_back);
        assertEquals(1, MapScreen.screenState);
        assertEquals("49°11'42.00\" s. š.", Phone.line(30));
        assertEquals("49114200", MapScreen.startTimeText);
    }
}
