/*
 * Calls the MIDlet's static helpers directly, some by reflection, and checks their results:
 * decoding, URL escaping, square root, wrapping, one pan step, clamping, record parsing and the
 * tile queue. The tests share the started MIDlet's static state, so they reset the tiles and set
 * the position before checking it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** The rules the jobs rest on, called on the started MIDlet while it shows the splash. */
public class RulesTest
extends Phone
{
    @Test
    public void convertCzCharsDecodesUtf8() throws Exception
    {
        assertEquals("Az", BrowserMIDlet.convertCzChars("Az"));
        assertEquals("áň", BrowserMIDlet.convertCzChars("\u00c3\u00a1\u00c5\u0088"));
        assertEquals("\u20ac!", BrowserMIDlet.convertCzChars("\u00e2\u0082\u00ac!"));
        assertEquals("ab", BrowserMIDlet.convertCzChars("a\u0080b"));
    }

    @Test
    public void convertWebCharsEscapesSpacesAndQueryDelimiters() throws Exception
    {
        assertEquals("Kutná%20Hora%202", BrowserMIDlet.convertWebChars("Kutná Hora 2"));
        // Percent, ampersand, hash and plus become %xx with lower-case hex, while non-ASCII
        // letters pass unchanged.
        assertEquals("a%25b%26c%23d%2be", BrowserMIDlet.convertWebChars("a%b&c#d+e"));
    }

    @Test
    public void sqrtRoundsDown() throws Exception
    {
        assertEquals(0, BrowserMIDlet.sqrt(0));
        assertEquals(1, BrowserMIDlet.sqrt(-5));
        assertEquals(1, BrowserMIDlet.sqrt(3));
        assertEquals(3, BrowserMIDlet.sqrt(10));
        assertEquals(9, BrowserMIDlet.sqrt(99));
        assertEquals(10, BrowserMIDlet.sqrt(100));
        assertEquals(256, BrowserMIDlet.sqrt(65536));
        // 46340 squared is 2147395600, which fits, while 46341 squared, 2147488281, exceeds
        // Integer.MAX_VALUE.
        assertEquals(46340, BrowserMIDlet.sqrt(Integer.MAX_VALUE));
    }

    /**
     * Calls the private wrapText by reflection. The result holds the row count at index 0 and,
     * from index 6, one int per row, with the start in the high half and the length in the low
     * half.
     */
    static int[] wrap(String text, int width) throws Exception
    {
        Method wrap = MapScreen.class.getDeclaredMethod("wrapText", char[].class, int.class, int.class);
        wrap.setAccessible(true);
        return (int[])wrap.invoke(null, text.toCharArray(), width, 1000);
    }

    @Test
    public void wrapTextBreaksAtBarsSpacesAndCutsLongWords() throws Exception
    {
        assertArrayEquals(new int[] {2, 2, 1000}, java.util.Arrays.copyOf(wrap("ab|cd ef", 1000), 3));
        assertEquals(2, wrap("ab|cd ef", 1000)[6]);
        // The bar forces a break after "ab", and the second row starts at index 3 with the five
        // chars "cd ef", since the space fits the width.
        assertEquals((3 << 16) + 5, wrap("ab|cd ef", 1000)[7]);

        int width = MapScreen.font.stringWidth("aaa bbb");
        int[] rows = wrap("aaa bbb ccc", width);
        assertEquals(2, rows[0]);
        assertEquals(7, rows[6]);
        // At the width of "aaa bbb" the break falls at the second space, which is skipped, so row
        // 2 starts at index 8 with length 3.
        assertEquals((8 << 16) + 3, rows[7]);

        rows = wrap("abcdefghijklmnopqrstuvwxyz", MapScreen.font.stringWidth("abcdefghij"));
        int length = rows[6] & 0x7fff;
        // A word wider than the row is cut, flagged by bit 32768, with its length in the low 15
        // bits; the next row starts where the cut ended.
        assertTrue((rows[6] & 32768) != 0);
        assertTrue(length > 0 && length < 10);
        assertEquals(length, rows[7] >>> 16);
    }

    static void pan(int key, int latitude[], int longitude[]) throws Exception
    {
        MapScreen.resetTiles();
        MapScreen.setPosition(latitude[0], latitude[1], latitude[2], latitude[3], longitude[0], longitude[1], longitude[2], longitude[3]);
        MapScreen.lastKey = key;
        MapScreen.updateMovement();
        MapScreen.lastKey = 0;
    }

    @Test
    public void panningCarriesThePosition() throws Exception
    {
        pan(1, new int[] {49, 59, 59, 99}, new int[] {18, 59, 59, 99});
        // Keys 1 and 6 move the latitude by 3.25 seconds with carries: 49°59'59.99 becomes
        // 50°00'03.24 and 48°00'00.00 becomes 47°59'56.75.
        assertEquals("50°00'03.24", line(30).substring(0, 11));
        pan(6, new int[] {48, 0, 0, 0}, new int[] {12, 0, 0, 0});
        assertEquals("47°59'56.75", line(30).substring(0, 11));
        pan(5, new int[] {49, 59, 59, 99}, new int[] {18, 59, 59, 99});
        // Keys 5 and 2 move the longitude by 5.00 seconds, so 12°00'00.00 becomes 11°59'55.00; one
        // step does not hold the text to the clamp range.
        assertEquals("19°00'04.99", line(31).substring(0, 11));
        pan(2, new int[] {48, 0, 0, 0}, new int[] {12, 0, 0, 0});
        assertEquals("11°59'55.00", line(31).substring(0, 11));
    }

    @Test
    public void clampPositionBoundsDegreesMinutesAndSeconds() throws Exception
    {
        MapScreen.setPosition(60, 75, 99, 150, 20, 61, 60, 7);
        MapScreen.clampPosition();
        // Degrees are held to 48–51 north and 12–18 east, minutes and seconds to 59, while
        // hundredths pass unchanged.
        assertArrayEquals(new int[] {51, 59, 59, 150, 18, 59, 59, 7}, new int[] {MapScreen.northDegrees, MapScreen.northMinutes, MapScreen.northSeconds, MapScreen.northHundredths, MapScreen.eastDegrees, MapScreen.eastMinutes, MapScreen.eastSeconds, MapScreen.eastHundredths});
        MapScreen.setPosition(40, 0, 0, 0, 5, 0, 0, 0);
        MapScreen.clampPosition();
        assertEquals(48, MapScreen.northDegrees);
        assertEquals(12, MapScreen.eastDegrees);
    }

    @Test
    public void parseEntriesKeepsWholeRecordsUpTo48() throws Exception
    {
        MapScreen.parseEntries(null);
        assertEquals(1, MapScreen.entryCount);
        assertEquals("Zpět", new String(MapScreen.titles[0]));
        // Records without a closing newline are dropped, "A" here and "B;2;e;r" below, and the
        // Back row follows the kept ones.
        MapScreen.parseEntries("+200\nA".getBytes("ISO-8859-1"));
        assertEquals(1, MapScreen.entryCount);
        MapScreen.parseEntries("+200\nPlze\u00c5\u0088;7;kraj;x\nB;2;e;r".getBytes("ISO-8859-1"));
        assertEquals(2, MapScreen.entryCount);
        assertEquals("Plzeň", new String(MapScreen.titles[0]));
        assertEquals("7", new String(MapScreen.values[0]));
        assertEquals("kraj", new String(MapScreen.descriptions[0]));
        assertEquals("Zpět", new String(MapScreen.titles[1]));
        StringBuilder many = new StringBuilder("+200\n");
        for (int i = 0; i < 60; i++) many.append("T").append(i).append(';').append(i).append(";d;r\n");
        MapScreen.parseEntries(many.toString().getBytes("ISO-8859-1"));
        // Only the first 48 records are kept, T0 to T47, with Back added as the 49th row.
        assertEquals(49, MapScreen.entryCount);
        assertEquals("T47", new String(MapScreen.titles[47]));
        assertEquals("Zpět", new String(MapScreen.titles[48]));
    }

    @Test
    public void theTileQueueKeepsOrderAndNoDuplicates() throws Exception
    {
        MapScreen.resetTiles();
        assertEquals(0, MapScreen.pollQueue());
        assertEquals(0, MapScreen.queueCount);
        assertTrue(MapScreen.containsQueued(0));
        MapScreen.resetPositions();
        MapScreen.resetPositions();
        // Calling resetPositions twice still queues nine tiles, so an index already queued is not
        // added again.
        assertEquals(9, MapScreen.queueCount);
        assertTrue(MapScreen.containsQueued(9));
        int[] order = new int[9];
        for (int i = 0; i < 9; i++) order[i] = MapScreen.pollQueue();
        assertArrayEquals(new int[] {5, 2, 4, 8, 6, 1, 7, 9, 3}, order);
        assertEquals(0, MapScreen.queueCount);
        assertFalse(MapScreen.containsQueued(5));
    }
}
