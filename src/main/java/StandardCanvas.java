/*
 * Turns key events of a plain MIDP canvas into the map screen's shared key fields and hands
 * painting to it. Unlike the full-screen canvas, a press always fills keyAction and keyChar,
 * whatever touchEnabled holds.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

//Standard canvas class
public final class StandardCanvas extends
Canvas
implements
MapCanvas
{
    public static MapScreen map;

    public final void setMap(MapScreen m)
    {
        map = m;
    }
    
    public final void keyPressed(int p1)
    {
        try
        {
            map.lastKey = getGameAction( p1 );
        }
        catch (Exception e)
        {
            map.lastKey = 0;
        }
        map.secondKey = p1;
        //Soft keys keep their raw codes
        if (p1 == -125) map.lastKey = FIRE;
        // Overrides any game action found for these codes, so -123 reaches the map as -123, the
        // same code BrowserMIDlet sends for its OK and menu commands.
        if (p1 == -123) map.lastKey = -123;
        if (p1 == -124) map.lastKey = -124;
        map.keyAction = map.lastKey;
        map.keyChar = map.secondKey;
    }

    public final void keyRepeated(int p1)
    {
        try
        {
            map.lastKey = getGameAction( p1 );
        }
        catch (Exception e)
        {
            map.lastKey = 0;
        }
        map.secondKey = p1;
        if (p1 == -125) map.lastKey = FIRE;
        if (p1 == -123) map.lastKey = -123;
        if (p1 == -124) map.lastKey = -124;
        // Repeats do not update keyAction or keyChar.
        map.touchEnabled = false;
    }

    public final void keyReleased(int p1)
    {
        // Only the live pair is cleared, and keyAction and keyChar keep the last press.
        map.touchEnabled = false;
        map.lastKey = 0;
        map.secondKey = 0;
    }  

    public final void paint(Graphics g)
    {
        map.paint(g);
    }
}
