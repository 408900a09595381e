/*
 * Stand-in for the map server that RequestThread calls, which is not available: a small working
 * replacement on the JDK alone. It listens on this machine at the address of line 1 of t.t and
 * answers searches (typ=10), chosen entries (typ=20) and map tiles (typ=0) from the place list
 * stubs/places.txt (name;LAT;LON;ZOOM;region, positions as DDMMSSHH).
 * Start it from the project's root: java stubs/MapServer.java
 */
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class MapServer
{
    //Metres per ten pixels at each zoom, as MapScreen.scaleFactors
    static final int[] SCALE = {21200, 10000, 2500, 1400, 500, 200, 72, 36, 20};
    //The area of the map (48..51 N, 12..18 E), in hundredths of an arc second
    static final double NORTH = 52 * 360000.0, SOUTH = 48 * 360000.0, WEST = 12 * 360000.0, EAST = 19 * 360000.0;
    //Grid steps in arc minutes, the first one at least MIN_GAP pixels apart is drawn
    static final int[] GRID_MINUTES = {1, 2, 5, 10, 15, 30, 60, 120};
    static final int MIN_GAP = 24;

    static final List<String[]> places = new ArrayList<String[]>(); //name, LAT, LON, ZOOM, region

    public static void main(String[] args) throws IOException
    {
        for (String line : Files.readAllLines(Path.of("stubs/places.txt"), StandardCharsets.UTF_8))
        {
            if (line.indexOf(';') > 0) places.add(line.split(";"));
        }
        URI address = URI.create(Files.readAllLines(Path.of("src/main/resources/t.t"), StandardCharsets.UTF_8).get(1).trim());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), address.getPort()), 0);
        server.createContext(address.getPath(), exchange ->
        {
            byte[] body;
            String query = exchange.getRequestURI().getRawQuery();
            System.out.println(query); //One line a request
            try
            {
                body = answer(parameters(query));
            }
            catch (Exception e)
            {
                body = "Err".getBytes(StandardCharsets.US_ASCII);
            }
            exchange.sendResponseHeaders(200, body.length); //Content-Length
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Map server stand-in at " + address + " with " + places.size() + " places");
    }

    //Query parameters; %XX escapes and the bytes that arrive unescaped are read as UTF-8, or else
    //as ISO-8859-1
    static Map<String, String> parameters(String query)
    {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : query.split("&"))
        {
            int eq = pair.indexOf('=');
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] raw = pair.substring(eq + 1).getBytes(StandardCharsets.ISO_8859_1);
            for (int i = 0; i < raw.length; i++)
            {
                if (raw[i] == '%' && i + 2 < raw.length)
                {
                    bytes.write(Integer.parseInt(new String(raw, i + 1, 2, StandardCharsets.US_ASCII), 16));
                    i += 2;
                }
                else
                {
                    bytes.write(raw[i]);
                }
            }
            String value;
            try
            {
                value = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
            }
            catch (CharacterCodingException e) //A phone sends its own ISO-8859-1 bytes
            {
                value = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    static byte[] answer(Map<String, String> q) throws IOException
    {
        switch (Integer.parseInt(q.get("typ")))
        {
        case 10:
            String text = q.get("ql").toLowerCase(Locale.ROOT);
            StringBuilder list = new StringBuilder("+200\n");
            int found = -1, count = 0;
            for (int i = 0; i < places.size(); i++)
            {
                String[] p = places.get(i);
                if (text.length() > 0 && startsWith(p[0].toLowerCase(Locale.ROOT), text))
                {
                    found = i;
                    count++;
                    list.append(p[0]).append(';').append(i).append(';').append(p[4]).append(';').append(p[1]).append(' ').append(p[2]).append('\n');
                }
            }
            if (count == 0) return "+400\n".getBytes(StandardCharsets.US_ASCII);
            if (count == 1) return place(found);
            return list.toString().getBytes(StandardCharsets.UTF_8);
        case 20:
            return place(Integer.parseInt(q.get("qlc")));
        case 0:
            return tile(Integer.parseInt(q.get("width")), Integer.parseInt(q.get("height")), "1".equals(q.get("jpg")),
                Integer.parseInt(q.get("x")), Integer.parseInt(q.get("y")), Integer.parseInt(q.get("z")),
                hundredths(q.get("gpsx")), hundredths(q.get("gpsy")), "1".equals(q.get("q")));
        default:
            throw new IllegalArgumentException();
        }
    }

    //Whether name starts with text; '?' stands for any char, as a phone sends it for a char that
    //ISO-8859-1 lacks
    static boolean startsWith(String name, String text)
    {
        if (name.length() < text.length()) return false;
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) != '?' && text.charAt(i) != name.charAt(i)) return false;
        }
        return true;
    }

    static byte[] place(int index)
    {
        String[] p = places.get(index);
        return (p[1] + ";" + p[2] + ";" + p[3]).getBytes(StandardCharsets.US_ASCII);
    }

    //DDMMSSHH to hundredths of an arc second
    static double hundredths(String position)
    {
        if (position.length() != 8) throw new IllegalArgumentException(position);
        int value = Integer.parseInt(position);
        return ((value / 1000000 * 60 + value / 10000 % 100) * 60 + value / 100 % 100) * 100 + value % 100;
    }

    //The tile at column col and row row (rows growing south) from the tile centred on lat0/lon0
    static byte[] tile(int w, int h, boolean jpg, int col, int row, int z, double lat0, double lon0, boolean best) throws IOException
    {
        if (w < 1 || h < 1 || w > 2000 || h > 2000) throw new IllegalArgumentException();
        //Hundredths of an arc second per pixel, down and across
        double dy = 6.5 * SCALE[z] / SCALE[8];
        double dx = 10.0 * SCALE[z] / SCALE[8];
        double top = lat0 - (row * h - h / 2.0) * dy;
        double left = lon0 + (col * w - w / 2.0) * dx;

        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0xF4F0E4));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xC0C8D0));
        double step = gridStep(dy);
        for (double l = Math.floor(top / step) * step; l > top - h * dy; l -= step)
        {
            int y = (int)Math.round((top - l) / dy);
            g.drawLine(0, y, w, y);
        }
        step = gridStep(dx);
        for (double l = Math.ceil(left / step) * step; l < left + w * dx; l += step)
        {
            int x = (int)Math.round((l - left) / dx);
            g.drawLine(x, 0, x, h);
        }
        //Places near enough for their dot or name to reach into the tile, so names join across tiles
        for (String[] p : places)
        {
            int x = (int)Math.round((hundredths(p[2]) - left) / dx);
            int y = (int)Math.round((top - hundredths(p[1])) / dy);
            if (x > -200 && x < w + 4 && y > -20 && y < h + 4)
            {
                g.setColor(new Color(0xB02020));
                g.fillOval(x - 3, y - 3, 7, 7);
                g.setColor(Color.BLACK);
                g.drawString(p[0], x + 5, y + 4);
            }
        }
        g.dispose();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (jpg)
        {
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(best ? 0.9f : 0.5f);
            MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
            stream.close();
            writer.dispose();
        }
        else
        {
            ImageIO.write(image, "png", out);
        }
        //Whether the map goes on to the north, east, south and west of the tile, then the zoom rows
        out.write(flag(top < NORTH));
        out.write(flag(left + w * dx < EAST));
        out.write(flag(top - h * dy > SOUTH));
        out.write(flag(left > WEST));
        out.write('8');
        return out.toByteArray();
    }

    static int flag(boolean on)
    {
        return on ? '1' : '0';
    }

    //The first whole number of arc minutes whose lines stand at least MIN_GAP pixels apart
    static double gridStep(double perPixel)
    {
        for (int minutes : GRID_MINUTES)
        {
            if (minutes * 6000 / perPixel >= MIN_GAP) return minutes * 6000.0;
        }
        return GRID_MINUTES[GRID_MINUTES.length - 1] * 6000.0;
    }
}
