/*
 * Replacement for the two retired Yahoo services that the app reads: the weather feed
 * (/forecastrss?u=c|f&w=<woeid>) and the location-suggest service (/gossip-gl-location/?...&command=<text>).
 * It answers from cities.csv beside it, on a free loopback port that start() sets as the JVM's HTTP
 * proxy, so the app's own URLs stay as they are.
 */
package yahoo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class WeatherServer {

    private static HttpServer server;
    private static final List<String[]> cities = new ArrayList<String[]>();

    /** Starts the server once and points http.proxyHost and http.proxyPort at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            for (String line : Files.readAllLines(Paths.get("stubs/server/yahoo/cities.csv"), StandardCharsets.UTF_8)) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    cities.add(line.split("\\|"));
                }
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/forecastrss", exchange -> reply(exchange, forecast(query(exchange))));
            server.createContext("/gossip-gl-location", exchange -> reply(exchange, suggest(query(exchange).get("command"))));
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The cities whose name starts with the text, ignoring case; no match gives an empty body. */
    private static String suggest(String text) {
        StringBuilder xml = new StringBuilder();
        for (String[] c : cities) {
            if (text != null && c[1].toLowerCase(Locale.ROOT).startsWith(text.toLowerCase(Locale.ROOT))) {
                xml.append("<s k=\"").append(escape(c[1])).append("\" d=\"")
                        .append(escape("woeid=" + c[0] + "&s=" + c[2] + "&c=" + c[3])).append("\"/>");
            }
        }
        return xml.length() == 0 ? "" : "<m>" + xml + "</m>";
    }

    /** The feed's RSS, one element a line; an unknown woeid gets the feed's "City not found" answer. */
    private static String forecast(Map<String, String> params) {
        boolean fahrenheit = "f".equals(params.get("u"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\">\n<channel>\n");
        String[] c = null;
        for (String[] city : cities) {
            if (city[0].equals(params.get("w"))) {
                c = city;
            }
        }
        if (c == null) {
            xml.append("<title>Yahoo! Weather - Error</title>\n<item>\n<title>City not found</title>\n</item>\n");
        } else {
            Calendar day = Calendar.getInstance();
            // The real feed also carried yweather:units and yweather:astronomy elements, which
            // this answer leaves out.
            xml.append(element("yweather:location", "city", c[1], "region", c[2], "country", c[3]))
                    .append(element("yweather:wind", "speed", c[10]))
                    .append(element("yweather:atmosphere", "humidity", c[7], "visibility", c[8], "pressure", c[9]))
                    .append("<item>\n<pubDate>").append(format("EEE, d MMM yyyy h:mm a z", day)).append("</pubDate>\n")
                    .append(element("yweather:condition", "text", c[6], "code", c[5], "temp", temperature(c[4], fahrenheit)));
            for (String forecast : c[11].split(";")) {
                String[] f = forecast.split("/");
                xml.append(element("yweather:forecast", "day", format("EEE", day), "date", format("d MMM yyyy", day),
                        "low", temperature(f[0], fahrenheit), "high", temperature(f[1], fahrenheit), "text", f[3], "code", f[2]));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            xml.append("</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    private static String temperature(String celsius, boolean fahrenheit) {
        // Only temperatures follow u=f here; wind speed, visibility and pressure keep the CSV's
        // values, whereas the real feed switched those units too.
        return fahrenheit ? String.valueOf(Math.round(Integer.parseInt(celsius) * 9 / 5.0 + 32)) : celsius;
    }

    private static String format(String pattern, Calendar day) {
        return new SimpleDateFormat(pattern, Locale.US).format(day.getTime());
    }

    private static String element(String name, String... attributes) {
        StringBuilder xml = new StringBuilder("<").append(name);
        for (int i = 0; i < attributes.length; i += 2) {
            xml.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
        }
        return xml.append("/>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
