import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;

import com.sun.net.httpserver.HttpServer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Test helper and base of the tests: starts the map server stand-in from stubs/ and BrowserMIDlet
 * under MicroEmulator's Headless phone, once a test JVM, and drives the MIDlet as the phone does.
 */
public class Phone
{
    //The emulated phone's key codes
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static Process server;
    private static String address;
    /** The queries that the server of answer(...) got. */
    public static final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static synchronized void start() throws Exception
    {
        if (server != null) return;
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-Dsun.stdout.encoding=UTF-8", "stubs/MapServer.java")
            .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        assertTrue("map server stand-in did not start (is the port of t.t in use?): " + first, first != null && first.startsWith("Map server"));
        Thread reader = new Thread(() ->
        {
            try
            {
                for (String line; (line = out.readLine()) != null;) requests.add(line);
            }
            catch (Exception e)
            {
            }
        });
        reader.setDaemon(true);
        reader.start();
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "BrowserMIDlet"});
        await("the splash", () -> BrowserMIDlet.display != null && BrowserMIDlet.display.getCurrent() == MapScreen.getCanvas());
        address = line(BrowserMIDlet.STR_ADRESS);
    }

    /** Points the MIDlet at a server on this machine that answers the bodies in turn, the last one from then on. */
    public static void answer(String... bodies) throws Exception
    {
        asked.clear();
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange ->
        {
            asked.add(exchange.getRequestURI().getRawQuery());
            byte[] body = bodies[Math.min(asked.size(), bodies.length) - 1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        BrowserMIDlet.strData[BrowserMIDlet.STR_ADRESS] = ("http://localhost:" + other.getAddress().getPort() + "/map").toCharArray();
    }

    /** Back to the map server stand-in. */
    @After
    public void home()
    {
        BrowserMIDlet.strData[BrowserMIDlet.STR_ADRESS] = address.toCharArray();
    }

    public static void await(String what, BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** A key pressed and released on the canvas that MapScreen chose. */
    public static void press(int keyCode) throws Exception
    {
        hold(keyCode, 200);
        Thread.sleep(200);
    }

    public static void hold(int keyCode, int millis) throws Exception
    {
        key("keyPressed", keyCode);
        Thread.sleep(millis);
        key("keyReleased", keyCode);
    }

    public static void key(String event, int keyCode) throws Exception
    {
        MapScreen.getCanvas().getClass().getMethod(event, int.class).invoke(MapScreen.getCanvas(), keyCode);
    }

    /** The main menu's row chosen with the arrows and FIRE. */
    public static void choose(int row) throws Exception
    {
        while (MapScreen.cursorRow != row) press(DOWN);
        press(FIRE);
    }

    /** A soft key of the standard canvas: its Command. */
    public static void command(Command c) throws InterruptedException
    {
        BrowserMIDlet.mapa2.midlet.commandAction(c, MapScreen.getCanvas());
        Thread.sleep(300);
    }

    /** The search form's OK with text typed into it; the map of a single place opens. */
    public static void search(String text) throws InterruptedException
    {
        BrowserMIDlet.tfText.setString(text);
        BrowserMIDlet.mapa2.midlet.commandAction(BrowserMIDlet.cmd_ok, BrowserMIDlet.frmEnter);
        await("the search", () -> RequestThread.state != 2 && MapScreen.selectedIndex == -1 && (MapScreen.screenState != 8 || MapScreen.menuMode == 1));
    }

    public static void awaitTiles() throws InterruptedException
    {
        await("the nine tiles", () ->
        {
            for (int i = 0; i < 9; i++)
            {
                if (MapScreen.tileImages[i] == null || MapScreen.targetColumns[i] != MapScreen.tileColumns[i] || MapScreen.targetRows[i] != MapScreen.tileRows[i]) return false;
            }
            return MapScreen.queueCount == 0 && MapScreen.selectedIndex == -1;
        });
    }

    public static List<String> requests(String start)
    {
        List<String> found = new ArrayList<String>();
        synchronized (requests)
        {
            for (String r : requests) if (r.startsWith(start)) found.add(r);
        }
        return found;
    }

    /** The start of a tile request as the MIDlet makes it. */
    public static String tile(int x, int y, int z)
    {
        return "typ=0&width=" + MapScreen.halfWidth + "&height=" + MapScreen.halfHeight + "&jpg=1&x=" + x + "&y=" + y + "&z=" + z + "&";
    }

    /** The texts that one paint of the screen draws. */
    public static List<String> shown()
    {
        final List<String> texts = new ArrayList<String>();
        BrowserMIDlet.mapa2.paint(new Graphics()
        {
            public void drawChars(char[] data, int offset, int length, int x, int y, int anchor)
            {
                texts.add(new String(data, offset, length));
            }

            public void drawChar(char c, int x, int y, int anchor)
            {
                texts.add(String.valueOf(c));
            }

            public void setColor(int rgb) {}
            public void setFont(Font font) {}
            public void fillRect(int x, int y, int w, int h) {}
            public void drawLine(int x1, int y1, int x2, int y2) {}
            public void setClip(int x, int y, int w, int h) {}
            public void drawImage(Image image, int x, int y, int anchor) {}
        });
        return texts;
    }

    /** The record that the MIDlet saves, read as the next start reads it. */
    public static byte[] record() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore(BrowserMIDlet.STR_RMS, false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    public static String line(int index)
    {
        return new String(BrowserMIDlet.strData[index]);
    }
}
