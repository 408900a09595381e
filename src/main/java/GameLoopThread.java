/**
 * Runs the game loop on its own thread: each pass applies pending key input to shared static state
 * in MapScreen, RequestThread and BrowserMIDlet, asks the canvas to repaint, advances frame
 * counters, and then waits so that a pass lasts at least 80 ms. Input handling is a state machine
 * keyed on MapScreen.screenState, with menuMode and selectedSubmenu layering menus over a screen.
 * Each handler marks a key as used through clearKeyState, and processInput re-arms input only when
 * lastKey and secondKey are both 0, so a handled press acts once per hold. A RequestThread.state
 * other than 0 or 1 stops all screen handling until it changes.
 */
public final class GameLoopThread extends Thread {

    /**
     * Static, so constructing a second loop replaces the value for every instance; run reaches the
     * canvas through MapScreen.getCanvas() rather than through this field.
     */
    public static MapScreen canvas;

    public GameLoopThread(MapScreen canvas) {
        this.canvas = canvas;
    }

    /**
     * Loops until the thread is interrupted. Each pass handles input first and then requests a
     * repaint, so the frame shows the state the keys just changed; the counters move after that
     * and the pass is padded to 80 ms.
     */
    public final void run() {
        try {
            for (;;) {
                // Taken before any work so that the 80 ms budget below covers input handling, the
                // repaint request and the counter updates together.
                long startTime = System.currentTimeMillis();

                processInput();
                MapScreen.getCanvas().repaint();

                // frameCounter stands still while showZoomIcon is set; the case 0 handlers in
                // processInput also reset it to 0.
                if (!MapScreen.showZoomIcon) {
                    MapScreen.frameCounter ++;
                }
                // Once past 30000 it restarts at 1000, not 0, so after a wrap it only drops below
                // 1000 through the resets to 0 in case 0 of processInput.
                if (MapScreen.frameCounter > 30000)
                    MapScreen.frameCounter = 1000;
                // animTimer counts every pass, including passes where frameCounter is frozen, and
                // has no wrap here.
                MapScreen.animTimer++;

                // Limit to 12.5 FPS (1000ms / 12.5 = 80ms per frame).
                // If the frame finished in less time, sleep to cap the rate.
                // If the frame took longer than 80ms, yield and move on —
                // no accumulation of catch-up frames, the game simply slows down.
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed < 80L) {
                    // Object.wait requires holding the monitor of the object waited on; without
                    // this block wait throws IllegalMonitorStateException.
                    synchronized (this) {
                        // elapsed is below 80 here, so the timeout runs from 1 to 80 ms while the
                        // clock moves forward; a timeout of 0 would mean waiting with no limit. A
                        // notify on this thread object would end the wait early.
                        wait(80L - elapsed);
                    }
                } else {
                    // Yielding gives other threads a chance to run before the next pass starts at
                    // once.
                    Thread.yield();
                }
            }
        }
        catch (InterruptedException ie) {
            // Only wait throws InterruptedException in this loop, so an interrupt ends the thread
            // at the next pass that waits; passes that take 80 ms or more only yield and do not
            // react to it.
            return;
        }
    } // end thread


    //==========================================
    // handles the pending key input for the current screen.

    private static void processInput() {
        // once no key is held any more, accept new input again
        if ((MapScreen.secondKey == 0) && (MapScreen.lastKey == 0)) {
            // Runs before every handler. A handler that takes a key sets touchEnabled through
            // clearKeyState, and it stays set across passes until lastKey and secondKey are both
            // 0, so holding a key acts once per press rather than once per frame.
            MapScreen.touchEnabled = false;
        }

        // an open menu takes all input
        if (MapScreen.menuMode > 0) {
            // While a menu is open only the dismiss keys 8, -123 and -124 are acted on, and only
            // when no press is already held as handled.
            if (!MapScreen.touchEnabled) {
                // dismiss the menu
                if ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == -124)) {
                    // With menuMode back at 0, screen handling resumes on a later pass; this pass
                    // ends here.
                    MapScreen.menuMode = 0;
                    clearKeyState();
                    return;
                }
            }
            // Every other key is dropped while menuMode is above 0, so no screen handler runs
            // under an open menu.
            return;
        }
        // ignore screen input while a request is busy
        if ((RequestThread.state != 0) && (RequestThread.state != 1)) {
            // Only request states 0 and 1 let screen input through. Picking a search result sets
            // state 3, and input then stays ignored while that state holds.
            return;
        }
        // A screenState with no case here, such as 6, takes no key input in this method.
        switch (MapScreen.screenState) {
            case 0:
                // There is no return after this branch. The -124 check cannot also fire in the
                // same pass because clearKeyState has zeroed keyAction.
                if ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123)) {
                    MapScreen.frameCounter = 0;
                    // The waiting screen in case 8 goes back to returnScreen, which this case does
                    // not set, so back from there leads to whatever screen last stored
                    // returnScreen.
                    MapScreen.screenState = 8;
                    MapScreen.midlet.startSearch();
                    clearKeyState();
                }
                if (MapScreen.keyAction == -124) {
                    MapScreen.frameCounter = 0;
                    // -124 calls search directly and leaves screenState unchanged, unlike 8 and
                    // -123, which move to the waiting screen first.
                    MapScreen.midlet.search();
                    clearKeyState();
                    return;
                }
                break;

            case 1: // main menu
                // returnScreen holds the screen that the result list, waiting screen and GPS
                // entry go back to; here it is 1.
                MapScreen.returnScreen = MapScreen.screenState;

                // lastKey 1 moves the highlight up one of the seven rows 0 to 6; scrollTop is the
                // first visible row and follows the highlight when it leaves the top of the
                // window.
                if (!MapScreen.touchEnabled && (MapScreen.lastKey == 1)) {
                    MapScreen.cursorRow--;
                    if (MapScreen.cursorRow < MapScreen.scrollTop) {
                        MapScreen.scrollTop--;
                    }
                    // Moving up from row 0 wraps to row 6 and scrolls so the last page shows: with
                    // visibleRows 4, scrollTop becomes 7 - 4 = 3 and rows 3 to 6 are visible.
                    if (MapScreen.cursorRow == -1) {
                        MapScreen.cursorRow = 6;
                        MapScreen.scrollTop = 7 - MapScreen.visibleRows;
                    }
                    clearKeyState();
                }
                // lastKey 6 moves down; once the highlight reaches scrollTop + visibleRows it is
                // past the window, so the window scrolls one row.
                if (!MapScreen.touchEnabled && (MapScreen.lastKey == 6)) {
                    MapScreen.cursorRow++;
                    if (MapScreen.cursorRow >= MapScreen.scrollTop + MapScreen.visibleRows) {
                        MapScreen.scrollTop++;
                    }
                    // Moving down from row 6 reaches 7 and wraps to row 0 with the window back at
                    // the top.
                    if (MapScreen.cursorRow == 7) {
                        MapScreen.cursorRow = 0;
                        MapScreen.scrollTop = 0;
                    }
                    clearKeyState();
                }

                // Keys 8, -123 and 5 select the highlighted row. Each row test also needs
                // !touchEnabled, so after one row acts and calls clearKeyState the remaining row
                // tests in this pass fail.
                if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == 5)) && (MapScreen.cursorRow == 0)) {
                    // On small canvases the soft command shows cmd_menu while the map is up and
                    // cmd_ok while a menu is up. Every path into the map view swaps back
                    // to cmd_menu.
                    if (!MapScreen.hasFullCanvas) {
                        MapScreen.getCanvas().removeCommand(BrowserMIDlet.cmd_ok);
                        MapScreen.getCanvas().addCommand(BrowserMIDlet.cmd_menu);
                    }
                    // Screen 2 is the map view handled in case 2.
                    MapScreen.screenState = 2;
                    // State 1 lets input through while the map view is active.
                    RequestThread.state = 1;
                    clearKeyState();
                }
                // Row 1 starts a search and leaves screenState as it is.
                if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == 5)) && (MapScreen.cursorRow == 1)) {
                    MapScreen.midlet.search();
                    clearKeyState();
                }
                if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == 5)) && (MapScreen.cursorRow == 2)) {
                    // Row 2 opens the GPS entry screen; savePosition pairs with the
                    // restorePosition calls on that screen's back paths.
                    MapScreen.returnScreen = 1;
                    MapScreen.screenState = 9;
                    MapScreen.savePosition();
                    clearKeyState();
                }
                if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == 5)) && (MapScreen.cursorRow == 3)) {
                    // Rows 3, 4 and 5 open the screens handled in cases 3, 4 and 5; each of those
                    // returns to screen 1.
                    MapScreen.screenState = 3;
                    clearKeyState();
                }
                if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == 5)) && (MapScreen.cursorRow == 4)) {
                    MapScreen.screenState = 4;
                    clearKeyState();
                }
                if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == 5)) && (MapScreen.cursorRow == 5)) {
                    MapScreen.screenState = 5;
                    clearKeyState();
                }
                if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == 5)) && (MapScreen.cursorRow == 6)) {
                    // Row 6 hands the exit to the MIDlet.
                    MapScreen.midlet.exitRequested();
                    clearKeyState();
                }
                // -124 jumps straight to the map view, but only once MapScreen.ready is set;
                // before that the key does nothing here.
                if (MapScreen.ready) {
                    if (!MapScreen.touchEnabled && (MapScreen.keyAction == -124)) {
                        if (!MapScreen.hasFullCanvas) {
                            MapScreen.getCanvas().removeCommand(BrowserMIDlet.cmd_ok);
                            MapScreen.getCanvas().addCommand(BrowserMIDlet.cmd_menu);
                        }
                        MapScreen.screenState = 2;
                        RequestThread.state = 1;
                        clearKeyState();
                        return;
                    }
                }
                break;

            case 2: // map view
                // remember where sub screens return to
                MapScreen.returnScreen = MapScreen.screenState;

                // selectedSubmenu picks what case 2 shows: 1 is the view menu, 3 the zoom submenu,
                // and any other value the bare map, which moves and takes the zoom and cursor
                // keys.
                if (MapScreen.selectedSubmenu == 1) { // view menu

                    // Same up-and-wrap scheme as the main menu over rows 0 to 6, but the window
                    // size used here is itemCount1 rather than visibleRows.
                    if (!MapScreen.touchEnabled && (MapScreen.lastKey == 1)) {
                        MapScreen.cursorRow1--;
                        if (MapScreen.cursorRow1 < MapScreen.scrollTop1) {
                            MapScreen.scrollTop1--;
                        }
                        if (MapScreen.cursorRow1 == -1) {
                            MapScreen.cursorRow1 = 6;
                            // Wrapping up from row 0 lands on row 6 with scrollTop1 = 7 -
                            // itemCount1; with itemCount1 at 5 that is 2, showing rows 2 to 6.
                            MapScreen.scrollTop1 = 7 - MapScreen.itemCount1;
                        }
                        clearKeyState();
                    }
                    if (!MapScreen.touchEnabled && (MapScreen.lastKey == 6)) {
                        MapScreen.cursorRow1++;
                        // The window scrolls once the highlight reaches scrollTop1 + itemCount1.
                        if (MapScreen.cursorRow1 >= MapScreen.scrollTop1 + MapScreen.itemCount1) {
                            MapScreen.scrollTop1++;
                        }
                        if (MapScreen.cursorRow1 == 7) {
                            MapScreen.cursorRow1 = 0;
                            MapScreen.scrollTop1 = 0;
                        }
                        clearKeyState();
                    }

                    // Row 6 closes the menu and returns the soft command to cmd_menu; only 8 and
                    // -123 select in this menu, not 5 as in the main menu.
                    if (!MapScreen.touchEnabled && (MapScreen.cursorRow1 == 6)) { // cancel
                        if ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123)) {
                            MapScreen.selectedSubmenu = 0;
                            if (!MapScreen.hasFullCanvas) {
                                MapScreen.getCanvas().removeCommand(BrowserMIDlet.cmd_ok);
                                MapScreen.getCanvas().addCommand(BrowserMIDlet.cmd_menu);
                            }
                            clearKeyState();
                        }
                    }
                    // Row 1 starts a search and closes the view menu.
                    if (!MapScreen.touchEnabled && (MapScreen.cursorRow1 == 1)) {
                        if ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123)) {
                            MapScreen.midlet.search();
                            if (!MapScreen.hasFullCanvas) {
                                MapScreen.getCanvas().removeCommand(BrowserMIDlet.cmd_ok);
                                MapScreen.getCanvas().addCommand(BrowserMIDlet.cmd_menu);
                            }
                            MapScreen.selectedSubmenu = 0;
                            clearKeyState();
                        }
                    }

                    if (!MapScreen.touchEnabled && (MapScreen.cursorRow1 == 2)) { // GPS entry
                        if ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123)) {
                            // returnScreen 2 makes the GPS entry screen return to the map;
                            // savePosition pairs with that screen's restorePosition.
                            MapScreen.returnScreen = 2;
                            MapScreen.screenState = 9;
                            MapScreen.savePosition();
                            MapScreen.selectedSubmenu = 0;
                            clearKeyState();
                        }
                    }

                    if (!MapScreen.touchEnabled && (MapScreen.cursorRow1 == 3)) { // cursor
                        if ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123)) {
                            if (!MapScreen.hasFullCanvas) {
                                MapScreen.getCanvas().removeCommand(BrowserMIDlet.cmd_ok);
                                MapScreen.getCanvas().addCommand(BrowserMIDlet.cmd_menu);
                            }
                            MapScreen.selectedSubmenu = 0;
                            // Entering cursor mode places the cursor at the current view position;
                            // leaving it makes the cursor position the target view position. Key 8
                            // on the bare map does the same toggle.
                            if (!MapScreen.cursorMode) {
                                MapScreen.cursorMode = true;
                                MapScreen.cursorX = MapScreen.viewX;
                                MapScreen.cursorY = MapScreen.viewY;
                            }
                            else {
                                MapScreen.cursorMode = false;
                                MapScreen.targetViewX = MapScreen.cursorX;
                                MapScreen.targetViewY = MapScreen.cursorY;
                            }
                            clearKeyState();
                        }
                    }

                    if (!MapScreen.touchEnabled && (MapScreen.cursorRow1 == 4)) { // toggle setting
                        if ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123)) {
                            if (!MapScreen.hasFullCanvas) {
                                MapScreen.getCanvas().removeCommand(BrowserMIDlet.cmd_ok);
                                MapScreen.getCanvas().addCommand(BrowserMIDlet.cmd_menu);
                            }
                            MapScreen.selectedSubmenu = 0;
                            // Flips saveArray[1] between 0 and 1. This is the same slot as row 0
                            // of the settings menu.
                            BrowserMIDlet.saveArray[1] += 1;
                            // The byte sum is reduced modulo 2, so 0 becomes 1, and 1 becomes 2
                            // and then 0. Unlike the settings screen, this path does not call
                            // saveRMS.
                            BrowserMIDlet.saveArray[1] = (byte)(BrowserMIDlet.saveArray[1] % 2);
                            clearKeyState();
                        }
                    }
                    if (!MapScreen.touchEnabled && (MapScreen.cursorRow1 == 0)) { // zoom level
                        if ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123)) {
                            MapScreen.selectedSubmenu = 3;
                            // Zoom rows map to levels by an offset of 2: row 0 is level 2, so at
                            // zoomLevel 5 the highlight opens on row 3. scrollTop8 is left as it
                            // was.
                            MapScreen.cursorRow8 = MapScreen.zoomLevel - 2;
                            // If the current level has no row before the last row, which is
                            // cancel, the highlight starts at row 0 instead.
                            if (MapScreen.cursorRow8 > MapScreen.itemCount8 - 1) {
                                MapScreen.cursorRow8 = 0;
                            }
                            clearKeyState();
                        }
                    }

                    // Row 5 leaves the map for the main menu, calling clearLabels as the -124 path
                    // from the bare map does.
                    if (!MapScreen.touchEnabled && (MapScreen.cursorRow1 == 5)) { // main menu
                        if ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123)) {
                            MapScreen.selectedSubmenu = 0;
                            MapScreen.screenState = 1;
                            MapScreen.clearLabels();
                            clearKeyState();
                        }
                    }
                    // Keys 2 and -124 close the view menu from any row; the row tests above only
                    // take 8 and -123, so the key reaches this check unhandled.
                    if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 2) || (MapScreen.keyAction == -124))) {
                        if (!MapScreen.hasFullCanvas) {
                            MapScreen.getCanvas().removeCommand(BrowserMIDlet.cmd_ok);
                            MapScreen.getCanvas().addCommand(BrowserMIDlet.cmd_menu);
                        }
                        MapScreen.selectedSubmenu = 0;
                        clearKeyState();
                        return;
                    }
                }

                else
                if (MapScreen.selectedSubmenu == 3) { // zoom submenu
                    // The zoom list has itemCount8 rows and a window of visibleRows8 rows; up from
                    // row 0 wraps to the last row, the cancel entry.
                    if (!MapScreen.touchEnabled && (MapScreen.lastKey == 1)) {
                        MapScreen.cursorRow8--;
                        if (MapScreen.cursorRow8 < MapScreen.scrollTop8) {
                            MapScreen.scrollTop8--;
                        }
                        if (MapScreen.cursorRow8 == -1) {
                            MapScreen.cursorRow8 = MapScreen.itemCount8 - 1;
                            // The window is placed so its last row is the list's last row:
                            // itemCount8 8 and visibleRows8 5 give scrollTop8 3.
                            MapScreen.scrollTop8 = MapScreen.itemCount8 - MapScreen.visibleRows8;
                        }
                        clearKeyState();
                    }

                    if (!MapScreen.touchEnabled && (MapScreen.lastKey == 6)) {
                        MapScreen.cursorRow8++;
                        if (MapScreen.cursorRow8 >= MapScreen.scrollTop8 + MapScreen.visibleRows8) {
                            MapScreen.scrollTop8++;
                        }
                        // Down from the cancel row wraps to row 0 and the top of the window.
                        if (MapScreen.cursorRow8 == MapScreen.itemCount8) {
                            MapScreen.cursorRow8 = 0;
                            MapScreen.scrollTop8 = 0;
                        }
                        clearKeyState();
                    }

                    // Every row before the last one is a zoom level, cursorRow8 + 2, so the levels
                    // offered run from 2 to itemCount8.
                    if (!MapScreen.touchEnabled &&
                        (MapScreen.cursorRow8 < MapScreen.itemCount8 - 1)) {
                        if ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123)) {
                            if (!MapScreen.hasFullCanvas) {
                                MapScreen.getCanvas().removeCommand(BrowserMIDlet.cmd_ok);
                                MapScreen.getCanvas().addCommand(BrowserMIDlet.cmd_menu);
                            }
                            MapScreen.selectedSubmenu = 0;

                            // shift the tiles so the centre tile stays in place at the new scale
                            int myColOffset = 0;
                            int myRowOffset = 0;
                            // Both branches divide by the scale factor of the chosen level, since
                            // zoomLevel + (cursorRow8 + 2 - zoomLevel) and zoomLevel - (zoomLevel
                            // - (cursorRow8 + 2)) each reduce to cursorRow8 + 2. Picking the
                            // current level skips both and leaves the offsets at 0.
                            if (MapScreen.cursorRow8 + 2 > MapScreen.zoomLevel) {
                                // The offset moves the tile in slot tileOrder[4] from column c to
                                // c * old / new, with old and new the scale factors of the current
                                // and chosen level. Example: c 10, old 4, new 2 gives -10 + 40 / 2
                                // = 10, so that tile ends on column 20. Multiplying first keeps
                                // precision; the division truncates, so c 7, old 3, new 2 gives 21
                                // / 2 = 10.
                                myColOffset =
                                    -MapScreen.tileColumns[MapScreen.tileOrder[4]] +
                                    ((MapScreen.tileColumns[MapScreen.tileOrder[4]] *
                                      MapScreen.scaleFactors[MapScreen.zoomLevel]) /
                                     MapScreen.scaleFactors[MapScreen.zoomLevel +
                                     (MapScreen.cursorRow8 + 2 - MapScreen.zoomLevel)]);
                                myRowOffset =
                                    -MapScreen.tileRows[MapScreen.tileOrder[4]] +
                                    ((MapScreen.tileRows[MapScreen.tileOrder[4]] *
                                      MapScreen.scaleFactors[MapScreen.zoomLevel]) /
                                     MapScreen.scaleFactors[MapScreen.zoomLevel +
                                     (MapScreen.cursorRow8 + 2 - MapScreen.zoomLevel)]);
                            } else if (MapScreen.cursorRow8 + 2 < MapScreen.zoomLevel) {
                                // Same arithmetic as the branch above, for a chosen level below
                                // the current one.
                                myColOffset =
                                    -MapScreen.tileColumns[MapScreen.tileOrder[4]] +
                                    ((MapScreen.tileColumns[MapScreen.tileOrder[4]] *
                                      MapScreen.scaleFactors[MapScreen.zoomLevel]) /
                                     MapScreen.scaleFactors[MapScreen.zoomLevel -
                                     (MapScreen.zoomLevel - (MapScreen.cursorRow8 + 2))]);
                                myRowOffset =
                                    -MapScreen.tileRows[MapScreen.tileOrder[4]] +
                                    ((MapScreen.tileRows[MapScreen.tileOrder[4]] *
                                      MapScreen.scaleFactors[MapScreen.zoomLevel]) /
                                     MapScreen.scaleFactors[MapScreen.zoomLevel -
                                     (MapScreen.zoomLevel - (MapScreen.cursorRow8 + 2))]);
                            }

                            // All nine tiles move by the one offset, so they keep their spacing
                            // relative to the tile in slot tileOrder[4].
                            for (int i = 0; i < 9; i++) {
                                MapScreen.tileColumns[i] =
                                    MapScreen.tileColumns[i] + myColOffset;
                                MapScreen.tileRows[i] = MapScreen.tileRows[i] + myRowOffset;
                            }

                            // zoomLevel changes only after the offsets are computed, since they
                            // read scaleFactors at the old level.
                            MapScreen.zoomLevel = MapScreen.cursorRow8 + 2;

                            // Labels and positions are reset after the tiles have moved to the new
                            // level.
                            MapScreen.clearLabels();
                            MapScreen.resetPositions();
                            clearKeyState();
                        }
                    }
                    // The last row closes the submenu entirely, back to the bare map rather than
                    // to the view menu.
                    if (!MapScreen.touchEnabled &&
                        (MapScreen.cursorRow8 == MapScreen.itemCount8 - 1)) { // cancel
                        if ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123)) {
                            if (!MapScreen.hasFullCanvas) {
                                MapScreen.getCanvas().removeCommand(BrowserMIDlet.cmd_ok);
                                MapScreen.getCanvas().addCommand(BrowserMIDlet.cmd_menu);
                            }
                            MapScreen.selectedSubmenu = 0;
                            clearKeyState();
                        }
                    }

                    // "back" from the zoom submenu to the view menu
                    if (!MapScreen.touchEnabled &&
                        ((MapScreen.keyAction == 2) || (MapScreen.keyAction == -124))) {
                        // Back reaches the view menu with the soft command left as it was,
                        // matching the view menu, which opens with cmd_ok on small canvases.
                        MapScreen.selectedSubmenu = 1;
                        clearKeyState();
                        return;
                    }
                } else { // no menu screen is visible
                    // updateMovement runs on every pass with no menu open, before and regardless
                    // of the key checks below.
                    MapScreen.updateMovement();

                    // '*' zooms one level up
                    if (!MapScreen.touchEnabled &&
                        (MapScreen.zoomLevel < MapScreen.itemCount8) &&
                        (MapScreen.keyChar == 42)) {

                        // keyChar 42 is the '*' character. The test zoomLevel < itemCount8 caps
                        // the level at itemCount8, the highest level the zoom submenu offers;
                        // scaleFactors is read at zoomLevel + 1, so it must reach that index.
                        if (!MapScreen.hasFullCanvas) {
                            MapScreen.getCanvas().removeCommand(BrowserMIDlet.cmd_ok);
                            MapScreen.getCanvas().addCommand(BrowserMIDlet.cmd_menu);
                        }
                        MapScreen.selectedSubmenu = 0;
                        // Same centring shift as the zoom submenu for a step of one level: the
                        // tile in slot tileOrder[4] moves from column c to c *
                        // scaleFactors[zoomLevel] / scaleFactors[zoomLevel + 1].
                        int myColOffset =
                            -MapScreen.tileColumns[MapScreen.tileOrder[4]] +
                            ((MapScreen.tileColumns[MapScreen.tileOrder[4]] *
                              MapScreen.scaleFactors[MapScreen.zoomLevel]) /
                             MapScreen.scaleFactors[MapScreen.zoomLevel + 1]);
                        int myRowOffset =
                            -MapScreen.tileRows[MapScreen.tileOrder[4]] +
                            ((MapScreen.tileRows[MapScreen.tileOrder[4]] *
                              MapScreen.scaleFactors[MapScreen.zoomLevel]) /
                             MapScreen.scaleFactors[MapScreen.zoomLevel + 1]);

                        // The offsets are applied to all nine tiles before zoomLevel changes.
                        for (int i = 0; i < 9; i++) {
                            MapScreen.tileColumns[i] =
                                MapScreen.tileColumns[i] + myColOffset;
                            MapScreen.tileRows[i] = MapScreen.tileRows[i] + myRowOffset;
                        }

                        MapScreen.zoomLevel++;

                        MapScreen.clearLabels();
                        MapScreen.resetPositions();
                        clearKeyState();
                    }
                    // '#' zooms one level down
                    if (!MapScreen.touchEnabled && (MapScreen.zoomLevel > 2) && (MapScreen.keyChar == 35)) {

                        if (!MapScreen.hasFullCanvas) {
                            MapScreen.getCanvas().removeCommand(BrowserMIDlet.cmd_ok);
                            MapScreen.getCanvas().addCommand(BrowserMIDlet.cmd_menu);
                        }
                        MapScreen.selectedSubmenu = 0;
                        // keyChar 35 is '#'. zoomLevel > 2 keeps the level at 2 or above, the
                        // lowest level in the zoom submenu, and the shift divides by the factor
                        // one level down.
                        int myColOffset =
                            -MapScreen.tileColumns[MapScreen.tileOrder[4]] +
                            ((MapScreen.tileColumns[MapScreen.tileOrder[4]] *
                              MapScreen.scaleFactors[MapScreen.zoomLevel]) /
                             MapScreen.scaleFactors[MapScreen.zoomLevel - 1]);
                        int myRowOffset =
                            -MapScreen.tileRows[MapScreen.tileOrder[4]] +
                            ((MapScreen.tileRows[MapScreen.tileOrder[4]] *
                              MapScreen.scaleFactors[MapScreen.zoomLevel]) /
                             MapScreen.scaleFactors[MapScreen.zoomLevel - 1]);

                        for (int i = 0; i < 9; i++) {
                            MapScreen.tileColumns[i] =
                                MapScreen.tileColumns[i] + myColOffset;
                            MapScreen.tileRows[i] = MapScreen.tileRows[i] + myRowOffset;
                        }

                        // Same order as the '*' path: shift the tiles, change the level, then
                        // reset labels and positions.
                        MapScreen.zoomLevel--;

                        MapScreen.clearLabels();
                        MapScreen.resetPositions();
                        clearKeyState();
                    }

                    // Key 8 toggles cursor mode as the view menu's row 3 does, but leaves the soft
                    // command alone.
                    if (!MapScreen.touchEnabled && (MapScreen.keyAction == 8)) {
                        if (!MapScreen.cursorMode) {
                            MapScreen.cursorMode = true;
                            MapScreen.cursorX = MapScreen.viewX;
                            MapScreen.cursorY = MapScreen.viewY;
                        }
                        else {
                            MapScreen.cursorMode = false;
                            MapScreen.targetViewX = MapScreen.cursorX;
                            MapScreen.targetViewY = MapScreen.cursorY;
                        }
                        clearKeyState();
                    }

                    // -123 opens the view menu on its first row with the window at the top.
                    if (!MapScreen.touchEnabled && (MapScreen.keyAction == -123)) {
                        // open the menu
                        if (!MapScreen.hasFullCanvas) {
                            MapScreen.getCanvas().removeCommand(BrowserMIDlet.cmd_menu);
                            MapScreen.getCanvas().addCommand(BrowserMIDlet.cmd_ok);
                        }
                        MapScreen.cursorRow1 = 0;
                        MapScreen.scrollTop1 = 0;
                        MapScreen.selectedSubmenu = 1;
                        clearKeyState();
                    }

                    // -124 goes to the main menu; on small canvases the soft command switches to
                    // cmd_ok, as for any menu screen.
                    if (!MapScreen.touchEnabled && (MapScreen.keyAction == -124)) {
                        // main menu mode
                        if (!MapScreen.hasFullCanvas) {
                            MapScreen.getCanvas().removeCommand(BrowserMIDlet.cmd_menu);
                            MapScreen.getCanvas().addCommand(BrowserMIDlet.cmd_ok);
                        }
                        MapScreen.selectedSubmenu = 0;
                        MapScreen.screenState = 1;
                        MapScreen.clearLabels();
                        clearKeyState();
                    }
                }
                break;

            case 3: // settings menu
                // Three rows, 0 to 2, with the same scroll-window scheme as the main menu, using
                // visibleRows3.
                if (!MapScreen.touchEnabled && (MapScreen.lastKey == 1)) {
                    MapScreen.cursorRow3--;
                    if (MapScreen.cursorRow3 < MapScreen.scrollTop3) {
                        MapScreen.scrollTop3--;
                    }
                    if (MapScreen.cursorRow3 == -1) {
                        MapScreen.cursorRow3 = 2;
                        // Up from row 0 wraps to row 2 with the window ending on the last row.
                        MapScreen.scrollTop3 = 3 - MapScreen.visibleRows3;
                    }
                    clearKeyState();
                }
                if (!MapScreen.touchEnabled && (MapScreen.lastKey == 6)) {
                    MapScreen.cursorRow3++;
                    if (MapScreen.cursorRow3 >= MapScreen.scrollTop3 + MapScreen.visibleRows3) {
                        MapScreen.scrollTop3++;
                    }
                    if (MapScreen.cursorRow3 == 3) {
                        MapScreen.cursorRow3 = 0;
                        MapScreen.scrollTop3 = 0;
                    }
                    clearKeyState();
                }

                // Row 2 is back to the main menu. The else branch below is only reached with a
                // select key when the highlight is on row 0 or 1.
                if (!MapScreen.touchEnabled && (MapScreen.cursorRow3 == 2) && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == 5))) {
                    MapScreen.screenState = 1;
                    clearKeyState();
                } else {
                    if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == 5))) {
                        // toggle the selected setting and store it
                        BrowserMIDlet.saveArray[1 + MapScreen.cursorRow3] += 1;
                        // Rows 0 and 1 flip saveArray[1] and saveArray[2] between 0 and 1; the
                        // slot is 1 + cursorRow3.
                        BrowserMIDlet.saveArray[1 + MapScreen.cursorRow3] =
                            (byte)(BrowserMIDlet.saveArray[1 + MapScreen.cursorRow3] % 2);
                        // saveRMS runs after every flip, so the change is stored at once.
                        BrowserMIDlet.saveRMS();
                        clearKeyState();
                    }
                }
                // "back" from menu...
                if (!MapScreen.touchEnabled && ((MapScreen.keyAction == -124) || (MapScreen.keyAction == 2))) {
                    // 2 and -124 return to the main menu from any row.
                    MapScreen.screenState = 1;
                    clearKeyState();
                    return;
                }
                break;
            case 4: // scrolling text screen
                if (!MapScreen.touchEnabled && (MapScreen.lastKey == 1)) {
                    // There is no highlight here: up and down move the window itself. The largest
                    // scrollTop4 is rowsA[0] - visibleRows4, so 20 and 8 give 12; up from 0 wraps
                    // to 12 and down from 12 wraps to 0.
                    MapScreen.scrollTop4--;
                    if (MapScreen.scrollTop4 == -1) {
                        MapScreen.scrollTop4 = MapScreen.rowsA[0] - MapScreen.visibleRows4;
                    }
                    clearKeyState();
                }
                if (!MapScreen.touchEnabled && (MapScreen.lastKey == 6)) {
                    MapScreen.scrollTop4++;
                    if (MapScreen.scrollTop4 > MapScreen.rowsA[0] - MapScreen.visibleRows4) {
                        MapScreen.scrollTop4 = 0;
                    }
                    clearKeyState();
                }

                // Any of 8, -123, -124 or 2 leaves the text screen for the main menu.
                if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == -124) || (MapScreen.keyAction == 2))) {
                    MapScreen.screenState = 1;
                    clearKeyState();
                    return;
                }
                break;
            case 5: // scrolling text screen
                if (!MapScreen.touchEnabled && (MapScreen.lastKey == 1)) {
                    // Same window scroll as case 4, with rowsB[0] and visibleRows5 setting the
                    // largest scrollTop5.
                    MapScreen.scrollTop5--;
                    if (MapScreen.scrollTop5 == -1) {
                        MapScreen.scrollTop5 = MapScreen.rowsB[0] - MapScreen.visibleRows5;
                    }
                    clearKeyState();
                }
                if (!MapScreen.touchEnabled && (MapScreen.lastKey == 6)) {
                    MapScreen.scrollTop5++;
                    if (MapScreen.scrollTop5 > MapScreen.rowsB[0] - MapScreen.visibleRows5) {
                        MapScreen.scrollTop5 = 0;
                    }
                    clearKeyState();
                }
                if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == -124) || (MapScreen.keyAction == 2))) {
                    MapScreen.screenState = 1;
                    clearKeyState();
                    return;
                }
                break;
            case 7: // result list
                // The list has entryCount rows, the last of them the back entry; up from row 0
                // wraps to it and shows the last page.
                if (!MapScreen.touchEnabled && (MapScreen.lastKey == 1)) {
                    MapScreen.cursorRow7--;
                    if (MapScreen.cursorRow7 < MapScreen.scrollTop7) {
                        MapScreen.scrollTop7--;
                    }
                    if (MapScreen.cursorRow7 == -1) {
                        MapScreen.cursorRow7 = MapScreen.entryCount - 1;
                        // entryCount 10 and visibleRows7 4 give cursorRow7 9 and scrollTop7 6.
                        MapScreen.scrollTop7 = MapScreen.entryCount - MapScreen.visibleRows7;
                    }
                    clearKeyState();
                }
                if (!MapScreen.touchEnabled && (MapScreen.lastKey == 6)) {
                    MapScreen.cursorRow7++;
                    if (MapScreen.cursorRow7 >= MapScreen.scrollTop7 + MapScreen.visibleRows7) {
                        MapScreen.scrollTop7++;
                    }
                    // Down from the last row wraps to row 0.
                    if (MapScreen.cursorRow7 == MapScreen.entryCount) {
                        MapScreen.cursorRow7 = 0;
                        MapScreen.scrollTop7 = 0;
                    }
                    clearKeyState();
                }

                if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == 5))) {
                    // Every row but the last starts a request (state 3) and shows the waiting
                    // screen. This check and the next exclude each other.
                    if (MapScreen.cursorRow7 < MapScreen.entryCount - 1) {
                        MapScreen.screenState = 8;
                        // Choosing a result moves to the waiting screen and sets request state 3.
                        RequestThread.state = 3;
                        clearKeyState();
                    }
                }

                if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == 5))) {
                    // The last entry goes to the screen stored in returnScreen, which cases 1 and
                    // 2 refresh on every pass they handle.
                    if (MapScreen.cursorRow7 == MapScreen.entryCount - 1) {
                        // last entry goes back
                        MapScreen.screenState = MapScreen.returnScreen;
                        clearKeyState();
                    }
                }

                // 2 and -124 leave from any row.
                if (!MapScreen.touchEnabled && ((MapScreen.keyAction == -124) || (MapScreen.keyAction == 2))) {
                    // back to the screen we came from
                    MapScreen.screenState = MapScreen.returnScreen;
                    clearKeyState();
                    return;
                }
                break;
            case 8: // waiting screen
                // Only the back keys are handled; the waiting screen takes no other input here.
                if (!MapScreen.touchEnabled && ((MapScreen.keyAction == -124) || (MapScreen.keyAction == 2))) {
                    // back to the screen we came from
                    MapScreen.screenState = MapScreen.returnScreen;
                    clearKeyState();
                    return;
                }
                break;
            case 9: // GPS entry screen
                // secondKey between 48 and 57 is a digit character '0' to '9', and secondKey - 48
                // is its value. This branch is checked first and returns, so a digit press does
                // nothing else in this pass.
                if (!MapScreen.touchEnabled && (MapScreen.secondKey >= 48) && (MapScreen.secondKey <= 57)) {
                    // The first digit of a part replaces its value and the second appends to it:
                    // typing 4 then 9 into the north degrees gives 4, then 4 * 10 + 9 = 49.
                    // editOffsetA selects the north part and editOffsetB the east part: 0 degrees,
                    // 1 minutes, 2 seconds, 3 hundredths.
                    if (MapScreen.digitCount == 0) {
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 0)) {
                            MapScreen.northDegrees = MapScreen.secondKey - 48;
                        }
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 1)) {
                            MapScreen.northMinutes = MapScreen.secondKey - 48;
                        }
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 2)) {
                            MapScreen.northSeconds = MapScreen.secondKey - 48;
                        }
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 3)) {
                            MapScreen.northHundredths = MapScreen.secondKey - 48;
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 0)) {
                            MapScreen.eastDegrees = MapScreen.secondKey - 48;
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 1)) {
                            MapScreen.eastMinutes = MapScreen.secondKey - 48;
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 2)) {
                            MapScreen.eastSeconds = MapScreen.secondKey - 48;
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 3)) {
                            MapScreen.eastHundredths = MapScreen.secondKey - 48;
                        }
                    } else if (MapScreen.digitCount == 1) {
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 0)) {
                            MapScreen.northDegrees = (MapScreen.northDegrees * 10) +
                                                  (MapScreen.secondKey - 48);
                        }
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 1)) {
                            MapScreen.northMinutes = (MapScreen.northMinutes * 10) +
                                                    (MapScreen.secondKey - 48);
                        }
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 2)) {
                            MapScreen.northSeconds = (MapScreen.northSeconds * 10) +
                                                    (MapScreen.secondKey - 48);
                        }
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 3)) {
                            MapScreen.northHundredths = (MapScreen.northHundredths * 10) +
                                                       (MapScreen.secondKey - 48);
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 0)) {
                            MapScreen.eastDegrees = (MapScreen.eastDegrees * 10) +
                                                 (MapScreen.secondKey - 48);
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 1)) {
                            MapScreen.eastMinutes = (MapScreen.eastMinutes * 10) +
                                                   (MapScreen.secondKey - 48);
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 2)) {
                            MapScreen.eastSeconds = (MapScreen.eastSeconds * 10) +
                                                   (MapScreen.secondKey - 48);
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 3)) {
                            MapScreen.eastHundredths = (MapScreen.eastHundredths * 10) +
                                                      (MapScreen.secondKey - 48);
                        }
                    }
                    // The text is refreshed after each digit so the half-typed value shows at
                    // once.
                    MapScreen.updatePositionText();
                    // digitCount advances even when editField is 0 and no part changed.
                    MapScreen.digitCount++;
                    if (MapScreen.digitCount == 2) {
                        // two digits entered: move on to the next part
                        MapScreen.digitCount = 0;
                        // After the hundredths part, offset 3, the field closes with editField 0
                        // and the offset back at degrees.
                        if (MapScreen.editField == 1) {
                            MapScreen.editOffsetA++;
                            if (MapScreen.editOffsetA > 3) {
                                MapScreen.editOffsetA = 0;
                                MapScreen.editField = 0;
                            }
                        } else if (MapScreen.editField == 2) {
                            MapScreen.editOffsetB++;
                            if (MapScreen.editOffsetB > 3) {
                                MapScreen.editOffsetB = 0;
                                MapScreen.editField = 0;
                            }
                        }
                        // clampPosition runs only once a part is complete, so a half-typed value
                        // is not clamped; the text is refreshed again to show the clamped value.
                        MapScreen.clampPosition();
                        MapScreen.updatePositionText();
                    }
                    // clearKeyState leaves secondKey set, so touchEnabled alone stops the held
                    // digit from being entered again on the next pass.
                    clearKeyState();
                    return;
                }
                // editField 1 edits the north value and 2 the east value; 0 means the parent menu
                // rows below are active.
                if ((MapScreen.editField) > 0) {
                    // editing a field
                    if (!MapScreen.touchEnabled && (MapScreen.lastKey == 2)) {
                        // lastKey 2 steps to the previous part, wrapping from degrees to
                        // hundredths, and starts that part with no digits typed; clamping and the
                        // text refresh run before the offset wraps.
                        if ((MapScreen.editField == 1)) {
                            MapScreen.digitCount = 0;
                            MapScreen.editOffsetA--;
                            MapScreen.clampPosition();
                            MapScreen.updatePositionText();
                            if (MapScreen.editOffsetA < 0) {
                                MapScreen.editOffsetA = 3;
                            }
                        }
                        if ((MapScreen.editField == 2)) {
                            MapScreen.digitCount = 0;
                            MapScreen.editOffsetB--;
                            MapScreen.clampPosition();
                            MapScreen.updatePositionText();
                            if (MapScreen.editOffsetB < 0) {
                                MapScreen.editOffsetB = 3;
                            }
                        }
                        clearKeyState();
                    } else if (!MapScreen.touchEnabled && (MapScreen.lastKey == 5)) {
                        // lastKey 5 steps to the next part, wrapping from hundredths to degrees.
                        if ((MapScreen.editField == 1)) {
                            MapScreen.digitCount = 0;
                            MapScreen.editOffsetA++;
                            MapScreen.clampPosition();
                            MapScreen.updatePositionText();
                            if (MapScreen.editOffsetA > 3) {
                                MapScreen.editOffsetA = 0;
                            }
                        }
                        if ((MapScreen.editField == 2)) {
                            MapScreen.digitCount = 0;
                            MapScreen.editOffsetB++;
                            MapScreen.clampPosition();
                            MapScreen.updatePositionText();
                            if (MapScreen.editOffsetB > 3) {
                                MapScreen.editOffsetB = 0;
                            }
                        }
                        clearKeyState();
                    } else if (!MapScreen.touchEnabled && (MapScreen.lastKey == 1)) {
                        // lastKey 1 raises the selected part by one and lastKey 6 lowers it, each
                        // wrapping within its range.
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 0)) {
                            // North degrees cycle within 48 to 51: raising 51 gives 52, which
                            // wraps to 48.
                            MapScreen.northDegrees++;
                            if (MapScreen.northDegrees > 51) {
                                MapScreen.northDegrees = 48;
                            }
                        }
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 1)) {
                            // Minutes and seconds cycle within 0 to 59, hundredths within 0 to 99.
                            MapScreen.northMinutes++;
                            if (MapScreen.northMinutes > 59) {
                                MapScreen.northMinutes = 0;
                            }
                        }
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 2)) {
                            MapScreen.northSeconds++;
                            if (MapScreen.northSeconds > 59) {
                                MapScreen.northSeconds = 0;
                            }
                        }
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 3)) {
                            MapScreen.northHundredths++;
                            if (MapScreen.northHundredths > 99) {
                                MapScreen.northHundredths = 0;
                            }
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 0)) {
                            MapScreen.eastDegrees++;
                            // eastDegrees cycles within 12..18.
                            if (MapScreen.eastDegrees > 18) {
                                MapScreen.eastDegrees = 12;
                            }
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 1)) {
                            MapScreen.eastMinutes++;
                            if (MapScreen.eastMinutes > 59) {
                                MapScreen.eastMinutes = 0;
                            }
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 2)) {
                            MapScreen.eastSeconds++;
                            if (MapScreen.eastSeconds > 59) {
                                MapScreen.eastSeconds = 0;
                            }
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 3)) {
                            MapScreen.eastHundredths++;
                            if (MapScreen.eastHundredths > 99) {
                                MapScreen.eastHundredths = 0;
                            }
                        }
                        // No clampPosition on this path; the wrap tests above are the only limits
                        // applied, and clamping follows when the field is closed.
                        MapScreen.updatePositionText();
                        clearKeyState();
                    } else if (!MapScreen.touchEnabled && (MapScreen.lastKey == 6)) {
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 0)) {
                            MapScreen.northDegrees--;
                            // Lowering 48 gives 47, which wraps to 51.
                            if (MapScreen.northDegrees < 48) {
                                MapScreen.northDegrees = 51;
                            }
                        }
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 1)) {
                            MapScreen.northMinutes--;
                            if (MapScreen.northMinutes < 0) {
                                MapScreen.northMinutes = 59;
                            }
                        }
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 2)) {
                            MapScreen.northSeconds--;
                            if (MapScreen.northSeconds < 0) {
                                MapScreen.northSeconds = 59;
                            }
                        }
                        if ((MapScreen.editField == 1) && (MapScreen.editOffsetA == 3)) {
                            MapScreen.northHundredths--;
                            if (MapScreen.northHundredths < 0) {
                                MapScreen.northHundredths = 99;
                            }
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 0)) {
                            MapScreen.eastDegrees--;
                            if (MapScreen.eastDegrees < 12) {
                                MapScreen.eastDegrees = 18;
                            }
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 1)) {
                            MapScreen.eastMinutes--;
                            if (MapScreen.eastMinutes < 0) {
                                MapScreen.eastMinutes = 59;
                            }
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 2)) {
                            MapScreen.eastSeconds--;
                            if (MapScreen.eastSeconds < 0) {
                                MapScreen.eastSeconds = 59;
                            }
                        }
                        if ((MapScreen.editField == 2) && (MapScreen.editOffsetB == 3)) {
                            MapScreen.eastHundredths--;
                            if (MapScreen.eastHundredths < 0) {
                                MapScreen.eastHundredths = 99;
                            }
                        }
                        MapScreen.updatePositionText();
                        clearKeyState();
                    }

                    // cancel or accept of a field edit being handled.
                    if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == -124))) {
                        // Any of these keys closes the field and keeps the edited value; the
                        // position is clamped and its text refreshed. Only the parent menu's back
                        // paths restore the saved position.
                        MapScreen.editField = 0;
                        MapScreen.clampPosition();
                        MapScreen.updatePositionText();
                        clearKeyState();
                        return;
                    }
                } else { // parent menu up / down
                    // Four rows, 0 to 3, with no scroll window; up from 0 wraps to 3 and down from
                    // 3 wraps to 0.
                    if (!MapScreen.touchEnabled && (MapScreen.lastKey == 1)) {
                        MapScreen.highlightRow--;
                        if (MapScreen.highlightRow == -1) {
                            MapScreen.highlightRow = 3;
                        }
                        clearKeyState();
                    }
                    if (!MapScreen.touchEnabled && (MapScreen.lastKey == 6)) {
                        MapScreen.highlightRow++;
                        if (MapScreen.highlightRow == 4) {
                            MapScreen.highlightRow = 0;
                        }
                        clearKeyState();
                    }

                    if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == 5)) && (MapScreen.highlightRow == 0)) {
                        // Rows 0 and 1 open the north or east value for editing, at the part its
                        // offset last pointed to, with no digits typed.
                        MapScreen.editField = 1;
                        MapScreen.digitCount = 0;
                        clearKeyState();
                    }
                    if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == 5)) && (MapScreen.highlightRow == 1)) {
                        MapScreen.editField = 2;
                        MapScreen.digitCount = 0;
                        clearKeyState();
                    }
                    if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == 5)) && (MapScreen.highlightRow == 2)) {
                        // Applies the edited position: the tiles, positions and labels are reset,
                        // then the map is shown with request state 1.
                        MapScreen.resetTiles();
                        MapScreen.resetPositions();
                        MapScreen.clearLabels();
                        MapScreen.screenState = 2;
                        // Request state 1 lets input through to the map view.
                        RequestThread.state = 1;
                        clearKeyState();
                    }
                    if (!MapScreen.touchEnabled && ((MapScreen.keyAction == 8) || (MapScreen.keyAction == -123) || (MapScreen.keyAction == 5)) && (MapScreen.highlightRow == 3)) {
                        // go back
                        MapScreen.screenState = MapScreen.returnScreen;
                        // restorePosition pairs with the savePosition done on entry, so leaving
                        // this way undoes the edits.
                        MapScreen.restorePosition();
                        clearKeyState();
                    }
                    // 2 and -124 leave as row 3 does: back to returnScreen with the saved position
                    // restored.
                    if (!MapScreen.touchEnabled && ((MapScreen.keyAction == -124) || (MapScreen.keyAction == 2))) {
                        MapScreen.screenState = MapScreen.returnScreen;
                        MapScreen.restorePosition();
                        clearKeyState();
                        return;
                    }
                } // GPS menu mode
                break;
        }
    }


    //==========================================
    // marks the current input as handled.

    private static void clearKeyState() {
        // Setting touchEnabled is what makes the long chains of separate ifs below act like
        // else-ifs. Almost every handler tests !touchEnabled, so once one branch has taken the
        // key, the rest of this pass skips it. No new key is taken until all keys are released
        // (see processInput). lastKey and secondKey are not cleared here, so handlers that read them rely on
        // this flag alone. Zeroing keyAction and keyChar covers the checks that do not test the
        // flag, such as those in case 0.
        MapScreen.touchEnabled = true;
        // keyAction 0 matches none of the values tested in processInput (8, -123, -124, 5, 2), so
        // after this call every keyAction test fails for the rest of the pass, whether or not it
        // checks touchEnabled.
        MapScreen.keyAction = 0;
        MapScreen.keyChar = 0;
    }

}
