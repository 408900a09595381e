import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

//Internet thread class
public final class RequestThread
extends
Thread
{
    //Others
    public static int state = 0; //0 main, 1 tiles, 2 search, 3 selected entry

    //Network objects
    public static HttpConnection connection;
    public static InputStream inputStream;

    //Objects
    public static MapScreen map; //Map screen

    public static BrowserMIDlet midlet;

    public static boolean failed; //If network request failed
    public static byte[] response=null; //Request data

    //Constructor
    public RequestThread(MapScreen m, BrowserMIDlet mid)
    {
        map = m;
        midlet = mid;
    }

    //Thread run
    public final void run()
    {
        // Each cycle takes at least 600 ms: a dispatch of 150 ms is followed by a wait of 450 ms.
        // Only an interrupt ends the thread.
        try
        {
            while (true)
            {
                long startTime = System.currentTimeMillis();
                System.gc();
                dispatch();
                long totalTime = System.currentTimeMillis() - startTime;
                Thread.yield();
                if (totalTime < 600)
                {
                    synchronized(this)
                    {
                        wait(600 - totalTime);
                    }
                }
            }
        }
        catch (InterruptedException e)
        {
            //Exit
        }
    }//run

    private static void loadSearch() //Load search
    {
        // Holds 0 during the request and -1 afterwards, just as loadTile holds the tile index
        // while loading.
        map.selectedIndex  = 0;

        //HTTP request
        String httpString = "?typ=10&ql="+BrowserMIDlet.convertWebChars(BrowserMIDlet.tfText.getString());
        failed = false; //Not failed
        response = null; //Request data
        System.gc();
        //Server request
        try
        {
            response = fetch(httpString);
        }
        catch (Exception e)
        {
            //If error
            response = null;
            failed = true;
            // A network failure leaves response null and raises the error flag; no other response
            // handling runs.
            map.menuMode = 1;
        }//try
        //Request done
        if (!failed)
        {
            //When error
            if ((response != null) && (response.length > 3) && (response[0] == '+') && (response[1] == '4') && (response[2] == '0')) //+40*** - Not found
            {
                //Set search back
                BrowserMIDlet.tfText.setString(new String(BrowserMIDlet.strSearch));
            }
            else
            {
                //Save found
                BrowserMIDlet.strSearch = BrowserMIDlet.tfText.getString().toCharArray();
            }
            // Any not-found response restores the old search text above and shows the list empty;
            // "+400" also matches the list test.
            if ((response != null) && (response.length > 3) && (response[0] == '+') && (((response[1] == '4') && (response[2] == '0')) || ((response[2] == '0') && (response[3] == '0')))) //+*00 - List, +40* - Not found
            {
                //Entries from string
                map.parseEntries(response);
                //Display entries
                map.screenState = 7;
            }
            else if ((response != null) && (response.length > 2) && !((response[0] == 'E') && (response[1] == 'r') && (response[2] == 'r'))) //Not an error
            {
                //Format: gpsx;gpsy;zoom
                StringBuffer sb = new StringBuffer();
                int position = 0; //global index
                while ((char)response[position] != ';') //Up to ;
                {
                    sb.append((char)(response[position] & 0xFF));
                    position++;
                }
                map.northText = BrowserMIDlet.convertCzChars(sb.toString()); position++;
                sb = new StringBuffer();
                while ((char)response[position] != ';') //Up to ;
                {
                    sb.append((char)(response[position] & 0xFF));
                    position++;
                }
                map.eastText = BrowserMIDlet.convertCzChars(sb.toString()); position++;
                String zoomString;
                //Zoom
                sb = new StringBuffer();
                while (position < response.length)
                {
                    sb.append((char)(response[position] & 0xFF));
                    position++;
                }
                zoomString = BrowserMIDlet.convertCzChars(sb.toString());
                // Each 8-digit field is split into four 2-digit numbers, e.g. "50071234" becomes
                // 50, 7, 12, 34.
                map.setPosition(Integer.parseInt(map.northText.substring(0,2)),Integer.parseInt(map.northText.substring(2,4)),Integer.parseInt(map.northText.substring(4,6)),Integer.parseInt(map.northText.substring(6,8)),Integer.parseInt(map.eastText.substring(0,2)),Integer.parseInt(map.eastText.substring(2,4)),Integer.parseInt(map.eastText.substring(4,6)),Integer.parseInt(map.eastText.substring(6,8)));
                // After a successful search, the canvas shows the menu command instead of OK.
                if (!MapScreen.hasFullCanvas)
                {
                    ((Displayable)map.getCanvas()).removeCommand(midlet.cmd_ok);
                    ((Displayable)map.getCanvas()).addCommand(midlet.cmd_menu);
                }
                //Set display to move
                map.screenState = 2;
                // Switches dispatch to tile loading from the next cycle.
                state = 1; //Jump to 1. phase
                //Run moving
                map.resetTiles();
                // Tile requests run on this same thread, so zoomLevel is set before any tile using
                // it is requested.
                map.resetPositions();
                //Map scale
                map.zoomLevel = Integer.parseInt(zoomString);
            }//When not an error
        }//Request done
        map.selectedIndex  = -1;
    }

    /**
     * Handled like loadSearch but queried by the selected entry; strSearch is still updated from
     * tfText.
     */
    private static void loadByName() //Load selected entry
    {
        map.selectedIndex  = 0;

        //HTTP request
        String httpString = "?typ=20&qlc="+BrowserMIDlet.convertWebChars(new String(map.values[map.cursorRow7]));
        failed = false; //Not failed
        response = null; //Request data
        System.gc();
        //Server request
        try
        {
            response = fetch(httpString);
        }
        catch (Exception e)
        {
            //If error
            response = null;
            failed = true;
            map.menuMode = 1;
        }//try
        //Request done
        if (!failed)
        {
            //When error
            if ((response != null) && (response.length > 3) && (response[0] == '+') && (response[1] == '4') && (response[2] == '0')) //+40*** - Not found
            {
                //Set search back
                BrowserMIDlet.tfText.setString(new String(BrowserMIDlet.strSearch));
            }
            else
            {
                //Save found
                BrowserMIDlet.strSearch = BrowserMIDlet.tfText.getString().toCharArray();
            }
            if ((response != null) && (response.length > 3) && (response[0] == '+') && (((response[1] == '4') && (response[2] == '0')) || ((response[2] == '0') && (response[3] == '0')))) //+*00 - List, +40* - Not found
            {
                //Entries from string
                map.parseEntries(response);
                //Display entries
                map.screenState = 7;
            }
            else if ((response != null) && (response.length > 2) && !((response[0] == 'E') && (response[1] == 'r') && (response[2] == 'r'))) //Not an error
            {
                //Format: gpsx;gpsy;zoom
                StringBuffer sb = new StringBuffer();
                int position = 0; //global index
                while ((char)response[position] != ';') //Up to ;
                {
                    sb.append((char)(response[position] & 0xFF));
                    position++;
                }
                map.northText = BrowserMIDlet.convertCzChars(sb.toString()); position++;
                sb = new StringBuffer();
                while ((char)response[position] != ';') //Up to ;
                {
                    sb.append((char)(response[position] & 0xFF));
                    position++;
                }
                map.eastText = BrowserMIDlet.convertCzChars(sb.toString()); position++;
                String zoomString;
                //Zoom
                sb = new StringBuffer();
                while (position < response.length)
                {
                    sb.append((char)(response[position] & 0xFF));
                    position++;
                }
                zoomString = BrowserMIDlet.convertCzChars(sb.toString());
                map.setPosition(Integer.parseInt(map.northText.substring(0,2)),Integer.parseInt(map.northText.substring(2,4)),Integer.parseInt(map.northText.substring(4,6)),Integer.parseInt(map.northText.substring(6,8)),Integer.parseInt(map.eastText.substring(0,2)),Integer.parseInt(map.eastText.substring(2,4)),Integer.parseInt(map.eastText.substring(4,6)),Integer.parseInt(map.eastText.substring(6,8)));
                if (!MapScreen.hasFullCanvas)
                {
                    ((Displayable)map.getCanvas()).removeCommand(midlet.cmd_ok);
                    ((Displayable)map.getCanvas()).addCommand(midlet.cmd_menu);
                }
                //Set display to move
                map.screenState = 2;
                state = 1; //Jump to 1. phase
                //Run moving
                map.resetTiles();
                map.resetPositions();
                //Map scale
                map.zoomLevel = Integer.parseInt(zoomString);
            }//When not an error
        }//Request done
        map.selectedIndex  = -1;
    }

    //Load map tile
    private static void loadTile(int index) //Load tile
    {
        map.selectedIndex  = index;

        //HTTP request
        String httpString = "?typ=0&width="+MapScreen.halfWidth+"&height="+MapScreen.halfHeight+"&jpg="+MapScreen.hasPreview+"&x="+map.tileColumns[index]+"&y="+map.tileRows[index]+"&z="+map.zoomLevel+"&gpsx="+map.northText+"&gpsy="+map.eastText+"&q="+BrowserMIDlet.saveArray[BrowserMIDlet.RMS1_03_QUALITY];
        failed = false; //Not failed
        response = null; //Request data
        System.gc();
        //Server request
        try
        {
            response = fetch(httpString);
        }
        catch (Exception e)
        {
            //If error
            response = null;
            failed = true;
            map.menuMode = 1;
        }//try
        //Request done
        if (!failed)
        {
            //When error
            // A body shorter than the 5 flag bytes is taken as an error too.
            if ((response != null) && (response.length > 4) && !((response[0] == 'E') && (response[1] == 'r') && (response[2] == 'r'))) //Not an error
            {
                //Last 5 bytes are digit flags after the image
                map.allowLeft = response[response.length-5]-'0';
                // Each flag is an ASCII digit: '1' - '0' gives 1, and '0' gives 0.
                map.allowRight = response[response.length-4]-'0';
                map.allowUp = response[response.length-3]-'0';
                map.allowDown = response[response.length-2]-'0';
                //Center tile also carries the last flag
                if (index == 4)
                {
                    // Only the centre tile (index 4) sets the item count and menu scroll.
                    map.itemCount8 = response[response.length-1]-'0';
                    map.updateMenuScroll();
                }

                //Skip if the tile is queued again
                if (!map.containsQueued(index+1))
                {
                    //Load
                    map.tileImages[index] = null; //Null
                    // The old image is dropped and memory collected before decoding, so both
                    // bitmaps are never held at once.
                    System.gc();
                    //Create image
                    try
                    {
                        // If decoding fails, the tile stays null and the targets keep their old
                        // values.
                        map.tileImages[index] = Image.createImage(response,0,response.length-5); //Ignore last 5 bytes
                        //If successful, change target so not to load it again
                        map.targetColumns[index] = map.tileColumns[index];
                        map.targetRows[index] = map.tileRows[index];
                        //Done
                    }//try
                    catch (Exception e)
                    {
                        failed = true;
                    }
                }
            }//When not an error
        }//Request done
        map.selectedIndex  = -1;
    }

    //Dispatch by state
    private static void dispatch()
    {
        switch (state)
        {
        case 1: //Tiles
            // Loads at most one tile per cycle, and only while screenState is 2; the zoom icon
            // shows while tiles remain queued.
            if ((map.screenState == 2) && (map.queueCount > 0))
            {
                map.showZoomIcon = true;
                // Queue entries are tile index plus one, matching containsQueued(index+1) in
                // loadTile.
                loadTile(map.pollQueue()-1); //Loads one queued tile
                return;
            }
            else
            {
                map.showZoomIcon = false;
            }
            break;
        //Search
        case 2:
            // State is cleared first so the request runs once; a successful result sets it to 1,
            // and so does a request from the map (screen 2), whose tiles go on loading on return.
            state = (map.returnScreen == 2) ? 1 : 0;
            loadSearch(); //Load search and zoom in
            return;
        case 3:
            state = (map.returnScreen == 2) ? 1 : 0;
            loadByName(); //Load selected entry and zoom in
            return;
        default:
            break;
        }
    } //Thread function

    //Network communication
    private static synchronized byte[] fetch(String httpString)
    throws IOException
    {
        byte[] bites = null;
        try
        {
            //HTTP Request
            connection = (HttpConnection)Connector.open(new StringBuffer().append(new String(midlet.strData[BrowserMIDlet.STR_ADRESS])).append(httpString).toString(),Connector.READ);
            connection.setRequestMethod(HttpConnection.GET);
            inputStream = connection.openInputStream();
            int length = (int)connection.getLength();
            if (length > 0) //Length known?
            {
                //Length known
                bites = new byte[length];
                // read may return fewer bytes than asked, so the offset advances by each count
                // until length bytes are read.
                for (int i=0;i<length;i+=inputStream.read(bites,i,length-i)); //Loads data
            }
            else
            {
                //Unknown length
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int ch = 0;
                // With no known length, the stream is read to its end byte by byte, so no encoding
                // touches the image bytes.
                while ((ch = inputStream.read()) != -1)
                {
                    baos.write(ch);
                }//while
                bites = baos.toByteArray();
            }//if length known?
        }//try
        finally
        {
            // Closed even when the request throws, so the next fetch starts without an open
            // connection.
            if (inputStream != null)
            {
                inputStream.close();
            }
            if (connection != null)
            {
                connection.close();
            }
        }//Safety close
        return bites;
    }//fetch
}
