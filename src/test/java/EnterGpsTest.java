/*
 * Edits the latitude and longitude on the GPS entry screen, reached from the main menu, with digit
 * and arrow keys. It checks the texts, the field values and the tile request that 'go to' makes. A
 * second test checks that Back drops the edits and restores the earlier position texts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: both positions edited by digits and arrows; 'go to' opens the map, Back undoes. */
public class EnterGpsTest
extends Phone
{
    /**
     * Back on the map opens the main menu (state 1), whose row 2 opens the entry screen (state 9).
     * The highlight is then moved to the first row, so later presses start from a known row.
     */
    static void openFromTheMainMenu() throws Exception
    {
        command(BrowserMIDlet.cmd_back);
        assertEquals(1, MapScreen.screenState);
        choose(2);
        assertEquals(9, MapScreen.screenState);
        while (MapScreen.highlightRow != 0) press(UP);
    }

    @Test
    public void editedPositionsOpenTheMapThere() throws Exception
    {
        search("Praha");
        openFromTheMainMenu();
        assertTrue(shown().containsAll(java.util.Arrays.asList("Zadat GPS", "50°05'15.00\" s. š.", "Přejít na pozici")));
        press(FIRE);
        assertEquals(1, MapScreen.editField);
        while (MapScreen.editOffsetA != 0) press(LEFT);
        press('4');
        press('9');
        press('7');
        press('5');
        assertEquals(49, MapScreen.northDegrees);
        // The digits 7 and 5 typed into the minutes read back as 59, the largest minute.
        assertEquals(59, MapScreen.northMinutes);
        assertEquals(2, MapScreen.editOffsetA);
        press(UP);
        assertEquals(16, MapScreen.northSeconds);
        press(RIGHT);
        press(DOWN);
        assertEquals(99, MapScreen.northHundredths);
        press(RIGHT);
        press(UP);
        press(UP);
        press(UP);
        assertEquals(48, MapScreen.northDegrees);
        press(FIRE);
        assertEquals(0, MapScreen.editField);
        press(DOWN);
        press(FIRE);
        assertEquals(2, MapScreen.editField);
        while (MapScreen.editOffsetB != 0) press(LEFT);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals(18, MapScreen.eastDegrees);
        press(UP);
        // The east degrees stop at 18 and 12, the bounds that the clampPosition test in RulesTest
        // shows.
        assertEquals(12, MapScreen.eastDegrees);
        assertEquals("48°59'16.99\" s. š.", line(30));
        assertEquals("12°25'17.00\" v. d.", line(31));
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(2, MapScreen.screenState);
        awaitTiles();
        // The request carries the edited position as eight digits DDMMSSHH, so 48°59'16.99 becomes
        // 48591699.
        assertFalse(requests(tile(0, 0, 5) + "gpsx=48591699&gpsy=12251700&").isEmpty());
    }

    @Test
    public void backUndoesTheEditsAndKeepsTheTiles() throws Exception
    {
        search("Brno");
        hold(RIGHT, 300);
        Thread.sleep(200);
        String latitude = line(30), longitude = line(31);
        openFromTheMainMenu();
        press(FIRE);
        while (MapScreen.editOffsetA != 0) press(LEFT);
        press('5');
        press('0');
        press(FIRE);
        assertTrue(line(30).startsWith("50°11'"));
        command(BrowserMIDlet.cmd_back);
        assertEquals(1, MapScreen.screenState);
        assertEquals(latitude, line(30));
        assertEquals(longitude, line(31));
        assertEquals("49114200", MapScreen.northText);
        assertEquals("16362400", MapScreen.eastText);
    }
}
