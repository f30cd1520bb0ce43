/*
 * Stand-in for the ad service AdLoader calls at api.adserver.example: a small HTTP server on
 * localhost. The JVM's own proxy setting (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>)
 * sends the code's ad host names here. It answers GetUserAgent with a user agent built from the
 * model ("false" for none), GetAds with an ad as JSON (or isAdFound false when the request has
 * no aid), the ad's image URL with a PNG banner as wide as the request asked, and the beacon and
 * click URLs; it prints each request it gets.
 *
 * Start: java stubs/AdServer.java [port]   (8088 when none is given; 0 takes a free port)
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class AdServer {
    static final String BASE = "http://api.adserver.example/Advertisement/1.1/";

    /** Each request received, as "METHOD path?query", then its form body where it has one. */
    public static final List<String> requests = new CopyOnWriteArrayList<String>();

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Ad stand-in listening on localhost:" + port);
    }

    /** Starts the server on the port (0 for a free one) and returns the port it took. */
    public static int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", AdServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        String line = exchange.getRequestMethod() + " " + path
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
        requests.add(line + (body.isEmpty() ? "" : " " + body));
        System.out.println("ad stand-in: " + line + (body.isEmpty() ? "" : " [" + body + "]"));
        try {
            if (name.equals("GetUserAgent")) {
                // A device with no model is one the service does not know: it answers "false".
                String model = query.get("model");
                send(exchange, "text/plain", model == null || model.isEmpty() ? "false"
                        : model + "/1.0 Profile/MIDP-2.0 Configuration/CLDC-1.1");
            } else if (name.equals("GetAds")) {
                send(exchange, "application/json", ad(parse(body)));
            } else if (name.equals("Banner")) {
                int width = Integer.parseInt(query.get("width"));
                BufferedImage image = new BufferedImage(width, 50, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(230, 120, 20));
                g.fillRect(0, 0, width, 50);
                g.setColor(Color.WHITE);
                g.drawString("ad " + query.get("aid"), 8, 30);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, "image/png", png.toByteArray());
            } else if (name.equals("Beacon") || name.equals("Click") || name.equals("SetUserAgent")) {
                send(exchange, "text/plain", "ok");
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        }
        exchange.close();
    }

    /** The GetAds answer: an ad for the request's aid, or none when it has no aid. */
    static String ad(Map<String, String> form) throws IOException {
        String aid = form.get("aid");
        if (aid == null || aid.isEmpty()) {
            return "{\"url\":\"\",\"image\":\"\",\"type\":\"\",\"text\":\"\",\"ShowAt\":\"\","
                    + "\"isAdFound\":false,\"BeaconURL\":\"\"}";
        }
        String width = form.containsKey("width") ? form.get("width") : "240";
        return "{\"url\":\"" + BASE + "Click?aid=" + aid + "\","
                + "\"image\":\"" + BASE + "Banner?aid=" + aid + "&width=" + width + "\","
                + "\"type\":\"image\",\"text\":\"Ad for " + aid + "\",\"ShowAt\":\"banner\","
                + "\"isAdFound\":true,\"BeaconURL\":\"" + BASE + "Beacon?aid=" + aid + "\"}";
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        if (form == null) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        send(exchange, type, text.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
