/*
 * Turns key events of a Nokia full-screen canvas into the map screen's shared key fields and hands
 * painting to it. A press stores the game action in lastKey and the raw code in secondKey, and
 * copies both into keyAction and keyChar only while touch is off. A repeat updates the first pair,
 * and a release clears it.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

//Fullscreen canvas class
public final class FullScreenCanvas
extends
FullCanvas
implements
MapCanvas
{
    /**
     * Static, so every instance reports to the one map set last.
     */
    public static MapScreen map;

    public final void setMap(MapScreen m)
    {
        map = m;
    }
    
    public final void keyPressed(int p1)
    {
        try
        {
            // A code with no game action makes getGameAction throw, so lastKey is 0 unless a
            // soft-key line below sets it.
            map.lastKey = getGameAction( p1 );
        }
        catch (Exception e)
        {
            map.lastKey = 0;
        }
        map.secondKey = p1;
        //Soft keys mapped to the standard canvas codes
        if (p1 == -5) map.lastKey = FIRE;
        if (p1 == -6) map.lastKey = -123;
        if (p1 == -7) map.lastKey = -124;
        if (!map.touchEnabled)
        {
            map.keyAction = map.lastKey;
            map.keyChar = map.secondKey;
        }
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
        if (p1 == -5) map.lastKey = FIRE;
        if (p1 == -6) map.lastKey = -123;
        if (p1 == -7) map.lastKey = -124;
        map.touchEnabled = false;
    }

    public final void keyReleased(int p1)
    {
        map.touchEnabled = false;
        map.lastKey = 0;
        map.secondKey = 0;
    }  

    public final void paint(Graphics g)
    {
        map.paint(g);
    }
}
