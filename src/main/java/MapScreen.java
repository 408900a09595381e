/*
 * Draws and drives a scrolling map screen on a MIDP canvas, along with the list, text and edit
 * screens that share its canvas. layout sizes everything from the canvas and allocates the tile
 * arrays, so it must run before resetTiles, updateMovement or paint; resetTiles then centres a 3x3
 * grid of half-screen tiles. Each tick, updateMovement turns keys into panning and converts each
 * pixel moved into a change of the north and east position, held as degrees, minutes, seconds and
 * hundredths. It also moves tiles that scroll off one edge to the opposite edge and queues their
 * numbers in moveQueue for pollQueue to hand out. paint picks its content from the shared static
 * fields menuMode, screenState and selectedSubmenu, and the position digits live in
 * BrowserMIDlet.strData rows 30 and 31.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so the single instance exists only to be handed to the canvases through
 * setMap; paint is the only instance method.
 */
public final class MapScreen {
   /**
    * Set by resetTiles; in paint's default footer branch the right-hand label strData[12] appears
    * only once this is true.
    */
   public static boolean ready;
   /**
    * Chooses paint's content when menuMode is neither 1 nor 2: 0 a start screen with a preview
    * image, 1 a seven-row list, 2 the map, 3 a three-row list with on/off icons, 4 and 5 wrapped
    * text, 7 the parsed entries, 8 a single message and 9 the position editor. Other values draw
    * no content of their own, only the cleared area and the footer.
    */
   public static int screenState = 0;
   public static int returnScreen = 0;
   /**
    * Index 0 is drawn after small distances and on the scale bar at zoom levels above 4, index 1
    * after large distances; paint's distance text divides by 10 for index 0 and by 10000 for index
    * 1.
    */
   public static char[][] unitLabels = new char[][]{{'m'}, {'k','m'}};
   /**
    * Nine scale-bar labels, one per zoomLevel, drawn at x + 40 by drawScaleBar between the '0' and
    * the unit.
    */
   public static char[][] distanceLabels = new char[][]{{'8','4'}, {'4','0'}, {'1','0'}, {'5',',','6'}, {'2'}, {'8','0','0'}, {'2','8','8'}, {'1','4','4'}, {'8','0'}};
   /**
    * Indexed by zoomLevel 0..8 together with distanceLabels. scaleFactors[8] is the base divisor
    * in movePosition.
    */
   public static int[] scaleFactors = new int[]{21200, 10000, 2500, 1400, 500, 200, 72, 36, 20};
   /**
    * Canvas width, rounded up to even in layout so that two halfWidth tiles span it exactly.
    */
   public static int screenWidth;
   /**
    * Height of the content area: the canvas height, less a footer of lineHeight + 1 when
    * hasFullCanvas is set, rounded up to even.
    */
   public static int viewHeight;
   public static int screenHeight;
   /**
    * stepX and stepY are one thirty-second of the width and the content height, and are the
    * slowest pan speed per tick.
    */
   public static int stepX;
   public static int stepY;
   /**
    * Current pan speed in pixels per tick; updateMovement raises it by one per moving tick up to
    * twice stepX or stepY and lowers it back while idle.
    */
   public static int panStepX;
   public static int panStepY;
   /**
    * One sixteenth of the width and height; the placeholder checkerboard uses cells of this size,
    * giving 8 by 8 cells per tile.
    */
   public static int tileWidth;
   public static int tileHeight;
   /**
    * Size of one map tile. The 3x3 grid therefore spans one and a half screens in each direction,
    * so while viewX and viewY stay between minus one tile and 0 the tiles cover the whole screen.
    */
   public static int halfWidth;
   public static int halfHeight;
   /**
    * Index into scaleFactors and distanceLabels, 0..8; resetTiles starts it at 5, and the zoom
    * list in paint marks row zoomLevel - 2.
    */
   public static int zoomLevel;
   /**
    * Screen offset of the tile grid's top-left corner. updateMovement brings it back into
    * -halfWidth + 1..0, and viewY into the same range of halfHeight, by moving a column or row of
    * tiles whenever it leaves that range.
    */
   public static int viewX;
   public static int viewY;
   /**
    * Where the view is heading; the easing loop in updateMovement moves viewX and viewY toward
    * these one pixel at a time. Key pans change view and target together, so keys alone never open
    * a gap to ease.
    */
   public static int targetViewX;
   public static int targetViewY;
   /**
    * Cursor point in the same coordinates as viewX and viewY; paint draws it at halfWidth -
    * (cursorX - viewX), halfHeight - (cursorY - viewY), so it sits at the screen centre when it
    * equals the view offset.
    */
   public static int cursorX;
   public static int cursorY;
   /**
    * When true, updateMovement moves the cursor instead of the map, and paint draws a line from
    * the centre to the cursor with its distance.
    */
   public static boolean cursorMode = false;
   /**
    * Each flag gates one arrow key in updateMovement's panning: allowDown the key with lastKey 2,
    * allowRight 5, allowLeft 1 and allowUp 6. Diagonals ignore them; resetTiles and resetPositions
    * set all four to 1.
    */
   public static int allowLeft;
   public static int allowRight;
   public static int allowUp;
   public static int allowDown;
   /**
    * Grid coordinate of each tile, indexed by tile number 0..8; resetTiles lays them out as -1..1
    * in both directions, and updateMovement moves a tile by three places when it wraps.
    */
   public static int[] tileColumns;
   public static int[] tileRows;
   /**
    * paint shows a tile's image only when the tile's coordinate equals this one; otherwise it
    * draws the placeholder. The -99 set by resetTiles matches no coordinate the grid starts with.
    */
   public static int[] targetColumns;
   public static int[] targetRows;
   /**
    * Tile numbers waiting in order, stored as tile index + 1 so that 0 can mark an empty slot;
    * enqueue adds, pollQueue removes from the front, and drawTile animates the icon of any tile
    * still listed.
    */
   public static int[] moveQueue;
   /**
    * Number of used slots, held at 9 or less by enqueue; it is also the index the next enqueue
    * writes to.
    */
   public static int queueCount;
   /**
    * Tile index whose icon drawTile animates even when it is not queued; -1 matches no tile.
    */
   public static int selectedIndex = -1;
   /**
    * Placeholder of tile size, built in layout, that drawTile draws wherever no matching image is
    * shown.
    */
   public static Image mapImage;
   /**
    * Sprite sheet cut with 12-pixel clips: drawing it at x - 12c, y - 12r inside a 12x12 clip at
    * (x, y) shows cell (c, r). Row 0 is cycled through four cells for animation, row 1 holds fixed
    * icons, and drawLabel uses a 17x23 area starting at column 48.
    */
   public static Image iconImage;
   public static Image scaleBarImage;
   public static boolean showZoomIcon = false;
   /**
    * Images indexed by tile number. layout first uses slot 0 for the start-screen image;
    * resetTiles clears all nine.
    */
   public static Image[] tileImages;
   /**
    * Maps each screen slot, row * 3 + column, to the tile number drawn there. updateMovement
    * rotates rows or columns of this table when the view wraps, so no images are copied.
    */
   public static int[] tileOrder;
   /**
    * Position as digits only, two per part with no separators, built by setPosition and
    * updatePositionText; for example 49, 11, 57, 9 gives "49115709".
    */
   public static String northText;
   public static String eastText;
   /**
    * Copies taken by savePosition and put back by restorePosition.
    */
   public static String savedNorthText;
   public static String savedEastText;
   /**
    * North position parts. movePosition carries between them so hundredths stay in 0..99 and
    * seconds and minutes in 0..59.
    */
   public static int northDegrees = 49;
   public static int northMinutes = 11;
   public static int northSeconds = 57;
   public static int northHundredths = 9;
   /**
    * East position parts, carried the same way as the north ones.
    */
   public static int eastDegrees = 16;
   public static int eastMinutes = 35;
   public static int eastSeconds = 23;
   public static int eastHundredths = 7;
   public static int savedNorthDegrees = 49;
   public static int savedNorthMinutes = 11;
   public static int savedNorthSeconds = 57;
   public static int savedNorthHundredths = 9;
   public static int savedEastDegrees = 16;
   public static int savedEastMinutes = 35;
   public static int savedEastSeconds = 23;
   public static int savedEastHundredths = 7;
   /**
    * Pixel offsets of up to twelve map labels from the centre of the tile grid. A slot is drawn
    * only while labels holds a non-null value there, and updateMovement shifts the offsets by one
    * tile each time the grid wraps so the labels keep their place on the map.
    */
   public static int[] labelOffsetX;
   public static int[] labelOffsetY;
   public static String[] labels;
   /**
    * Values 1 and 2 replace all screen content with a fixed message and are checked before
    * screenState.
    */
   public static int menuMode;
   /**
    * Only its two low bits are read: the edited digits in screen 9 take the other colour when
    * those bits are 0, one value in four.
    */
   public static int frameCounter;
   /**
    * (animTimer >> 1) & 3 picks one of four icon frames, so each frame lasts two steps of the
    * timer.
    */
   public static int animTimer;
   /**
    * 1 when /t.jpg could be loaded in layout, else 0.
    */
   public static int hasPreview;
   /**
    * mapCanvas is always created; canvas is the one actually shown, either mapCanvas or the
    * full-screen canvas.
    */
   public static StandardCanvas mapCanvas;
   public static Canvas canvas;
   /**
    * Only arrowChars[1] is drawn, as the marker of the current zoom row.
    */
   public static char[] arrowChars = new char[]{'<','>'};
   public static boolean touchEnabled;
   /**
    * lastKey holds the game action and secondKey the key code that updateMovement reads each tick.
    */
   public static int lastKey;
   public static int secondKey;
   public static int keyAction;
   public static int keyChar;
   public static BrowserMIDlet midlet;
   /**
    * True when the full-screen canvas was created; layout then reserves a footer line and paint
    * draws softkey labels in it.
    */
   public static boolean hasFullCanvas;
   /**
    * viewHeight less two line heights and 5 pixels, the room for list rows under a title bar;
    * bottomAreaHeight takes off one line height and 3 pixels.
    */
   public static int listAreaHeight;
   public static int bottomAreaHeight;
   /**
    * Index 1 of each array colours the two-line frame around the popup menus, the light line on
    * the inside and the dark line outside it.
    */
   public static final int[] lightColors = new int[]{13981536, 5726421};
   public static final int[] darkColors = new int[]{15906752, 12042482};
   /**
    * Each list keeps its own scroll fields: no suffix for screen 1, 3 for screen 3, 4 and 5 for
    * the wrapped texts, 7 for the entries, 1 and 2 for the popup menu and 8 for the zoom list. The
    * scroll thumb starts at scrollTop * trackStep and is visibleRows * trackStep + trackRemainder
    * tall. Example: 5 visible rows of 15 pixels over 7 items give trackStep 75 / 7 = 10 with
    * remainder 5, so the thumb is 55 of the 75 pixels.
    */
   public static int trackRemainder;
   public static int trackStep;
   public static int cursorRow;
   public static int scrollTop;
   public static int visibleRows;
   public static int trackRemainder4;
   public static int trackStep4;
   public static int scrollTop4;
   public static int visibleRows4;
   /**
    * Result of wrapText for strData[15]: [0] is the line count, and packed lines follow from index
    * 6; rowsB is the same for strData[16].
    */
   public static int[] rowsA;
   public static int trackRemainder5;
   public static int trackStep5;
   public static int scrollTop5;
   public static int visibleRows5;
   public static int[] rowsB;
   public static int trackRemainder3;
   public static int trackStep3;
   public static int cursorRow3;
   public static int scrollTop3;
   public static int visibleRows3;
   /**
    * Number of parsed entries plus the closing entry that parseEntries always appends, so after
    * parsing it is at least 1.
    */
   public static int entryCount;
   public static int trackRemainder7;
   public static int trackStep7;
   public static int cursorRow7;
   public static int scrollTop7;
   public static int visibleRows7;
   /**
    * Parallel arrays of 50, filled by parseEntries; paint shows titles and descriptions, and
    * values are stored alongside them.
    */
   public static char[][] titles;
   public static char[][] values;
   public static char[][] descriptions;
   public static int menuTrackRemainder;
   public static int trackStep2;
   public static int cursorRow1;
   public static int scrollTop1;
   public static int itemCount1;
   public static int menuWidth1;
   /**
    * 0 for no popup, 1 for the popup menu and 3 for the zoom list, both drawn over the map in
    * screen 2; the footer shows the map's softkey labels only when it is 0.
    */
   public static int selectedSubmenu;
   public static int itemCount8;
   public static int trackRemainder8;
   public static int trackStep8;
   public static int cursorRow8;
   public static int scrollTop8;
   public static int visibleRows8;
   public static int menuWidth3;
   /**
    * Row of screen 9 drawn with the highlight fill, 0 to 3.
    */
   public static int highlightRow;
   /**
    * 1 blinks a digit pair in the north row of screen 9 and 2 one in the east row; other values
    * blink none.
    */
   public static int editField;
   public static int digitCount;
   /**
    * Which two-digit part blinks in the north and east rows: 0 degrees, 1 minutes, 2 seconds, 3
    * hundredths, matching the character layout movePosition writes.
    */
   public static int editOffsetA;
   public static int editOffsetB;
   /**
    * Appended by drawWrappedLine after a line that wrapText had to cut.
    */
   public static final char[] dashChars = "-".toCharArray();
   /**
    * Bold proportional font chosen in layout and set again before each text draw.
    */
   public static Font font;
   public static int fontHeight;
   /**
    * Row pitch of the lists and menus: font height plus 3, with text drawn 2 pixels below each row
    * top.
    */
   public static int lineHeight;

   /**
    * Hands this instance to each canvas through setMap.
    */
   public MapScreen(BrowserMIDlet owner) {
      midlet = owner;
      mapCanvas = new StandardCanvas();
      mapCanvas.setMap(this);
      canvas = mapCanvas;

      // Prefer the Nokia full-screen canvas when the device provides it.
      try {
         Class.forName("com.nokia.mid.ui.FullCanvas");
         // Reached only when the probe above found the class. Loading FullScreenCanvas by name
         // means a device without that API raises an exception here instead of failing when this
         // class loads.
         canvas = (Canvas)Class.forName("FullScreenCanvas").newInstance();
         MapCanvas fullCanvas = (MapCanvas)canvas;
         fullCanvas.setMap(this);
         hasFullCanvas = true;
      } catch (Exception ignored) {
         // Any failure, including a failed cast, falls back to the standard canvas, which is then
         // the one shown.
         canvas = mapCanvas;
         hasFullCanvas = false;
      }

   }

   /**
    * Must run once the canvas is chosen and before resetTiles, parseEntries, updateMovement or
    * paint, since it sets the sizes, the font and the arrays they use.
    */
   public static final void layout() {
      screenWidth = canvas.getWidth();
      // Rounding up to even makes screenWidth equal 2 * halfWidth, so the tile columns meet
      // without a gap; for example 175 becomes 176 and each tile is 88 wide.
      if (screenWidth % 2 == 1) {
         ++screenWidth;
      }

      screenHeight = canvas.getHeight();
      // Only a canvas exactly 127 pixels tall gets the medium font; all others use the small one.
      if (screenHeight == 127) {
         font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      } else {
         font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
      }

      fontHeight = font.getHeight();
      lineHeight = font.getHeight() + 3;
      // With the full-screen canvas the bottom lineHeight + 1 pixels hold the softkey footer that
      // paint draws at viewHeight. Example: height 208 and font height 12 give lineHeight 15 and
      // viewHeight 192.
      if (hasFullCanvas) {
         viewHeight = screenHeight - lineHeight - 1;
      } else {
         viewHeight = screenHeight;
      }

      // Even again, so halfHeight * 2 equals viewHeight and the tile rows meet exactly.
      if (viewHeight % 2 == 1) {
         ++viewHeight;
      }

      tileWidth = screenWidth / 16;
      tileHeight = viewHeight / 16;
      halfWidth = screenWidth / 2;
      halfHeight = viewHeight / 2;
      // Shifting by 5 divides by 32; for example width 176 gives stepX 5 and height 192 gives
      // stepY 6.
      stepX = screenWidth >> 5;
      stepY = viewHeight >> 5;
      listAreaHeight = viewHeight - 5 - lineHeight * 2;
      bottomAreaHeight = viewHeight - 3 - lineHeight;

      // Each resource load ignores failure, leaving its field as it was.
      try {
         iconImage = Image.createImage("/bussy.png");
      } catch (Exception ignored) {
      }

      try {
         scaleBarImage = Image.createImage("/sc.png");
      } catch (Exception ignored) {
      }

      // The tile arrays are created here, which is why resetTiles needs layout first; moveQueue
      // has one slot more than there are tiles.
      tileImages = new Image[9];
      tileOrder = new int[9];
      tileColumns = new int[9];
      tileRows = new int[9];
      targetColumns = new int[9];
      targetRows = new int[9];
      moveQueue = new int[10];

      try {
         // This load only probes for a preview: hasPreview records the result, and the slot is
         // overwritten below.
         tileImages[0] = Image.createImage("/t.jpg");
      } catch (Exception ignored) {
      }

      if (tileImages[0] == null) {
         hasPreview = 0;
      } else {
         hasPreview = 1;
      }

      mapImage = null;
      // Builds the placeholder tile: a background, an 8 by 8 checkerboard of tileWidth by
      // tileHeight cells with two diagonal cells drawn per loop step, and a 2-pixel border on all
      // four sides.
      mapImage = Image.createImage(halfWidth, halfHeight);
      Graphics g;
      (g = mapImage.getGraphics()).setColor(192, 192, 192);
      g.fillRect(0, 0, halfWidth, halfHeight);
      g.setColor(128, 128, 128);

      int gridX;
      int gridY;
      for(gridX = 0; gridX < 4; ++gridX) {
         for(gridY = 0; gridY < 4; ++gridY) {
            g.fillRect(0 + gridX * (tileWidth << 1), 0 + gridY * (tileHeight << 1), tileWidth, tileHeight);
            g.fillRect(tileWidth + gridX * (tileWidth << 1), tileHeight + gridY * (tileHeight << 1), tileWidth, tileHeight);
         }
      }

      g.setColor(112, 112, 112);
      g.fillRect(0, 0, halfWidth, 2);
      g.fillRect(0, halfHeight - 2, halfWidth, 2);
      g.fillRect(0, 0, 2, halfHeight);
      g.fillRect(halfWidth - 2, 0, 2, halfHeight);

      // A width below 174 picks one start image, otherwise the other; paint centres whichever
      // loaded on screen 0.
      try {
         if (screenWidth < 174) {
            tileImages[0] = Image.createImage("/sp2.png");
         } else {
            tileImages[0] = Image.createImage("/sp1.png");
         }
      } catch (Exception ignored) {
      }

      labelOffsetX = new int[12];
      labelOffsetY = new int[12];
      labels = new String[12];
      // Screen 1 lists seven fixed entries, strData[3] to strData[9], so no more than seven rows
      // are shown.
      visibleRows = listAreaHeight / lineHeight;
      if (visibleRows > 7) {
         visibleRows = 7;
      }

      scrollTop = 0;
      trackStep = visibleRows * lineHeight / 7;
      trackRemainder = visibleRows * lineHeight % 7;
      cursorRow = 0;
      // Screen 3 has three rows, so at most three are shown.
      visibleRows3 = bottomAreaHeight / lineHeight;
      if (visibleRows3 > 3) {
         visibleRows3 = 3;
      }

      scrollTop3 = 0;
      trackStep3 = visibleRows3 * lineHeight / 3;
      trackRemainder3 = visibleRows3 * lineHeight % 3;
      cursorRow3 = 0;
      // Lines are at most screenWidth - 8 wide, so text drawn from x 2 ends before the 3-pixel
      // track at the right edge; the visible row count is then capped at the line count.
      rowsA = wrapText(BrowserMIDlet.strData[15], screenWidth - 8, 1000);
      visibleRows4 = bottomAreaHeight / lineHeight;
      if (visibleRows4 > rowsA[0]) {
         visibleRows4 = rowsA[0];
      }

      scrollTop4 = 0;
      trackStep4 = visibleRows4 * lineHeight / rowsA[0];
      trackRemainder4 = visibleRows4 * lineHeight % rowsA[0];
      rowsB = wrapText(BrowserMIDlet.strData[16], screenWidth - 8, 1000);
      visibleRows5 = bottomAreaHeight / lineHeight;
      if (visibleRows5 > rowsB[0]) {
         visibleRows5 = rowsB[0];
      }

      scrollTop5 = 0;
      trackStep5 = visibleRows5 * lineHeight / rowsB[0];
      trackRemainder5 = visibleRows5 * lineHeight % rowsB[0];
      // The popup menu has five rows; since 7 > 5, paint draws its scroll track with the thumb
      // sized in sevenths.
      itemCount1 = 5;
      if (itemCount1 > 7) {
         itemCount1 = 7;
      }

      scrollTop1 = 0;
      trackStep2 = itemCount1 * lineHeight / 7;
      menuTrackRemainder = itemCount1 * lineHeight % 7;
      cursorRow1 = 0;
      menuWidth1 = 0;

      // The popup width is the widest of strData[20] to strData[26], plus 4 pixels.
      for(gridY = 0; gridY < 7; ++gridY) {
         int width;
         if ((width = measureText(BrowserMIDlet.strData[20 + gridY], 0, BrowserMIDlet.strData[20 + gridY].length)) > menuWidth1) {
            menuWidth1 = width;
         }
      }

      menuWidth1 += 4;
      // Eight zoom-list items, with as many visible rows as fit in listAreaHeight.
      itemCount8 = 8;
      visibleRows8 = listAreaHeight / lineHeight;
      if (visibleRows8 > itemCount8) {
         visibleRows8 = itemCount8;
      }

      scrollTop8 = 0;
      trackStep8 = visibleRows8 * lineHeight / itemCount8;
      trackRemainder8 = visibleRows8 * lineHeight % itemCount8;
      cursorRow8 = 0;
      menuWidth3 = 0;

      for(gridY = 0; gridY < 8; ++gridY) {
         int width;
         if ((width = measureText(BrowserMIDlet.strData[36 + gridY], 0, BrowserMIDlet.strData[36 + gridY].length)) > menuWidth3) {
            menuWidth3 = width;
         }
      }

      // The extra 12 pixels leave room for the zoom marker drawn at x 2, with the row text
      // starting at x 10.
      menuWidth3 += 12;
   }

   /**
    * Recomputes the zoom list's track after itemCount8 changes and scrolls so that cursorRow8 is
    * visible. A cursor past the last item returns to row 0. Each of the five passes scrolls one
    * row; for example, with 4 visible rows and the cursor on row 6, scrollTop rises to 3, showing
    * rows 3 to 6.
    */
   public static final void updateMenuScroll() {
      visibleRows8 = listAreaHeight / lineHeight;
      if (visibleRows8 > itemCount8) {
         visibleRows8 = itemCount8;
      }

      scrollTop8 = 0;
      trackStep8 = visibleRows8 * lineHeight / itemCount8;
      trackRemainder8 = visibleRows8 * lineHeight % itemCount8;
      if (cursorRow8 > itemCount8 - 1) {
         cursorRow8 = 0;
      }

      for(int pass = 0; pass < 5; ++pass) {
         if (cursorRow8 >= scrollTop8 + visibleRows8) {
            ++scrollTop8;
         }

         if (cursorRow8 == itemCount8) {
            cursorRow8 = 0;
            scrollTop8 = 0;
         }
      }

   }

   /**
    * North degrees are held to 48..51 and east degrees to 12..18. Minutes and seconds get only an upper
    * limit of 59, and hundredths get no limit.
    */
   public static final void clampPosition() {
      if (northDegrees > 51) {
         northDegrees = 51;
      }

      if (northDegrees < 48) {
         northDegrees = 48;
      }

      if (eastDegrees > 18) {
         eastDegrees = 18;
      }

      if (eastDegrees < 12) {
         eastDegrees = 12;
      }

      if (northMinutes > 59) {
         northMinutes = 59;
      }

      if (eastMinutes > 59) {
         eastMinutes = 59;
      }

      if (northSeconds > 59) {
         northSeconds = 59;
      }

      if (eastSeconds > 59) {
         eastSeconds = 59;
      }

   }

   /**
    * Reads records of four fields from data, starting at byte 5: three fields end with ';' and
    * become title, value and description, and the fourth runs to a newline and is dropped.
    * Example: bytes 5 onward reading A;B;C;D and a newline yield one entry A, B, C. A last record
    * with no newline is not counted, and the closing entry overwrites its title.
    */
   public static final void parseEntries(byte[] data) {
      titles = null;
      titles = new char[50][];
      values = null;
      values = new char[50][];
      descriptions = null;
      descriptions = new char[50][];
      entryCount = 0;
      StringBuffer buffer = new StringBuffer();
      int field = 0;
      // Null data, or data of 6 bytes or fewer, gives no records, leaving only the closing entry.
      if (data != null && data.length > 6) {
         for(int index = 5; index < data.length; ++index) {
            switch(field) {
            case 0:
               if ((char)data[index] == ';') {
                  titles[entryCount] = BrowserMIDlet.convertCzChars(buffer.toString()).toCharArray();
                  buffer = new StringBuffer();
                  field = 1;
               } else {
                  // Masking with 255 keeps bytes above 127 as chars 128..255 instead of
                  // sign-extending them.
                  buffer.append((char)(data[index] & 255));
               }
               break;
            case 1:
               if ((char)data[index] == ';') {
                  values[entryCount] = BrowserMIDlet.convertCzChars(buffer.toString()).toCharArray();
                  buffer = new StringBuffer();
                  field = 2;
               } else {
                  buffer.append((char)(data[index] & 255));
               }
               break;
            case 2:
               if ((char)data[index] == ';') {
                  descriptions[entryCount] = BrowserMIDlet.convertCzChars(buffer.toString()).toCharArray();
                  buffer = new StringBuffer();
                  field = 3;
               } else {
                  buffer.append((char)(data[index] & 255));
               }
               break;
            case 3:
               if ((char)data[index] == '\n') {
                  // The cap keeps entryCount at 48 or less, so the closing entry lands at index 48
                  // at most, inside the 50-slot arrays; records beyond that are written to slot 48
                  // and are then overwritten by the closing entry.
                  if (entryCount < 48) {
                     ++entryCount;
                  }

                  buffer = new StringBuffer();
                  field = 0;
               } else {
                  buffer.append((char)(data[index] & 255));
               }
            }
         }
      }

      // The closing entry shows strData[28] with an empty value and description.
      titles[entryCount] = BrowserMIDlet.strData[28];
      values[entryCount] = "".toCharArray();
      descriptions[entryCount] = "".toCharArray();
      ++entryCount;
      // Entries use two text lines each, so rows are counted in double line heights.
      visibleRows7 = bottomAreaHeight / (lineHeight << 1);
      if (visibleRows7 > entryCount) {
         visibleRows7 = entryCount;
      }

      scrollTop7 = 0;
      trackStep7 = visibleRows7 * (lineHeight << 1) / entryCount;
      trackRemainder7 = visibleRows7 * (lineHeight << 1) % entryCount;
      cursorRow7 = 0;
   }

   /**
    * Needs layout first for the arrays; afterwards all nine tiles show the placeholder until their
    * targets match.
    */
   public static final void resetTiles() {
      zoomLevel = 5;
      tileColumns[0] = -1;
      tileRows[0] = -1;
      targetColumns[0] = -99;
      targetRows[0] = -99;

      // Lays out tiles 1..8 from tile 0 at (-1, -1): tile i gets column -1 + i % 3 and row -1 + i
      // / 3, so tile 4 sits at (0, 0). Tile 0 already fits that rule, which is why the loop can
      // stop above 0.
      for(int index = 8; index > 0; --index) {
         tileColumns[index] = tileColumns[0] + index % 3;
         tileRows[index] = tileRows[0] + index / 3;
         targetColumns[index] = -99;
         targetRows[index] = -99;
      }

      queueCount = 0;

      int index;
      for(index = 0; index < 10; ++index) {
         moveQueue[index] = 0;
      }

      for(index = 0; index < 9; ++index) {
         tileOrder[index] = index;
         tileImages[index] = null;
      }

      // A starting offset of minus a quarter screen centres tile 4, the middle slot, on screen;
      // for example halfWidth 88 gives viewX -44, so the middle tile spans x 44 to 132 of 176.
      viewX = -halfWidth >> 1;
      viewY = -halfHeight >> 1;
      targetViewX = viewX;
      targetViewY = viewY;
      // Pan speed restarts at its minimum.
      panStepX = stepX;
      panStepY = stepY;
      clearLabels();
      ready = true;
      allowLeft = 1;
      allowRight = 1;
      allowUp = 1;
      allowDown = 1;
      itemCount8 = 8;
      updateMenuScroll();
   }

   /**
    * Offsets every target by one so that no tile matches it, which makes paint show the
    * placeholder for all nine tiles, then queues every tile.
    */
   public static final void resetPositions() {
      for(int index = 0; index < 9; ++index) {
         targetColumns[index] = tileColumns[index] + 1;
         targetRows[index] = tileRows[index] + 1;
      }

      // The queue order, as tile numbers, is 5 (tile 4, the centre after resetTiles), then 2, 4, 8
      // and 6 beside it, and the corners last. Nine distinct values fit in the ten slots.
      enqueue(5);
      enqueue(2);
      enqueue(4);
      enqueue(8);
      enqueue(6);
      enqueue(1);
      enqueue(7);
      enqueue(9);
      enqueue(3);
      allowLeft = 1;
      allowRight = 1;
      allowUp = 1;
      allowDown = 1;
      itemCount8 = 8;
      updateMenuScroll();
   }

   public static Canvas getCanvas() {
      return canvas;
   }

   /**
    * Draws the placeholder at (x, y) and a 12x12 status icon 5 pixels in, skipping the icon when
    * it would lie wholly outside the content area. Tiles still queued or selected show the
    * animated row-0 frame; the others show the fixed cell at column 2, row 1.
    */
   private static void drawTile(Graphics g, int x, int y, int index) {
      g.drawImage(mapImage, x, y, 0);
      if (x + 5 < screenWidth && y + 5 < viewHeight && x + 5 > -12 && y + 5 > -12) {
         g.setClip(x + 5, y + 5, 12, 12);
         if (!containsQueued(index + 1) && selectedIndex != index) {
            g.drawImage(iconImage, x + 5 - 24, y + 5 - 12, 0);
         } else {
            g.drawImage(iconImage, x + 5 - (animTimer >> 1 & 3) * 12, y + 5, 0);
         }

         // Restoring the full clip matters because the later drawing in paint assumes none.
         g.setClip(0, 0, screenWidth, screenHeight);
      }
   }

   /**
    * (x, y) is the marker's bottom tip: a 17x23 marker taken from column 48 of the sheet is drawn
    * above and around it, then the character '1' + index is centred in its top 18 pixels.
    */
   private static void drawLabel(Graphics g, int x, int y, int index) {
      if (x - 9 > -17 && x - 9 < screenWidth && y - 23 > -23 && y - 23 < viewHeight) {
         g.setClip(x - 9, y - 23, 17, 23);
         g.drawImage(iconImage, x - 48 - 9, y - 23, 0);
         g.setClip(0, 0, screenWidth, screenHeight);
         g.setColor(16777215);
         g.setFont(font);
         g.drawChar((char)('1' + index), x - 9 + (17 - font.charWidth((char)('1' + index)) >> 1), y - 23 + (18 - fontHeight >> 1), Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * y is the scale bar's bottom: the 8-pixel image sits above it and the text line above that,
    * with '0' at x, the distance at x + 40 and the unit at x + 80.
    */
   private static void drawScaleBar(Graphics g, int x, int y, int zoom) {
      g.drawImage(scaleBarImage, x, y - 8, 0);
      g.setColor(0);
      g.setFont(font);
      g.drawChar('0', x, y - 7 - lineHeight, 0);
      if (zoom > 4) {
         drawChars(x + 80, y - 7 - lineHeight, unitLabels[0], 0, unitLabels[0].length, 0, g);
      } else {
         drawChars(x + 80, y - 7 - lineHeight, unitLabels[1], 0, unitLabels[1].length, 0, g);
      }

      drawChars(x + 40, y - 7 - lineHeight, distanceLabels[zoom], 0, distanceLabels[zoom].length, 0, g);
   }

   /**
    * Clears the content area first, and menuMode and then screenState pick the body; the
    * full-screen footer and the top-right icon are drawn last so they stay on top.
    */
   public final void paint(Graphics g) {
      int top;
      int row;
      g.setColor(16777215);
      g.fillRect(0, 0, screenWidth, viewHeight);
      if (menuMode == 1) {
         drawChars(1, 2, BrowserMIDlet.strData[14], 0, BrowserMIDlet.strData[14].length, 2105376, g);
      } else if (menuMode == 2) {
         drawBar(g, 0, screenWidth, 1);
         drawChars(2, 3, BrowserMIDlet.strData[2], 0, BrowserMIDlet.strData[2].length, 16777215, g);
         top = 0 + lineHeight;
         ++top;
         drawChars(2, top + 2, BrowserMIDlet.strData[32], 0, BrowserMIDlet.strData[32].length, 2105376, g);
      } else {
         int value;
         int index;
         switch(screenState) {
         case 0:
            if (tileImages[0] != null) {
               // Centres the start image in the screen height less one text line, leaving the
               // bottom line for the texts below.
               g.drawImage(tileImages[0], screenWidth - tileImages[0].getWidth() >> 1, screenHeight - tileImages[0].getHeight() - lineHeight >> 1, 0);
            }

            top = viewHeight - lineHeight;
            // strSearch follows strData[33] with a 2-pixel gap, since the label starts at x 2 and
            // strSearch at its width plus 4.
            index = 4 + measureText(BrowserMIDlet.strData[33], 0, BrowserMIDlet.strData[33].length);
            drawChars(index, top + 2, BrowserMIDlet.strSearch, 0, BrowserMIDlet.strSearch.length, 2105376, g);
            drawChars(2, top + 2, BrowserMIDlet.strData[33], 0, BrowserMIDlet.strData[33].length, 2105376, g);
            break;
         case 1:
            drawBar(g, 0, screenWidth, 1);
            drawChars(2, 3, BrowserMIDlet.strData[2], 0, BrowserMIDlet.strData[2].length, 16777215, g);
            top = 0 + lineHeight;
            ++top;

            // Rows come from strData[3 + row + scrollTop]; the row equal to cursorRow gets the
            // highlight fill.
            for(row = 0; row < visibleRows; ++row) {
               if (cursorRow == row + scrollTop) {
                  g.setColor(16763020);
                  g.fillRect(0, top + row * lineHeight, screenWidth, lineHeight);
               }

               drawChars(2, top + 2 + row * lineHeight, BrowserMIDlet.strData[3 + row + scrollTop], 0, BrowserMIDlet.strData[3 + row + scrollTop].length, 2105376, g);
            }

            // The scroll track appears only when fewer than all seven entries fit.
            if (7 > visibleRows) {
               g.setColor(12042482);
               g.fillRect(screenWidth - 3, top, 3, visibleRows * lineHeight);
               g.setColor(197035);
               g.fillRect(screenWidth - 3, top + scrollTop * trackStep, 3, visibleRows * trackStep + trackRemainder);
            }
            break;
         case 2:
            // Slot s is drawn at column (s % 3) * halfWidth and row (s / 3) * halfHeight, shifted
            // by the view; screenWidth and viewHeight serve as 2 * halfWidth and 2 * halfHeight
            // because both are even. A tile's image is used only when its coordinates equal its
            // target; otherwise drawTile paints the placeholder.
            if (tileImages[tileOrder[0]] != null && tileColumns[tileOrder[0]] == targetColumns[tileOrder[0]] && tileRows[tileOrder[0]] == targetRows[tileOrder[0]]) {
               g.drawImage(tileImages[tileOrder[0]], 0 + viewX, 0 + viewY, 0);
            } else {
               drawTile(g, 0 + viewX, 0 + viewY, tileOrder[0]);
            }

            if (tileImages[tileOrder[1]] != null && tileColumns[tileOrder[1]] == targetColumns[tileOrder[1]] && tileRows[tileOrder[1]] == targetRows[tileOrder[1]]) {
               g.drawImage(tileImages[tileOrder[1]], halfWidth + viewX, 0 + viewY, 0);
            } else {
               drawTile(g, halfWidth + viewX, 0 + viewY, tileOrder[1]);
            }

            if (tileImages[tileOrder[2]] != null && tileColumns[tileOrder[2]] == targetColumns[tileOrder[2]] && tileRows[tileOrder[2]] == targetRows[tileOrder[2]]) {
               g.drawImage(tileImages[tileOrder[2]], screenWidth + viewX, 0 + viewY, 0);
            } else {
               drawTile(g, screenWidth + viewX, 0 + viewY, tileOrder[2]);
            }

            if (tileImages[tileOrder[3]] != null && tileColumns[tileOrder[3]] == targetColumns[tileOrder[3]] && tileRows[tileOrder[3]] == targetRows[tileOrder[3]]) {
               g.drawImage(tileImages[tileOrder[3]], 0 + viewX, halfHeight + viewY, 0);
            } else {
               drawTile(g, 0 + viewX, halfHeight + viewY, tileOrder[3]);
            }

            if (tileImages[tileOrder[4]] != null && tileColumns[tileOrder[4]] == targetColumns[tileOrder[4]] && tileRows[tileOrder[4]] == targetRows[tileOrder[4]]) {
               g.drawImage(tileImages[tileOrder[4]], halfWidth + viewX, halfHeight + viewY, 0);
            } else {
               drawTile(g, halfWidth + viewX, halfHeight + viewY, tileOrder[4]);
            }

            if (tileImages[tileOrder[5]] != null && tileColumns[tileOrder[5]] == targetColumns[tileOrder[5]] && tileRows[tileOrder[5]] == targetRows[tileOrder[5]]) {
               g.drawImage(tileImages[tileOrder[5]], screenWidth + viewX, halfHeight + viewY, 0);
            } else {
               drawTile(g, screenWidth + viewX, halfHeight + viewY, tileOrder[5]);
            }

            if (tileImages[tileOrder[6]] != null && tileColumns[tileOrder[6]] == targetColumns[tileOrder[6]] && tileRows[tileOrder[6]] == targetRows[tileOrder[6]]) {
               g.drawImage(tileImages[tileOrder[6]], 0 + viewX, viewHeight + viewY, 0);
            } else {
               drawTile(g, 0 + viewX, viewHeight + viewY, tileOrder[6]);
            }

            if (tileImages[tileOrder[7]] != null && tileColumns[tileOrder[7]] == targetColumns[tileOrder[7]] && tileRows[tileOrder[7]] == targetRows[tileOrder[7]]) {
               g.drawImage(tileImages[tileOrder[7]], halfWidth + viewX, viewHeight + viewY, 0);
            } else {
               drawTile(g, halfWidth + viewX, viewHeight + viewY, tileOrder[7]);
            }

            if (tileImages[tileOrder[8]] != null && tileColumns[tileOrder[8]] == targetColumns[tileOrder[8]] && tileRows[tileOrder[8]] == targetRows[tileOrder[8]]) {
               g.drawImage(tileImages[tileOrder[8]], screenWidth + viewX, viewHeight + viewY, 0);
            } else {
               drawTile(g, screenWidth + viewX, viewHeight + viewY, tileOrder[8]);
            }

            // Labels are placed relative to the grid middle at halfWidth, halfHeight plus the view
            // offset, so they scroll with the tiles.
            for(index = 0; index < 12; ++index) {
               if (labels[index] != null) {
                  drawLabel(g, halfWidth + labelOffsetX[index] + viewX, halfHeight + labelOffsetY[index] + viewY, index);
               }
            }

            // The scale bar's bottom sits 4 pixels above the bottom of the content area.
            drawScaleBar(g, 2, viewHeight - 4, zoomLevel);
            if (cursorMode) {
               // Four dark lines one pixel to each side outline a light line from the centre to
               // the cursor, so the line shows over any tile.
               g.setColor(0);
               g.drawLine(halfWidth + 1, halfHeight, halfWidth + 1 - (cursorX - viewX), halfHeight - (cursorY - viewY));
               g.drawLine(halfWidth - 1, halfHeight, halfWidth - 1 - (cursorX - viewX), halfHeight - (cursorY - viewY));
               g.drawLine(halfWidth, halfHeight + 1, halfWidth - (cursorX - viewX), halfHeight + 1 - (cursorY - viewY));
               g.drawLine(halfWidth, halfHeight - 1, halfWidth - (cursorX - viewX), halfHeight - 1 - (cursorY - viewY));
               g.setColor(16777215);
               g.drawLine(halfWidth, halfHeight, halfWidth - (cursorX - viewX), halfHeight - (cursorY - viewY));
               // Cursor icon: the cell at column 3, row 1, centred on the cursor point.
               g.setClip(halfWidth - (cursorX - viewX) - 5, halfHeight - (cursorY - viewY) - 5, 12, 12);
               g.drawImage(iconImage, halfWidth - (cursorX - viewX) - 5 - 36, halfHeight - (cursorY - viewY) - 5 - 12, 0);
               g.setClip(0, 0, screenWidth, screenHeight);
               StringBuffer buffer;
               (buffer = new StringBuffer()).append(BrowserMIDlet.strData[29]);
               // The pixel distance from the centre to the cursor, times scaleFactors[zoomLevel],
               // is divided by 10000 and followed by unitLabels[1] when it is over 30000 at a zoom
               // below 6; otherwise it is divided by 10 and followed by unitLabels[0]. Example: a
               // cursor 20 pixels away gives 4000 at zoom 5, shown as 400, and 50000 at zoom 2,
               // shown as 5.
               if ((value = BrowserMIDlet.sqrt((viewX - cursorX) * (viewX - cursorX) + (viewY - cursorY) * (viewY - cursorY)) * scaleFactors[zoomLevel]) > 30000 && zoomLevel < 6) {
                  buffer.append(value / 10000);
                  buffer.append(unitLabels[1]);
               } else {
                  buffer.append(value / 10);
                  buffer.append(unitLabels[0]);
               }

               // Drawn at (2, 2) and again at (1, 1) in a second colour, so each copy outlines the
               // other over the map.
               char[] text = buffer.toString().toCharArray();
               drawChars(2, 2, text, 0, text.length, 16777215, g);
               drawChars(1, 1, text, 0, text.length, 0, g);
            } else if (BrowserMIDlet.saveArray[1] == 1) {
               g.setClip(halfWidth - 5, halfHeight - 5, 12, 12);
               g.drawImage(iconImage, halfWidth - 5 - 36, halfHeight - 5 - 12, 0);
               g.setClip(0, 0, screenWidth, screenHeight);
               drawChars(2, 2, BrowserMIDlet.strData[30], 0, BrowserMIDlet.strData[30].length, 16777215, g);
               drawChars(1, 1, BrowserMIDlet.strData[30], 0, BrowserMIDlet.strData[30].length, 0, g);
               drawChars(2, 2 + lineHeight, BrowserMIDlet.strData[31], 0, BrowserMIDlet.strData[31].length, 16777215, g);
               drawChars(1, 1 + lineHeight, BrowserMIDlet.strData[31], 0, BrowserMIDlet.strData[31].length, 0, g);
            }

            // Popup menu over the map; its title bar is 3 pixels wider when the scroll track is
            // drawn beside the rows.
            if (selectedSubmenu == 1) {
               if (7 > itemCount1) {
                  drawBar(g, 0, menuWidth1 + 3, 1);
               } else {
                  drawBar(g, 0, menuWidth1, 1);
               }

               drawChars(2, 3, BrowserMIDlet.strData[11], 0, BrowserMIDlet.strData[11].length, 16777215, g);

               for(row = 0; row < itemCount1; ++row) {
                  if (cursorRow1 == row + scrollTop1) {
                     g.setColor(16763020);
                  } else {
                     g.setColor(16777215);
                  }

                  g.fillRect(0, lineHeight + 1 + row * lineHeight, menuWidth1, lineHeight);
                  int textColor = 2105376;
                  // With saveArray[1] set, row 4 shows strData[27] in place of strData[24].
                  if (BrowserMIDlet.saveArray[1] == 1 && row + scrollTop1 == 4) {
                     drawChars(2, lineHeight + 3 + row * lineHeight, BrowserMIDlet.strData[27], 0, BrowserMIDlet.strData[27].length, 2105376, g);
                  } else {
                     drawChars(2, lineHeight + 3 + row * lineHeight, BrowserMIDlet.strData[20 + row + scrollTop1], 0, BrowserMIDlet.strData[20 + row + scrollTop1].length, textColor, g);
                  }
               }

               // Light and then dark lines one pixel apart frame the bottom and right edges; with
               // the track shown the frame moves 3 pixels right to clear it.
               if (7 > itemCount1) {
                  g.setColor(12042482);
                  g.fillRect(menuWidth1, lineHeight + 1, 3, itemCount1 * lineHeight);
                  g.setColor(197035);
                  g.fillRect(menuWidth1, lineHeight + 1 + scrollTop1 * trackStep2, 3, itemCount1 * trackStep2 + menuTrackRemainder);
                  g.setColor(lightColors[1]);
                  g.drawLine(0, lineHeight + 1 + itemCount1 * lineHeight, menuWidth1 + 3, lineHeight + 1 + itemCount1 * lineHeight);
                  g.setColor(darkColors[1]);
                  g.drawLine(0, lineHeight + 1 + itemCount1 * lineHeight + 1, menuWidth1 + 4, lineHeight + 1 + itemCount1 * lineHeight + 1);
                  g.setColor(lightColors[1]);
                  g.drawLine(menuWidth1 + 3, 0, menuWidth1 + 3, lineHeight + 1 + itemCount1 * lineHeight);
                  g.setColor(darkColors[1]);
                  g.drawLine(menuWidth1 + 4, 0, menuWidth1 + 4, lineHeight + 1 + itemCount1 * lineHeight + 1);
                  break;
               } else {
                  g.setColor(lightColors[1]);
                  g.drawLine(0, lineHeight + 1 + itemCount1 * lineHeight, menuWidth1, lineHeight + 1 + itemCount1 * lineHeight);
                  g.setColor(darkColors[1]);
                  g.drawLine(0, lineHeight + 1 + itemCount1 * lineHeight + 1, menuWidth1 + 1, lineHeight + 1 + itemCount1 * lineHeight + 1);
                  g.setColor(lightColors[1]);
                  g.drawLine(menuWidth1, 0, menuWidth1, lineHeight + 1 + itemCount1 * lineHeight);
                  g.setColor(darkColors[1]);
                  g.drawLine(menuWidth1 + 1, 0, menuWidth1 + 1, lineHeight + 1 + itemCount1 * lineHeight + 1);
                  break;
               }
            } else if (selectedSubmenu == 3) {
               if (itemCount8 > visibleRows8) {
                  drawBar(g, 0, menuWidth3 + 3, 1);
               } else {
                  drawBar(g, 0, menuWidth3, 1);
               }

               drawChars(2, 3, BrowserMIDlet.strData[20], 0, BrowserMIDlet.strData[20].length, 16777215, g);

               for(row = 0; row < visibleRows8; ++row) {
                  if (cursorRow8 == row + scrollTop8) {
                     g.setColor(16763020);
                  } else {
                     g.setColor(16777215);
                  }

                  g.fillRect(0, lineHeight + 1 + row * lineHeight, menuWidth3, lineHeight);
                  int textColor = 2105376;
                  if (zoomLevel - 2 == row + scrollTop8) {
                     drawChars(2, lineHeight + 3 + row * lineHeight, arrowChars, 1, 1, textColor, g);
                     drawChars(10, lineHeight + 3 + row * lineHeight, BrowserMIDlet.strData[38 + row + scrollTop8], 0, BrowserMIDlet.strData[38 + row + scrollTop8].length, textColor, g);
                  } else if (row + scrollTop8 == itemCount8 - 1) {
                     drawChars(2, lineHeight + 3 + row * lineHeight, BrowserMIDlet.strData[45], 0, BrowserMIDlet.strData[45].length, textColor, g);
                  } else {
                     drawChars(2, lineHeight + 3 + row * lineHeight, BrowserMIDlet.strData[38 + row + scrollTop8], 0, BrowserMIDlet.strData[38 + row + scrollTop8].length, textColor, g);
                  }
               }

               if (itemCount8 > visibleRows8) {
                  g.setColor(12042482);
                  g.fillRect(menuWidth3, lineHeight + 1, 3, visibleRows8 * lineHeight);
                  g.setColor(197035);
                  g.fillRect(menuWidth3, lineHeight + 1 + scrollTop8 * trackStep8, 3, visibleRows8 * trackStep8 + trackRemainder8);
                  g.setColor(lightColors[1]);
                  g.drawLine(0, lineHeight + 1 + visibleRows8 * lineHeight, menuWidth3 + 3, lineHeight + 1 + visibleRows8 * lineHeight);
                  g.setColor(darkColors[1]);
                  g.drawLine(0, lineHeight + 1 + visibleRows8 * lineHeight + 1, menuWidth3 + 4, lineHeight + 1 + visibleRows8 * lineHeight + 1);
                  g.setColor(lightColors[1]);
                  g.drawLine(menuWidth3 + 3, 0, menuWidth3 + 3, lineHeight + 1 + visibleRows8 * lineHeight);
                  g.setColor(darkColors[1]);
                  g.drawLine(menuWidth3 + 4, 0, menuWidth3 + 4, lineHeight + 1 + visibleRows8 * lineHeight + 1);
                  break;
               } else {
                  g.setColor(lightColors[1]);
                  g.drawLine(0, lineHeight + 1 + visibleRows8 * lineHeight, menuWidth3, lineHeight + 1 + visibleRows8 * lineHeight);
                  g.setColor(darkColors[1]);
                  g.drawLine(0, lineHeight + 1 + visibleRows8 * lineHeight + 1, menuWidth3 + 1, lineHeight + 1 + visibleRows8 * lineHeight + 1);
                  g.setColor(lightColors[1]);
                  g.drawLine(menuWidth3, 0, menuWidth3, lineHeight + 1 + visibleRows8 * lineHeight);
                  g.setColor(darkColors[1]);
                  g.drawLine(menuWidth3 + 1, 0, menuWidth3 + 1, lineHeight + 1 + visibleRows8 * lineHeight + 1);
               }
            }
            break;
         case 3:
            drawBar(g, 0, screenWidth, 1);
            drawChars(2, 3, BrowserMIDlet.strData[6], 0, BrowserMIDlet.strData[6].length, 16777215, g);
            top = 0 + lineHeight;
            ++top;

            // Row 2 is strData[28] alone; rows 0 and 1 show strData[17 + row] with an icon from
            // row 1 of the sheet, column 0 when saveArray[1 + row] is 1 and column 1 otherwise.
            for(row = 0; row < visibleRows3; ++row) {
               if (cursorRow3 == row + scrollTop3) {
                  g.setColor(16763020);
                  g.fillRect(0, top + row * lineHeight, screenWidth, lineHeight);
               }

               if (row + scrollTop3 == 2) {
                  drawChars(2, top + 2 + row * lineHeight, BrowserMIDlet.strData[28], 0, BrowserMIDlet.strData[28].length, 2105376, g);
               } else {
                  drawChars(2, top + 2 + row * lineHeight, BrowserMIDlet.strData[17 + row + scrollTop3], 0, BrowserMIDlet.strData[17 + row + scrollTop3].length, 2105376, g);
                  g.setClip(screenWidth - 12 - 2, top + 1 + row * lineHeight, 12, 12);
                  if (BrowserMIDlet.saveArray[1 + row + scrollTop3] == 1) {
                     g.drawImage(iconImage, screenWidth - 12 - 2, top + 1 + row * lineHeight - 12, 0);
                  } else {
                     g.drawImage(iconImage, screenWidth - 12 - 2 - 12, top + 1 + row * lineHeight - 12, 0);
                  }

                  g.setClip(0, 0, screenWidth, screenHeight);
               }
            }

            if (3 > visibleRows3) {
               g.setColor(12042482);
               g.fillRect(screenWidth - 3, top, 3, visibleRows3 * lineHeight);
               g.setColor(197035);
               g.fillRect(screenWidth - 3, top + scrollTop3 * trackStep3, 3, visibleRows3 * trackStep3 + trackRemainder3);
            }
            break;
         case 4:
            drawBar(g, 0, screenWidth, 1);
            drawChars(2, 3, BrowserMIDlet.strData[7], 0, BrowserMIDlet.strData[7].length, 16777215, g);
            top = 0 + lineHeight;
            ++top;

            // Each visible row draws one wrapped line of strData[15], starting at line scrollTop4.
            for(row = 0; row < visibleRows4; ++row) {
               drawWrappedLine(g, 2, top + 2 + row * lineHeight, 0, BrowserMIDlet.strData[15], rowsA, row + scrollTop4, 2105376);
            }

            if (rowsA[0] > visibleRows4) {
               g.setColor(12042482);
               g.fillRect(screenWidth - 3, top, 3, visibleRows4 * lineHeight);
               g.setColor(197035);
               g.fillRect(screenWidth - 3, top + scrollTop4 * trackStep4, 3, visibleRows4 * trackStep4 + trackRemainder4);
            }
            break;
         case 5:
            drawBar(g, 0, screenWidth, 1);
            drawChars(2, 3, BrowserMIDlet.strData[8], 0, BrowserMIDlet.strData[8].length, 16777215, g);
            top = 0 + lineHeight;
            ++top;

            for(row = 0; row < visibleRows5; ++row) {
               drawWrappedLine(g, 2, top + 2 + row * lineHeight, 0, BrowserMIDlet.strData[16], rowsB, row + scrollTop5, 2105376);
            }

            if (rowsB[0] > visibleRows5) {
               g.setColor(12042482);
               g.fillRect(screenWidth - 3, top, 3, visibleRows5 * lineHeight);
               g.setColor(197035);
               g.fillRect(screenWidth - 3, top + scrollTop5 * trackStep5, 3, visibleRows5 * trackStep5 + trackRemainder5);
            }
            break;
         case 7:
            drawBar(g, 0, screenWidth, 1);
            // An entryCount below 2 means only the closing entry exists, which picks a different
            // title.
            if (entryCount < 2) {
               drawChars(2, 3, BrowserMIDlet.strData[32], 0, BrowserMIDlet.strData[32].length, 16777215, g);
            } else {
               drawChars(2, 3, BrowserMIDlet.strData[34], 0, BrowserMIDlet.strData[34].length, 16777215, g);
            }

            top = 0 + lineHeight;
            ++top;

            // Each entry takes two lines: the title, then the description indented to x 8.
            for(row = 0; row < visibleRows7; ++row) {
               if (cursorRow7 == row + scrollTop7) {
                  g.setColor(16763020);
                  g.fillRect(0, top + row * (lineHeight << 1), screenWidth, lineHeight << 1);
               }

               drawChars(2, top + 2 + row * (lineHeight << 1), titles[row + scrollTop7], 0, titles[row + scrollTop7].length, 2105376, g);
               drawChars(8, top + 2 + row * (lineHeight << 1) + lineHeight, descriptions[row + scrollTop7], 0, descriptions[row + scrollTop7].length, 7829367, g);
            }

            if (entryCount > visibleRows7) {
               g.setColor(12042482);
               g.fillRect(screenWidth - 3, top, 3, visibleRows7 * (lineHeight << 1));
               g.setColor(197035);
               g.fillRect(screenWidth - 3, top + scrollTop7 * trackStep7, 3, visibleRows7 * trackStep7 + trackRemainder7);
            }
            break;
         case 8:
            drawBar(g, 0, screenWidth, 1);
            drawChars(2, 3, BrowserMIDlet.strData[34], 0, BrowserMIDlet.strData[34].length, 16777215, g);
            top = 0 + lineHeight;
            ++top;
            drawChars(2, top + 2, BrowserMIDlet.strData[35], 0, BrowserMIDlet.strData[35].length, 2105376, g);
            break;
         // Position editor: rows for north, east, strData[46] and strData[28], with the row at
         // highlightRow filled.
         case 9:
            drawBar(g, 0, screenWidth, 1);
            drawChars(2, 3, BrowserMIDlet.strData[22], 0, BrowserMIDlet.strData[22].length, 16777215, g);
            top = 0 + lineHeight;
            ++top;
            if (highlightRow == 0) {
               g.setColor(16763020);
               g.fillRect(0, top, screenWidth, lineHeight);
            }

            drawChars(2, top + 2, BrowserMIDlet.strData[30], 0, BrowserMIDlet.strData[30].length, 2105376, g);
            if (editField == 1) {
               value = 16737792;
               // The edited pair blinks: one value of frameCounter in four picks the other colour.
               if ((frameCounter & 3) < 1) {
                  value = 16763020;
               }

               // Each position part is two digits plus a separator, so field n starts at char 3n.
               // Example: offset 2 highlights chars 6 and 7, the seconds written by movePosition.
               if (editOffsetA > 0) {
                  drawChars(2 + measureText(BrowserMIDlet.strData[30], 0, 3 * editOffsetA), top + 2, BrowserMIDlet.strData[30], 3 * editOffsetA, 2, value, g);
               } else {
                  // Offset 0 needs no measuring, since that pair starts at the text's left edge.
                  drawChars(2, top + 2, BrowserMIDlet.strData[30], 3 * editOffsetA, 2, value, g);
               }
            }

            if (highlightRow == 1) {
               g.setColor(16763020);
               g.fillRect(0, top + lineHeight, screenWidth, lineHeight);
            }

            drawChars(2, top + 2 + lineHeight, BrowserMIDlet.strData[31], 0, BrowserMIDlet.strData[31].length, 2105376, g);
            if (editField == 2) {
               value = 16737792;
               if ((frameCounter & 3) < 1) {
                  value = 16763020;
               }

               if (editOffsetB > 0) {
                  drawChars(2 + measureText(BrowserMIDlet.strData[31], 0, 3 * editOffsetB), top + 2 + lineHeight, BrowserMIDlet.strData[31], 3 * editOffsetB, 2, value, g);
               } else {
                  drawChars(2, top + 2 + lineHeight, BrowserMIDlet.strData[31], 3 * editOffsetB, 2, value, g);
               }
            }

            if (highlightRow == 2) {
               g.setColor(16763020);
               g.fillRect(0, top + 2 * lineHeight, screenWidth, lineHeight);
            }

            drawChars(2, top + 2 + 2 * lineHeight, BrowserMIDlet.strData[46], 0, BrowserMIDlet.strData[46].length, 13243, g);
            if (highlightRow == 3) {
               g.setColor(16763020);
               g.fillRect(0, top + 3 * lineHeight, screenWidth, lineHeight);
            }

            drawChars(2, top + 2 + 3 * lineHeight, BrowserMIDlet.strData[28], 0, BrowserMIDlet.strData[28].length, 2105376, g);
         }
      }

      // The footer holds a left and a right softkey label, the right one aligned 2 pixels from the
      // edge: the map without a popup uses strData[11] and [12], the start screen [10] and [13],
      // the entries [10] and [12], the message only [12], and all other states [10] plus [12] once
      // ready is set.
      if (hasFullCanvas) {
         drawBar(g, viewHeight, screenWidth, 0);
         if (screenState == 2 && selectedSubmenu == 0) {
            drawChars(2, screenHeight + 2 - lineHeight, BrowserMIDlet.strData[11], 0, BrowserMIDlet.strData[11].length, 16777215, g);
            drawChars(screenWidth - 2 - measureText(BrowserMIDlet.strData[12], 0, BrowserMIDlet.strData[12].length), screenHeight + 2 - lineHeight, BrowserMIDlet.strData[12], 0, BrowserMIDlet.strData[12].length, 16777215, g);
         } else if (screenState == 0) {
            drawChars(2, screenHeight + 2 - lineHeight, BrowserMIDlet.strData[10], 0, BrowserMIDlet.strData[10].length, 16777215, g);
            drawChars(screenWidth - 2 - measureText(BrowserMIDlet.strData[13], 0, BrowserMIDlet.strData[13].length), screenHeight + 2 - lineHeight, BrowserMIDlet.strData[13], 0, BrowserMIDlet.strData[13].length, 16777215, g);
         } else if (screenState == 7) {
            drawChars(2, screenHeight + 2 - lineHeight, BrowserMIDlet.strData[10], 0, BrowserMIDlet.strData[10].length, 16777215, g);
            drawChars(screenWidth - 2 - measureText(BrowserMIDlet.strData[12], 0, BrowserMIDlet.strData[12].length), screenHeight + 2 - lineHeight, BrowserMIDlet.strData[12], 0, BrowserMIDlet.strData[12].length, 16777215, g);
         } else if (screenState == 8) {
            drawChars(screenWidth - 2 - measureText(BrowserMIDlet.strData[12], 0, BrowserMIDlet.strData[12].length), screenHeight + 2 - lineHeight, BrowserMIDlet.strData[12], 0, BrowserMIDlet.strData[12].length, 16777215, g);
         } else {
            drawChars(2, screenHeight + 2 - lineHeight, BrowserMIDlet.strData[10], 0, BrowserMIDlet.strData[10].length, 16777215, g);
            if (ready) {
               drawChars(screenWidth - 2 - measureText(BrowserMIDlet.strData[12], 0, BrowserMIDlet.strData[12].length), screenHeight + 2 - lineHeight, BrowserMIDlet.strData[12], 0, BrowserMIDlet.strData[12].length, 16777215, g);
            }
         }
      }

      // Drawn last, over everything, in the top-right corner using the animated row-0 frames.
      if (showZoomIcon) {
         g.setClip(screenWidth - 12 - 2, 2, 12, 12);
         g.drawImage(iconImage, screenWidth - 12 - 2 - (animTimer >> 1 & 3) * 12, 2, 0);
         g.setClip(0, 0, screenWidth, screenHeight);
      }

   }

   private static void movePosition(int rowDelta, int columnDelta) {
      // Turns map movement into a position change. At zoom 8, each row pixel is worth 6.5 hundredths
      // and each column pixel 10. Other zooms scale this by scaleFactors[zoom] / scaleFactors[8].
      // Example: zoom 5 with rowDelta 5 gives 5*65*200/20/10 = 325 hundredths, and columnDelta 1
      // gives 100. Integer division drops fractions, so at zoom 8 one row pixel adds 6.
      int scaledRows = rowDelta * 65 * scaleFactors[zoomLevel] / scaleFactors[8] / 10;
      int scaledColumns = columnDelta * 10 * scaleFactors[zoomLevel] / scaleFactors[8];
      northHundredths += scaledRows;

      // The carries keep hundredths in 0..99 and seconds and minutes in 0..59. Degrees are not
      // wrapped here; clampPosition bounds them.
      while(northHundredths >= 100) {
         northHundredths -= 100;
         ++northSeconds;
         if (northSeconds >= 60) {
            northSeconds -= 60;
            ++northMinutes;
            if (northMinutes >= 60) {
               northMinutes -= 60;
               ++northDegrees;
            }
         }
      }

      while(northHundredths < 0) {
         northHundredths += 100;
         --northSeconds;
         if (northSeconds < 0) {
            northSeconds += 60;
            --northMinutes;
            if (northMinutes < 0) {
               northMinutes += 60;
               --northDegrees;
            }
         }
      }

      eastHundredths += scaledColumns;

      while(eastHundredths >= 100) {
         eastHundredths -= 100;
         ++eastSeconds;
         if (eastSeconds >= 60) {
            eastSeconds -= 60;
            ++eastMinutes;
            if (eastMinutes >= 60) {
               eastMinutes -= 60;
               ++eastDegrees;
            }
         }
      }

      while(eastHundredths < 0) {
         eastHundredths += 100;
         --eastSeconds;
         if (eastSeconds < 0) {
            eastSeconds += 60;
            --eastMinutes;
            if (eastMinutes < 0) {
               eastMinutes += 60;
               --eastDegrees;
            }
         }
      }

      // The digits go into fixed places of strData rows 30 (north) and 31 (east): degrees at 0 and
      // 1, minutes at 3 and 4, seconds at 6 and 7, hundredths at 9 and 10; the characters between
      // them are left as they are. Each part must be in 0..99 to give two digits.
      BrowserMIDlet.strData[30][0] = (char)('0' + northDegrees / 10);
      BrowserMIDlet.strData[30][1] = (char)('0' + northDegrees % 10);
      BrowserMIDlet.strData[30][3] = (char)('0' + northMinutes / 10);
      BrowserMIDlet.strData[30][4] = (char)('0' + northMinutes % 10);
      BrowserMIDlet.strData[30][6] = (char)('0' + northSeconds / 10);
      BrowserMIDlet.strData[30][7] = (char)('0' + northSeconds % 10);
      BrowserMIDlet.strData[30][9] = (char)('0' + northHundredths / 10);
      BrowserMIDlet.strData[30][10] = (char)('0' + northHundredths % 10);
      BrowserMIDlet.strData[31][0] = (char)('0' + eastDegrees / 10);
      BrowserMIDlet.strData[31][1] = (char)('0' + eastDegrees % 10);
      BrowserMIDlet.strData[31][3] = (char)('0' + eastMinutes / 10);
      BrowserMIDlet.strData[31][4] = (char)('0' + eastMinutes % 10);
      BrowserMIDlet.strData[31][6] = (char)('0' + eastSeconds / 10);
      BrowserMIDlet.strData[31][7] = (char)('0' + eastSeconds % 10);
      BrowserMIDlet.strData[31][9] = (char)('0' + eastHundredths / 10);
      BrowserMIDlet.strData[31][10] = (char)('0' + eastHundredths % 10);
   }

   /**
    * Stores both positions, then refreshes the same text as updatePositionText.
    */
   public static final void setPosition(int nDegrees, int nMinutes, int nSeconds, int nHundredths, int eDegrees, int eMinutes, int eSeconds, int eHundredths) {
      northDegrees = nDegrees;
      northMinutes = nMinutes;
      northSeconds = nSeconds;
      northHundredths = nHundredths;
      eastDegrees = eDegrees;
      eastMinutes = eMinutes;
      eastSeconds = eSeconds;
      eastHundredths = eHundredths;
      BrowserMIDlet.strData[30][0] = (char)('0' + northDegrees / 10);
      BrowserMIDlet.strData[30][1] = (char)('0' + northDegrees % 10);
      BrowserMIDlet.strData[30][3] = (char)('0' + northMinutes / 10);
      BrowserMIDlet.strData[30][4] = (char)('0' + northMinutes % 10);
      BrowserMIDlet.strData[30][6] = (char)('0' + northSeconds / 10);
      BrowserMIDlet.strData[30][7] = (char)('0' + northSeconds % 10);
      BrowserMIDlet.strData[30][9] = (char)('0' + northHundredths / 10);
      BrowserMIDlet.strData[30][10] = (char)('0' + northHundredths % 10);
      BrowserMIDlet.strData[31][0] = (char)('0' + eastDegrees / 10);
      BrowserMIDlet.strData[31][1] = (char)('0' + eastDegrees % 10);
      BrowserMIDlet.strData[31][3] = (char)('0' + eastMinutes / 10);
      BrowserMIDlet.strData[31][4] = (char)('0' + eastMinutes % 10);
      BrowserMIDlet.strData[31][6] = (char)('0' + eastSeconds / 10);
      BrowserMIDlet.strData[31][7] = (char)('0' + eastSeconds % 10);
      BrowserMIDlet.strData[31][9] = (char)('0' + eastHundredths / 10);
      BrowserMIDlet.strData[31][10] = (char)('0' + eastHundredths % 10);
      // A leading zero is added only below 10, so each part from 0 to 99 gives exactly two digits.
      StringBuffer startText = new StringBuffer();
      if (northDegrees < 10) {
         startText.append("0");
      }

      startText.append(northDegrees);
      if (northMinutes < 10) {
         startText.append("0");
      }

      startText.append(northMinutes);
      if (northSeconds < 10) {
         startText.append("0");
      }

      startText.append(northSeconds);
      if (northHundredths < 10) {
         startText.append("0");
      }

      startText.append(northHundredths);
      northText = startText.toString();
      StringBuffer endText = new StringBuffer();
      if (eastDegrees < 10) {
         endText.append("0");
      }

      endText.append(eastDegrees);
      if (eastMinutes < 10) {
         endText.append("0");
      }

      endText.append(eastMinutes);
      if (eastSeconds < 10) {
         endText.append("0");
      }

      endText.append(eastSeconds);
      if (eastHundredths < 10) {
         endText.append("0");
      }

      endText.append(eastHundredths);
      eastText = endText.toString();
   }

   /**
    * Rewrites the digit places of strData rows 30 and 31 and rebuilds northText and eastText from
    * the current parts; for example east 16, 35, 23, 7 gives "16352307". Call it after changing
    * any part directly.
    */
   public static final void updatePositionText() {
      BrowserMIDlet.strData[30][0] = (char)('0' + northDegrees / 10);
      BrowserMIDlet.strData[30][1] = (char)('0' + northDegrees % 10);
      BrowserMIDlet.strData[30][3] = (char)('0' + northMinutes / 10);
      BrowserMIDlet.strData[30][4] = (char)('0' + northMinutes % 10);
      BrowserMIDlet.strData[30][6] = (char)('0' + northSeconds / 10);
      BrowserMIDlet.strData[30][7] = (char)('0' + northSeconds % 10);
      BrowserMIDlet.strData[30][9] = (char)('0' + northHundredths / 10);
      BrowserMIDlet.strData[30][10] = (char)('0' + northHundredths % 10);
      BrowserMIDlet.strData[31][0] = (char)('0' + eastDegrees / 10);
      BrowserMIDlet.strData[31][1] = (char)('0' + eastDegrees % 10);
      BrowserMIDlet.strData[31][3] = (char)('0' + eastMinutes / 10);
      BrowserMIDlet.strData[31][4] = (char)('0' + eastMinutes % 10);
      BrowserMIDlet.strData[31][6] = (char)('0' + eastSeconds / 10);
      BrowserMIDlet.strData[31][7] = (char)('0' + eastSeconds % 10);
      BrowserMIDlet.strData[31][9] = (char)('0' + eastHundredths / 10);
      BrowserMIDlet.strData[31][10] = (char)('0' + eastHundredths % 10);
      StringBuffer startText = new StringBuffer();
      if (northDegrees < 10) {
         startText.append("0");
      }

      startText.append(northDegrees);
      if (northMinutes < 10) {
         startText.append("0");
      }

      startText.append(northMinutes);
      if (northSeconds < 10) {
         startText.append("0");
      }

      startText.append(northSeconds);
      if (northHundredths < 10) {
         startText.append("0");
      }

      startText.append(northHundredths);
      northText = startText.toString();
      StringBuffer endText = new StringBuffer();
      if (eastDegrees < 10) {
         endText.append("0");
      }

      endText.append(eastDegrees);
      if (eastMinutes < 10) {
         endText.append("0");
      }

      endText.append(eastMinutes);
      if (eastSeconds < 10) {
         endText.append("0");
      }

      endText.append(eastSeconds);
      if (eastHundredths < 10) {
         endText.append("0");
      }

      endText.append(eastHundredths);
      eastText = endText.toString();
   }

   /**
    * Snapshot for restorePosition. The live and saved fields start with matching defaults.
    */
   public static final void savePosition() {
      savedNorthDegrees = northDegrees;
      savedNorthMinutes = northMinutes;
      savedNorthSeconds = northSeconds;
      savedNorthHundredths = northHundredths;
      savedEastDegrees = eastDegrees;
      savedEastMinutes = eastMinutes;
      savedEastSeconds = eastSeconds;
      savedEastHundredths = eastHundredths;
      // The tiles on the map stay centred on the texts, so restorePosition puts them back.
      savedNorthText = northText;
      savedEastText = eastText;
      // The refresh comes after the copy, so the saved texts are those built by the previous
      // refresh while the saved parts are the current ones.
      updatePositionText();
   }

   public static final void restorePosition() {
      northDegrees = savedNorthDegrees;
      northMinutes = savedNorthMinutes;
      northSeconds = savedNorthSeconds;
      northHundredths = savedNorthHundredths;
      eastDegrees = savedEastDegrees;
      eastMinutes = savedEastMinutes;
      eastSeconds = savedEastSeconds;
      eastHundredths = savedEastHundredths;
      // Order matters: the refresh rebuilds the texts from the restored parts and the saved texts
      // then replace them; the other way round would lose the saved texts.
      updatePositionText();
      northText = savedNorthText;
      eastText = savedEastText;
   }

   /**
    * Runs once per tick. In cursor mode the keys move only the cursor. Otherwise they pan the view
    * and its target together and move the position for each axis. lastKey values 1, 2, 5 and 6
    * match the Canvas UP, LEFT, RIGHT and DOWN game actions. secondKey values 49, 51, 55 and 57
    * match KEY_NUM1, KEY_NUM3, KEY_NUM7 and KEY_NUM9, which drive the diagonals.
    */
   public static final void updateMovement() {
      boolean moved = false;
      // The cursor is drawn at the centre minus (cursor - view), so adding to cursorX or cursorY
      // moves it left or up on screen, matching the LEFT and UP keys.
      if (cursorMode) {
         if (lastKey == 2) {
            cursorX += panStepX;
            moved = true;
         }

         if (lastKey == 5) {
            cursorX -= panStepX;
            moved = true;
         }

         if (lastKey == 1) {
            cursorY += panStepY;
            moved = true;
         }

         if (lastKey == 6) {
            cursorY -= panStepY;
            moved = true;
         }

         // Diagonals apply both steps in one tick: KEY_NUM1 goes up-left, 3 up-right, 7 down-left
         // and 9 down-right.
         if (secondKey == 49) {
            cursorX += panStepX;
            cursorY += panStepY;
            moved = true;
         }

         if (secondKey == 51) {
            cursorX -= panStepX;
            cursorY += panStepY;
            moved = true;
         }

         if (secondKey == 57) {
            cursorX -= panStepX;
            cursorY -= panStepY;
            moved = true;
         }

         if (secondKey == 55) {
            cursorX += panStepX;
            cursorY -= panStepY;
            moved = true;
         }
      } else {
         // Adding to viewX shifts the tiles right, because they are drawn at +viewX. Horizontal
         // moves reach movePosition as columnDelta with the opposite sign; vertical moves reach it
         // as rowDelta with the same sign.
         if (lastKey == 2 && allowDown == 1) {
            movePosition(0, -panStepX);
            viewX += panStepX;
            targetViewX += panStepX;
            moved = true;
         }

         if (lastKey == 5 && allowRight == 1) {
            movePosition(0, panStepX);
            viewX -= panStepX;
            targetViewX -= panStepX;
            moved = true;
         }

         if (lastKey == 1 && allowLeft == 1) {
            movePosition(panStepY, 0);
            viewY += panStepY;
            targetViewY += panStepY;
            moved = true;
         }

         if (lastKey == 6 && allowUp == 1) {
            movePosition(-panStepY, 0);
            viewY -= panStepY;
            targetViewY -= panStepY;
            moved = true;
         }

         // Diagonal pans skip the allow flags and call movePosition once per axis.
         if (secondKey == 49) {
            movePosition(0, -panStepX);
            viewX += panStepX;
            targetViewX += panStepX;
            movePosition(panStepY, 0);
            viewY += panStepY;
            targetViewY += panStepY;
            moved = true;
         }

         if (secondKey == 51) {
            movePosition(0, panStepX);
            viewX -= panStepX;
            targetViewX -= panStepX;
            movePosition(panStepY, 0);
            viewY += panStepY;
            targetViewY += panStepY;
            moved = true;
         }

         if (secondKey == 57) {
            movePosition(0, panStepX);
            viewX -= panStepX;
            targetViewX -= panStepX;
            movePosition(-panStepY, 0);
            viewY -= panStepY;
            targetViewY -= panStepY;
            moved = true;
         }

         if (secondKey == 55) {
            movePosition(0, -panStepX);
            viewX += panStepX;
            targetViewX += panStepX;
            movePosition(-panStepY, 0);
            viewY -= panStepY;
            targetViewY -= panStepY;
            moved = true;
         }
      }

      int step;
      // Eases the view toward its target one pixel at a time, at most 4 * panStep pixels per call,
      // with one position unit per pixel. moved stays true only while more than that distance
      // remains.
      for(step = 0; step < panStepX << 2; ++step) {
         // Any easing step overrides the moved value set by the keys, so the last gap decides the
         // speed change below. Example: a target 30 pixels left of the view with panStepX 5 lets
         // 20 steps run; moved stays true until the gap falls to 20, is false after the last step,
         // and 10 pixels are left for the next tick.
         if (viewX > targetViewX) {
            --viewX;
            movePosition(0, 1);
            if (viewX - targetViewX > panStepX << 2) {
               moved = true;
            } else {
               moved = false;
            }
         }

         if (viewX < targetViewX) {
            ++viewX;
            movePosition(0, -1);
            if (targetViewX - viewX > panStepX << 2) {
               moved = true;
            } else {
               moved = false;
            }
         }
      }

      for(step = 0; step < panStepY << 2; ++step) {
         if (viewY > targetViewY) {
            --viewY;
            movePosition(-1, 0);
            if (viewY - targetViewY > panStepY << 2) {
               moved = true;
            } else {
               moved = false;
            }
         }

         if (viewY < targetViewY) {
            ++viewY;
            movePosition(1, 0);
            if (targetViewY - viewY > panStepY << 2) {
               moved = true;
            } else {
               moved = false;
            }
         }
      }

      // Moving speeds panning up by one pixel per tick to twice the base step, and idling slows it
      // back; for example stepX 5 reaches 10 after five moving ticks.
      if (moved) {
         if (panStepX < stepX << 1) {
            ++panStepX;
         }

         if (panStepY < stepY << 1) {
            ++panStepY;
         }
      } else {
         if (panStepX > stepX) {
            --panStepX;
         }

         if (panStepY > stepY) {
            --panStepY;
         }
      }

      // Once the view has scrolled by half a screen, recycle the tiles of the edge that left the view.
      if (viewX <= -halfWidth) {
         // Example: with halfWidth 88, viewX -88 becomes 0, the left column of tiles moves from
         // column -1 to 2, each of those tiles is queued, and the rows of tileOrder rotate left so
         // those tiles land in slots 2, 5 and 8. Label offsets move by the same amount, so the
         // labels keep their place on screen.
         viewX += halfWidth;
         targetViewX += halfWidth;
         tileColumns[tileOrder[3]] += 3;
         enqueue(tileOrder[3] + 1);
         tileColumns[tileOrder[0]] += 3;
         enqueue(tileOrder[0] + 1);
         tileColumns[tileOrder[6]] += 3;
         enqueue(tileOrder[6] + 1);
         int middle = tileOrder[3];
         tileOrder[3] = tileOrder[4];
         tileOrder[4] = tileOrder[5];
         tileOrder[5] = middle;
         int upper = tileOrder[0];
         tileOrder[0] = tileOrder[1];
         tileOrder[1] = tileOrder[2];
         tileOrder[2] = upper;
         int lower = tileOrder[6];
         tileOrder[6] = tileOrder[7];
         tileOrder[7] = tileOrder[8];
         tileOrder[8] = lower;

         for(int index = 0; index < 12; ++index) {
            if (labels[index] != null) {
               labelOffsetX[index] -= halfWidth;
            }
         }
      }

      // viewX above 0 is the mirror case: the right column moves three places left into slots 0, 3
      // and 6. Because this test is > 0 while the other is <= -halfWidth, one wrap leaves viewX in
      // -halfWidth + 1..0.
      if (viewX > 0) {
         viewX -= halfWidth;
         targetViewX -= halfWidth;
         tileColumns[tileOrder[5]] -= 3;
         enqueue(tileOrder[5] + 1);
         tileColumns[tileOrder[2]] -= 3;
         enqueue(tileOrder[2] + 1);
         tileColumns[tileOrder[8]] -= 3;
         enqueue(tileOrder[8] + 1);
         int middle = tileOrder[5];
         tileOrder[5] = tileOrder[4];
         tileOrder[4] = tileOrder[3];
         tileOrder[3] = middle;
         int upper = tileOrder[2];
         tileOrder[2] = tileOrder[1];
         tileOrder[1] = tileOrder[0];
         tileOrder[0] = upper;
         int lower = tileOrder[8];
         tileOrder[8] = tileOrder[7];
         tileOrder[7] = tileOrder[6];
         tileOrder[6] = lower;

         for(int index = 0; index < 12; ++index) {
            if (labels[index] != null) {
               labelOffsetX[index] += halfWidth;
            }
         }
      }

      // Vertical wraps work the same way on rows, moving the top row three rows down into slots 6,
      // 7 and 8.
      if (viewY <= -halfHeight) {
         viewY += halfHeight;
         targetViewY += halfHeight;
         tileRows[tileOrder[1]] += 3;
         enqueue(tileOrder[1] + 1);
         tileRows[tileOrder[0]] += 3;
         enqueue(tileOrder[0] + 1);
         tileRows[tileOrder[2]] += 3;
         enqueue(tileOrder[2] + 1);
         int center = tileOrder[1];
         tileOrder[1] = tileOrder[4];
         tileOrder[4] = tileOrder[7];
         tileOrder[7] = center;
         int left = tileOrder[0];
         tileOrder[0] = tileOrder[3];
         tileOrder[3] = tileOrder[6];
         tileOrder[6] = left;
         int right = tileOrder[2];
         tileOrder[2] = tileOrder[5];
         tileOrder[5] = tileOrder[8];
         tileOrder[8] = right;

         for(int index = 0; index < 12; ++index) {
            if (labels[index] != null) {
               labelOffsetY[index] -= halfHeight;
            }
         }
      }

      // Here the bottom row moves three rows up into slots 0, 1 and 2.
      if (viewY > 0) {
         viewY -= halfHeight;
         targetViewY -= halfHeight;
         tileRows[tileOrder[7]] -= 3;
         enqueue(tileOrder[7] + 1);
         tileRows[tileOrder[6]] -= 3;
         enqueue(tileOrder[6] + 1);
         tileRows[tileOrder[8]] -= 3;
         enqueue(tileOrder[8] + 1);
         int center = tileOrder[7];
         tileOrder[7] = tileOrder[4];
         tileOrder[4] = tileOrder[1];
         tileOrder[1] = center;
         int left = tileOrder[6];
         tileOrder[6] = tileOrder[3];
         tileOrder[3] = tileOrder[0];
         tileOrder[0] = left;
         int right = tileOrder[8];
         tileOrder[8] = tileOrder[5];
         tileOrder[5] = tileOrder[2];
         tileOrder[2] = right;

         for(int index = 0; index < 12; ++index) {
            if (labels[index] != null) {
               labelOffsetY[index] += halfHeight;
            }
         }
      }

   }

   /**
    * Removes and returns the front tile number, 0 when the queue is empty, shifting the rest
    * forward and clearing the last slot.
    */
   public static final int pollQueue() {
      int head = moveQueue[0];

      for(int index = 0; index < 9; ++index) {
         moveQueue[index] = moveQueue[index + 1];
      }

      moveQueue[9] = 0;
      if (queueCount > 0) {
         --queueCount;
      }

      return head;
   }

   /**
    * Scans all ten slots, so an empty slot makes a search for 0 succeed; callers pass tile index +
    * 1 to stay clear of it.
    */
   public static final boolean containsQueued(int value) {
      boolean found = false;

      for(int index = 0; index < 10; ++index) {
         if (moveQueue[index] == value) {
            found = true;
         }
      }

      return found;
   }

   /**
    * Skips numbers already queued. Once nine are waiting, queueCount stays at 9 and each new
    * number replaces whatever is in the last slot.
    */
   private static void enqueue(int value) {
      if (!containsQueued(value)) {
         moveQueue[queueCount] = value;
         if (queueCount < 9) {
            ++queueCount;
         }
      }

   }

   /**
    * Fills a bar lineHeight + 1 tall from x 0, with style 1 for title bars at the top and any
    * other style for the footer; list content starts right below it at lineHeight + 1.
    */
   private static void drawBar(Graphics g, int y, int width, int style) {
      if (style == 1) {
         g.setColor(16737792);
      } else {
         g.setColor(14188);
      }

      g.fillRect(0, y, width, lineHeight + 1);
   }

   /**
    * Nulling every slot hides all labels, since paint draws only non-null slots.
    */
   public static final void clearLabels() {
      for(int index = 0; index < 12; ++index) {
         labels[index] = null;
      }

   }

   private static int measureText(char[] chars, int offset, int length) {
      return font.charsWidth(chars, offset, length);
   }

   private static int measureChar(char ch) {
      return font.charWidth(ch);
   }

   // Each line is packed as (start << 16) + length, with 32768 added when the line was cut short.
   private static int[] wrapText(char[] text, int maxWidth, int targetOffset) {
      int lineLength = text.length;
      int lineCount = 0;
      int[] lines = new int[50];
      // maxChars is how many letters i fit in maxWidth, at least 1, and bounds how many characters
      // one line can scan.
      int maxChars = Math.max(maxWidth / measureChar('i'), 1);
      int start = 0;

      // Each pass emits one line, up to 50. The inner scan stops at the first '|', at the last
      // character of the text, or once the width is over maxWidth after a space has been seen.
      for(int textLength = text.length; lineLength >= 0 && lineCount < 50; ++lineCount) {
         int width = 0;
         lineLength = Math.min(maxChars, textLength - start);
         int fitCount = -1;
         int endBreak = -1;
         int pipeBreak = -1;
         int spaceBreak = -1;
         int truncated = 0;
         if (lineLength <= 0) {
            break;
         }

         for(int pos = 0; pos < lineLength && endBreak == -1 && pipeBreak == -1; ++pos) {
            if (width <= maxWidth) {
               fitCount = pos + 1;
            } else if (spaceBreak >= 0) {
               break;
            }

            char ch;
            if ((ch = text[start + pos]) == ' ') {
               spaceBreak = pos;
            } else if (pipeBreak == -1 && ch == '|') {
               pipeBreak = pos;
            } else if (endBreak == -1 && pos == lineLength - 1 && start + lineLength == text.length) {
               endBreak = pos + 1;
            }

            width += measureChar(ch);
         }

         // The break chosen is the last space, overridden by a '|', which is overridden by the end
         // of the text. Example: "ab cd" on a wide line finds a space at 2 and the end at 5, so
         // the line is all five characters.
         if (spaceBreak > -1) {
            lineLength = spaceBreak;
         }

         if (pipeBreak > -1) {
            lineLength = pipeBreak;
         }

         if (endBreak > -1) {
            lineLength = endBreak;
         }

         boolean skipSeparator = true;
         // fitCount counts the characters that start within maxWidth. When the chosen break lies
         // beyond it, the line is cut 3 characters short of that count and flagged, and the next
         // line starts right after the cut instead of skipping a separator.
         if (fitCount < lineLength) {
            skipSeparator = false;
            truncated = 1;
            lineLength = fitCount - 3;
         }

         measureText(text, start, lineLength);
         // Example of packing: a line starting at 40 with 25 characters is 40 * 65536 + 25 =
         // 2621465, or 2654233 when it was cut.
         lines[lineCount] = (start << 16) + lineLength + (truncated != 0 ? 32768 : 0);
         start += lineLength + (skipSeparator ? 1 : 0);
      }

      int[] result = new int[lineCount + 6];
      int targetLine = lineCount;
      result[4] = lineCount * lineHeight;

      for(int line = 0; line < lineCount; ++line) {
         if (line * lineHeight < targetOffset && (line + 1) * lineHeight >= targetOffset) {
            result[4] = line * lineHeight;
            targetLine = line;
         }
      }

      result[0] = lineCount;
      result[1] = targetLine;
      result[2] = maxWidth;
      result[5] = 0;
      System.arraycopy(lines, 0, result, 6, lineCount);
      return result;
   }

   /**
    * Unpacks lines[6 + line]: the start from the high 16 bits, the length from the low 15 and bit
    * 15 as the cut flag. align 0 draws at x, 1 centres and 2 right-aligns within lines[2], and a
    * cut line gets a dash after its text.
    */
   private static void drawWrappedLine(Graphics g, int x, int y, int align, char[] text, int[] lines, int line, int color) {
      int offset = 0;
      int start = lines[6 + line] >>> 16;
      int count = lines[6 + line] & 0xffff;
      int truncated = 0;
      if (count >>> 15 == 1) {
         count &= 32767;
         truncated = 1;
      }

      int width = measureText(text, start, count);
      switch(align) {
      case 1:
         offset = lines[2] - width >> 1;
         break;
      case 2:
         offset = lines[2] - width;
      }

      drawChars(x + offset, y, text, start, count, color, g);
      if (truncated != 0) {
         drawChars(x + offset + width, y, dashChars, 0, 1, color, g);
      }

   }

   /**
    * Draws nothing when length is 0 or less.
    */
   private static void drawChars(int x, int y, char[] chars, int offset, int length, int color, Graphics g) {
      // Sets the font and colour on every call, so the colour left on g afterwards is the text
      // colour; the fills in paint set their own colour first.
      if (length > 0) {
         g.setFont(font);
         g.setColor(color);
         g.drawChars(chars, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
      }

   }
}
