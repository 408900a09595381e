/*
 * Stand-in for com.nokia.mid.ui.FullCanvas, the Nokia phone's full-screen Canvas, which no
 * registry serves. A plain MIDP 2.0 Canvas that takes the whole screen; only what
 * FullScreenCanvas uses. It belongs to the phone, not to the MIDlet suite JAR.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas
extends
Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
