import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1 on a Nokia phone: run with the FullCanvas stand-in on the phone's classpath. */
public class NokiaStartTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
    }

    @Test
    public void usesTheFullCanvasAndItsSoftKeys() throws Exception
    {
        assertTrue(MapScreen.hasFullCanvas);
        assertEquals("FullScreenCanvas", MapScreen.getCanvas().getClass().getName());
        assertTrue(Phone.shown().containsAll(Arrays.asList("Praha", "OK", "Změnit")));
        Phone.press(-6);
        Phone.await("the map", () -> MapScreen.screenState == 2);
        assertEquals(Arrays.asList("typ=10&ql=Praha"), Phone.requests("typ=10"));
        assertTrue(Phone.shown().containsAll(Arrays.asList("Menu", "Zpět")));
        Phone.press(-7);
        assertEquals(1, MapScreen.screenState);
    }
}
