/*
 * Tests the search form that cmd_back opens from the splash. Back on the form must throw away the
 * edited text and return to the splash. OK on the form must search the new text and move the map
 * to the single place found.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2: Change opens the search form; its Back restores the text, its OK searches. */
public class SearchTest
extends Phone
{
    @Test
    public void changeEditsTheTextThenSearches() throws Exception
    {
        command(BrowserMIDlet.cmd_back);
        await("the form", () -> BrowserMIDlet.display.getCurrent() == BrowserMIDlet.frmEnter);
        BrowserMIDlet.tfText.setString("Brno");
        // The form's command goes straight to the MIDlet's commandAction with frmEnter as the
        // source, as the phone would deliver it.
        BrowserMIDlet.mapa2.midlet.commandAction(BrowserMIDlet.cmd_back, BrowserMIDlet.frmEnter);
        assertEquals("Praha", BrowserMIDlet.tfText.getString());
        await("the splash", () -> BrowserMIDlet.display.getCurrent() == MapScreen.getCanvas());
        // State 0 is the splash, as at start.
        assertEquals(0, MapScreen.screenState);

        command(BrowserMIDlet.cmd_back);
        BrowserMIDlet.tfText.setString("Kutná Hora");
        BrowserMIDlet.mapa2.midlet.commandAction(BrowserMIDlet.cmd_ok, BrowserMIDlet.frmEnter);
        await("the map", () -> MapScreen.screenState == 2);
        // The space is sent as %20, while á is sent unescaped.
        assertEquals("typ=10&ql=Kutn\u00e1%20Hora", requests("typ=10").get(0));
        // A single match comes back as the place itself, so its DDMMSSHH position lands in
        // northText and eastText.
        assertEquals("49565400", MapScreen.northText);
        assertEquals("15160600", MapScreen.eastText);
        assertEquals("Kutná Hora", new String(BrowserMIDlet.strSearch));
        // 49565400 read as DDMMSSHH gives 49°56'54.00, which is how entry 30 must begin.
        assertTrue(line(30).startsWith("49°56'54.00"));
    }
}
