import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

// Main MIDlet class holding strings, RMS state and shared constants.
public class BrowserMIDlet
extends MIDlet
implements CommandListener
{ 
    //Strings of text
    public static final int STR_MAX = 50;
    /**
     * Each index is the zero-based line of the t.t resource, so the order must match that file;
     * strData holds at most STR_MAX (50) lines.
     */
    public static final int STR_ADVERTISEMENT_TIME = 0;
    public static final int STR_ADRESS = 1;
    public static final int STR_MENU = 2;
    public static final int STR_M_MAP = 3;
    public static final int STR_M_SEARCH = 4;
    public static final int STR_M_ENTER_GPS = 5;
    public static final int STR_M_SETTINGS = 6;
    public static final int STR_M_INFO = 7;
    public static final int STR_M_ABOUT = 8;
    public static final int STR_M_EXIT = 9;
    public static final int STR_SOFT_OK = 10;
    public static final int STR_SOFT_MENU = 11;
    public static final int STR_SOFT_BACK = 12;
    public static final int STR_SOFT_ZMENIT = 13;
    public static final int STR_ERROR = 14;
    public static final int STR_INFO_TEXT = 15;
    public static final int STR_ABOUT_TEXT = 16;
    public static final int STR_GPS = 17;
    public static final int STR_QUALITY = 18;
    public static final int STR_ZADEJ = 19;
    public static final int STR_IM_ZOOM = 20;
    public static final int STR_IM_SEARCH = 21;
    public static final int STR_IM_ENTER_GPS = 22;
    public static final int STR_IM_GO_TO = 23;
    public static final int STR_IM_GPS_ON = 24;
    public static final int STR_IM_MENU = 25;
    public static final int STR_IM_BACK = 26;
    public static final int STR_IM_GPS_OFF = 27;
    public static final int STR_BACK_MENU = 28;
    public static final int STR_VZDALENOST = 29;
    public static final int STR_LOC_N = 30;
    public static final int STR_LOC_E = 31;
    public static final int STR_NENALEZEN = 32;
    public static final int STR_HLEDANI = 33;
    public static final int STR_VYBER = 34;
    public static final int STR_LOADING = 35;
    public static final int STR_IM3_MERITKO_1 = 36;
    public static final int STR_IM3_MERITKO_2 = 37;
    public static final int STR_IM3_MERITKO_3 = 38;
    public static final int STR_IM3_MERITKO_4 = 39;
    public static final int STR_IM3_MERITKO_5 = 40;
    public static final int STR_IM3_MERITKO_6 = 41;
    public static final int STR_IM3_MERITKO_7 = 42;
    public static final int STR_IM3_MERITKO_8 = 43;
    public static final int STR_IM3_MERITKO_9 = 44;
    public static final int STR_IM3_BACK_TO_IM = 45;
    public static final int STR_TO_GPS = 46;

    public static char[][] strData; //All strings
    public static int[] strWrap;

    public static char[] strSearch; //Actual search, before searching

    //Others
    public static final int NOT_IN = 10000;

    //Commands
    public static Command cmd_menu; //Menu command
    public static Command cmd_back; //Back command
    public static Command cmd_ok; //Select command

    //Objects
    public static MapScreen mapa2; //Map screen
    public static Form frmEnter; //Search form
    public static TextField tfText; //Search form
    public static RequestThread netT; //Request thread
    public static GameLoopThread mapT; //Game loop thread
    public static Display display; //Main display

    //Save array - exactly 6 bytes, do not change
    public static final int RMS1_MAX = 6;
    public static final int RMS1_02_GPS = 1; //GPS on?
    public static final int RMS1_03_QUALITY = 2; //Image quality
    public static final int RMS1_04_ = 3;
    public static final int RMS1_05_ = 4;
    public static final int RMS1_06_ = 5;

    /**
     * Stored as the first RMS1_MAX bytes of record 1, followed by the search text at one byte per
     * char; loadRMS reads it back at the same offsets.
     */
    public static byte[] saveArray = new byte[RMS1_MAX]; //Save, default is 0
    //Do not change
    public static final String STR_RMS = "HM006111";
    /**
     * STR_RMS must stay the same, or settings saved earlier are not found and defaults are written
     * again.
     */
    public static RecordStore store = null; //Store

    //Start MIDlet
    public void startApp()
    throws MIDletStateChangeException
    {
        //Resumed after pauseApp: the screen and threads of the first start go on
        if (MapScreen.midlet == this)
        {
            return;
        }

        //Load strings
        loadStrings();

        //Display
        display = Display.getDisplay(this);

        //Commands
        cmd_back = new Command(new String(strData[STR_SOFT_BACK]),Command.BACK,1);
        cmd_ok = new Command(new String(strData[STR_SOFT_OK]),Command.OK,1);
        cmd_menu = new Command(new String(strData[STR_SOFT_MENU]),Command.OK,1);

        //Map canvas
        mapa2 = new MapScreen(this); //Start MapScreen
        // Only the standard canvas gets commands; the full-screen canvas turns its soft keys into
        // the same key codes itself.
        if (!mapa2.hasFullCanvas)
        {
            ((Displayable)mapa2.getCanvas()).addCommand(cmd_ok);
            ((Displayable)mapa2.getCanvas()).addCommand(cmd_back);
        }
        mapa2.layout(); //Layout

        //Load RMS
        loadRMS(); //Load RMS

        //Start threads
        netT = new RequestThread(mapa2,this); //Thread network
        // Threads start after loadRMS because tile requests read saveArray and searches read
        // tfText.
        netT.start(); //Start thread
        mapT = new GameLoopThread(mapa2); //Thread mapScreen
        mapT.start(); //Start thread

        if (!mapa2.hasFullCanvas) 
        {
            ((Displayable)mapa2.getCanvas()).setCommandListener(this);
        }
        display.setCurrent(mapa2.getCanvas()); //Display

        // Puts the request thread in its idle state; run() checks it again at least every 600 ms.
        RequestThread.state = 0; //State main
    }

    public void pauseApp()
    {
        //nothing
    }

    public void destroyApp(boolean unconditional)
    {
        try
        {
            notifyDestroyed(); //Destroy MIDlet
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Settings are saved only on this path; destroyApp does not save them.
     */
    public void exitRequested()
    {
        //Save RMS
        saveRMS();
        destroyApp(false);
        notifyDestroyed();
    }

	public void commandAction(Command c, Displayable d)
    {
        if (d == frmEnter)
        {
            display.setCurrent(mapa2.getCanvas());
            // Clears any key still held on the canvas before the form's command is handled.
            mapa2.mapCanvas.keyReleased(0);
            //If OK
            if (c == cmd_ok)
            {
                // Only sets a flag; the request runs later on RequestThread.
                startSearch();
                mapa2.screenState = 8;
            }
            //If BACK
            else if (c == cmd_back)
            {
                // Back puts the field back to the last search that the server did not reject.
                tfText.setString(new String(strSearch));
            }
        }
        //Search
        else
        {
            mapa2.touchEnabled = false;
            //If OK
            if (c == cmd_ok)
            {
                // OK and menu both become -123, and back becomes -124, which are the codes
                // FullScreenCanvas produces for its soft keys.
                mapa2.mapCanvas.keyPressed(-123);
            }
            if (c == cmd_menu)
            {
                mapa2.mapCanvas.keyPressed(-123);
            }
            //If BACK
            if (c == cmd_back)
            {
                mapa2.mapCanvas.keyPressed(-124);
            }
            // A Command brings no key release, which the next key press would otherwise wait for.
            mapa2.mapCanvas.keyReleased(0);
        }
	}

    public void startSearch() //Do search and zooming
    {
        RequestThread.state = 2; //Change state of thread to search
    }

    //Search
    public void search()
    {
        ((Displayable)frmEnter).setCommandListener(this);
        //Set display
        display.setCurrent(frmEnter);
    }

    //Convert spaces and query delimiters to URL escapes
    public static final String convertWebChars(String source)
    {
        // Spaces and the chars that end or escape a query value (% & # +) are escaped; every
        // other char passes through unchanged, e.g. "New York" becomes "New%20York".
        StringBuffer sb = new StringBuffer(); //Temporary object
	    for (int i=0;i<source.length();i++) //Cycle
	    {
            //space -> %20
            if (source.charAt(i) == ' ')
            {
                sb.append("%20");
            }
            else if ("%&#+".indexOf(source.charAt(i)) >= 0)
            {
                sb.append('%').append(Integer.toHexString(source.charAt(i)));
            }
            else
            {
                sb.append(source.charAt(i));
            }
        }
        return sb.toString();
    }

    //Decode UTF-8 bytes to chars
    public static final String convertCzChars(String source)
    {
        // Decodes one-, two- and three-byte UTF-8 sequences. Example: bytes C3 A1 give ((0xC3 &
        // 0x1F) << 6) | (0xA1 & 0x3F) = 0xC0 | 0x21 = 0xE1.
        int i = 0;
        char c, char2, char3;

        int len = source.length();
        StringBuffer sb = new StringBuffer( len );

        // The loop runs to source.length() but indexes bytes, so this assumes getBytes yields
        // exactly one byte per char of source.
        byte bytes[] = source.getBytes();

        while( i < len )
        {
            switch ((c = (char)(bytes[i] & 0xff)) >> 4)
            {
                case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                    i++; sb.append( (char) c ); break;
                case 12: case 13:
                    i += 2;
                    char2 = (char) bytes[i-1];
                    sb.append((char)(((c & 0x1F) << 6) | (char2 & 0x3F) ) );
                    break;
                case 14:
                    i += 3;
                    char2 = (char)bytes[i-2];
                    char3 = (char)bytes[i-1];
                    sb.append( (char)(  ((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0) ) );
                    break;
    
                // Continuation bytes 0x80 to 0xBF and lead bytes 0xF0 and above are skipped one
                // byte at a time.
                default:
                    i++; //Skip this char
            }
        }
        return sb.toString();
    }

    public void loadStrings() //Load texts from added file t.t
    {
        strData = new char[STR_MAX][];
        InputStream input = null;
        //File exists?
        try
        {
            // Each '\n'-terminated line becomes the next strData entry; text after the last '\n'
            // is not stored, and a '\r' before '\n' stays in the string.
            input = getClass().getResourceAsStream("/"+"t.t");
            if (input != null)
            {
                //Line
                StringBuffer line = new StringBuffer();
                int c = 0; //Char
                int i = 0;
                while ((c = input.read()) != -1)
                {
                    if ((char)c == '\n') //Line end
                    {
                        strData[i] = convertCzChars(line.toString()).toCharArray(); //Convert and save 
                        line = new StringBuffer(); //New line
                        i++;
                    }
                    else
                    {
                        line.append((char)c);
                    }
                }///while has characters
            }///if input stream exists
        }//try
        catch (IOException ioe)
        {
        }
        finally
        {
            try
            {
                if (input != null)
                {
                    input.close(); //Close the resource
                }
            }
            catch (IOException ioe)
            {
            }
        }
    }//load strings

    //Close RMS store
    public static final void totalClose(RecordStore store)
    {
        // closeRecordStore must be called once per open, so it repeats until the store reports it
        // is not open; other exceptions just retry.
        if (store == null) { return; }
        boolean errorClosing = false;
        while (!errorClosing)
        {
            try
            {
                store.closeRecordStore();
            }
            catch (RecordStoreNotOpenException e)
            {
                errorClosing = true;
            }
            catch (Exception e)
            {
            }
        }
    }

    //RMS_LOAD
    public static final void loadRMS() //Load
    {
        try
        {
            int i;
            // The true flag creates the store on first run.
            store = RecordStore.openRecordStore(STR_RMS,true);

            //When store is empty
            if (store.getNumRecords() == 0)
            {
                //Save2
                for (i=0;i<RMS1_MAX;i++)
                {
                    // Defaults are all zero except quality, which is 1.
                    saveArray[i] = 0;
                }
                saveArray[RMS1_03_QUALITY] = 1;

                //Save
                ByteArrayOutputStream baos = new ByteArrayOutputStream(); //BAOS
                DataOutputStream dos = new DataOutputStream(baos);
                dos.write(saveArray);
                strSearch = "Praha".toCharArray();
                for(i=0;i<strSearch.length;i++) //Maps search
                {
                    // write(int) keeps only the low 8 bits of each char, so chars above 0xFF lose
                    // their high byte.
                    dos.write(strSearch[i]);
                }
                byte[] rawArray = baos.toByteArray();
                store.addRecord(rawArray,0,rawArray.length);
                dos.close(); //End
            }
            //When store is not empty
            else
            {
                // saveRMS recreates the store with a single record, so that record is always ID 1.
                byte[] rawArray = store.getRecord(1);
                System.arraycopy(rawArray,0,saveArray,0,RMS1_MAX);
                byte[] bytes = new byte[rawArray.length-RMS1_MAX]; //Rest is the search text
                System.arraycopy(rawArray,RMS1_MAX,bytes,0,rawArray.length-RMS1_MAX);
                strSearch = new char[bytes.length];
                for(i=0;i<bytes.length;i++) //Maps search
                {
                    strSearch[i] = (char)(bytes[i] & 0xFF);
                }
            }
            totalClose(store);
        }
        catch (Exception e)
        {
            totalClose(store); //Closed even after an error, so a later delete works
        }

        //Form
        frmEnter = new Form(null);
        // Uses cmd_ok and cmd_back, so startApp must create the commands before calling this;
        // input is capped at 255 chars.
        tfText = new TextField(new String(strData[STR_ZADEJ]),new String(strSearch),255,TextField.ANY);
        frmEnter.append(tfText);
        ((Displayable)frmEnter).addCommand(cmd_ok);
        ((Displayable)frmEnter).addCommand(cmd_back);
    }///Load RMS

    //RMS_SAVE
    public static final void saveRMS() //Store
    {
        // The store is deleted and recreated so the data stays one record with ID 1.
        // deleteRecordStore fails while the store is open, which is why totalClose closes every
        // open handle. Any exception means the settings are not saved.
        try
        {
        //Delete store
        RecordStore.deleteRecordStore(STR_RMS);
        //Open clean store
        store = RecordStore.openRecordStore(STR_RMS,true);

        //Save
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); //BAOS
        DataOutputStream dos = new DataOutputStream(baos);
        dos.write(saveArray);
        for(int i=0;i<strSearch.length;i++) //Maps search
        {
            dos.write(strSearch[i]);
        }
        byte[] rawArray = baos.toByteArray();
        store.addRecord(rawArray,0,rawArray.length);
        dos.close(); //End
        totalClose(store);
        }
        catch (Exception e)
        {
            totalClose(store); //Closed even after an error, so a later delete works
        }
    }
    
    //Square root
	public static final int sqrt(int val)
	{
		// Returns the integer square root rounded down; every value of 1 or less, including
		// negatives, returns 1.
		if (val == 0)
        {
            return 0;
        }
		if (val <= 1)
        {
            return 1;
        }
		int c = val - 1;
		int a = 1;
		int b = 1;
		// These steps add about half the bit length of val-1 to b, so the start value 2^b is at
		// least the root and Newton steps only decrease from it.
		if(c > 65535)
		{
			b += 8;
			c >>= 16;
		}
		if(c > 255)
		{
			b += 4;
			c >>= 8;
		}
		if(c > 15)
		{
			b += 2;
			c >>= 4;
		}
		if(c > 3)
        {
            b += 1;
        }
		a <<= b;
		// + binds tighter than >>, so this is (a + (val >> b)) >> 1. Example val=10: b=2, a=4,
		// c=(4+2)>>1=3, then (3+10/3)>>1=3 stops, giving 3.
		c = a + (val >> b) >> 1;
		while(c < a)
		{
			a = c;
			c = a + val / a >> 1;
		}
		return a;
	} //sqrt
}
