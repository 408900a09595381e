/*
 * Runs the start on the full-screen canvas and drives it by raw soft-key codes instead of
 * commands.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 1 on a Nokia phone: run with the FullCanvas stand-in on the phone's classpath. */
public class NokiaStartTest
extends Phone
{
    @Test
    public void usesTheFullCanvasAndItsSoftKeys() throws Exception
    {
        assertTrue(MapScreen.hasFullCanvas);
        assertEquals("FullScreenCanvas", MapScreen.getCanvas().getClass().getName());
        assertTrue(shown().containsAll(Arrays.asList("Praha", "OK", "Změnit")));
        // Key -6 starts the search as OK does; -7 later leaves the map for the main menu.
        press(-6);
        await("the map", () -> MapScreen.screenState == 2);
        assertEquals(Arrays.asList("typ=10&ql=Praha"), requests("typ=10"));
        assertTrue(shown().containsAll(Arrays.asList("Menu", "Zpět")));
        press(-7);
        assertEquals(1, MapScreen.screenState);
    }
}
