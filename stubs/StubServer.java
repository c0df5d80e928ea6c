/*
 * Stand-in for the hosts that the app calls, so that it runs on this machine: geobytes' city
 * lookup (answered from cities.txt), the NWS forecast (from forecast.json) and its images, and the
 * five Twitter REST 1.1 calls that the app makes (statuses kept in memory, read from tweets.txt).
 * stubs/hosts points those host names at this server.
 * Run from the project's root: java stubs/StubServer.java (it listens on port 80).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {

    // id -> {id, created_at, screen_name, name, text}, in id order
    static final TreeMap<Long, String[]> statuses = new TreeMap<>();
    static final Set<Long> retweeted = new HashSet<>();
    static final Set<Long> favorited = new HashSet<>();
    static final Set<String> followed = new HashSet<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/tweets.txt"))) {
            if (!line.isBlank()) {
                String[] fields = line.split("\\|", 5);
                statuses.put(Long.parseLong(fields[0]), fields);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("StubServer listening on port 80");
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.endsWith(".png")) {
                send(exchange, 200, "image/png", png(path));
            } else if (path.equals("/AutoCompleteCity")) {
                send(exchange, 200, "text/javascript", autoCompleteCity(params.getOrDefault("q", "")));
            } else if (path.equals("/GetCityDetails")) {
                send(exchange, 200, "text/javascript", cityDetails(params.getOrDefault("fqcn", "")));
            } else if (path.equals("/MapClick.php")) {
                forecast(exchange, params);
            } else if (path.startsWith("/1.1/")) {
                twitter(exchange, path.substring(5), params);
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (Exception ex) {
            send(exchange, 500, "text/plain", String.valueOf(ex));
        }
    }

    static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    static List<String[]> cities() throws IOException {
        List<String[]> cities = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/cities.txt"))) {
            if (!line.isBlank()) {
                cities.add(line.split("\\|"));
            }
        }
        return cities;
    }

    // JSONP list of the cities whose names start with q, as "City, ST, United States".
    static String autoCompleteCity(String q) throws IOException {
        List<String> names = new ArrayList<>();
        for (String[] city : cities()) {
            if (!q.isBlank() && city[0].toLowerCase().startsWith(q.trim().toLowerCase())) {
                names.add("\"" + city[0] + ", United States\"");
            }
        }
        return "?([" + (names.isEmpty() ? "\"\"" : String.join(",", names)) + "]);";
    }

    static String cityDetails(String fqcn) throws IOException {
        for (String[] city : cities()) {
            if ((city[0] + ", United States").equalsIgnoreCase(fqcn.trim())) {
                return "?({\"geobyteslatitude\":\"" + city[1] + "\",\"geobyteslongitude\":\"" + city[2] + "\"});";
            }
        }
        return "?({});";
    }

    static void forecast(HttpExchange exchange, Map<String, String> params) throws IOException {
        try {
            double lat = Double.parseDouble(params.get("lat"));
            double lon = Double.parseDouble(params.get("lon"));
            String json = new String(Files.readAllBytes(Paths.get("stubs/forecast.json")), StandardCharsets.UTF_8);
            // Every lat and lon get the same forecast.json with only $lat and $lon filled in,
            // unlike the NWS service, whose forecast depends on the place.
            send(exchange, 200, "application/json", json.replace("$lat", String.valueOf(lat)).replace("$lon", String.valueOf(lon)));
        } catch (NullPointerException | NumberFormatException ex) {
            send(exchange, 400, "text/plain", "lat and lon must be numbers");
        }
    }

    static byte[] png(String path) throws IOException {
        // Any .png path gets a flat 48 by 48 square coloured from the path's hash instead of a
        // real icon or avatar.
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(path.hashCode() & 0xFFFFFF);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static synchronized void twitter(HttpExchange exchange, String call, Map<String, String> params) throws IOException {
        if (call.equals("statuses/user_timeline.json")) {
            String name = params.getOrDefault("screen_name", "");
            if (user(name) == null) {
                error(exchange, 34, "Sorry, that page does not exist.");
                return;
            }
            List<String> found = new ArrayList<>();
            // Returns every status of the user with no count limit, while Twitter's timeline
            // defaults to 20.
            for (String[] status : statuses.descendingMap().values()) {
                if (status[2].equalsIgnoreCase(name)) {
                    found.add(status(status));
                }
            }
            send(exchange, 200, "application/json", "[" + String.join(",", found) + "]");
        } else if (call.equals("search/tweets.json")) {
            String q = params.getOrDefault("q", "").toLowerCase();
            List<String> found = new ArrayList<>();
            for (String[] status : statuses.descendingMap().values()) {
                // Search is a case-insensitive substring match on the text, so it also finds the
                // query inside longer words, which Twitter's search does not.
                if (status[4].toLowerCase().contains(q)) {
                    found.add(status(status));
                }
            }
            send(exchange, 200, "application/json", "{\"statuses\":[" + String.join(",", found)
                    + "],\"search_metadata\":{\"query\":" + quote(q) + ",\"count\":" + found.size() + "}}");
        } else if (call.startsWith("statuses/retweet/") || call.equals("favorites/create.json")) {
            boolean retweet = call.startsWith("statuses/retweet/");
            String id = retweet ? call.substring(17).replace(".json", "") : params.getOrDefault("id", "");
            String[] status = id.matches("\\d+") ? statuses.get(Long.parseLong(id)) : null;
            if (status == null) {
                error(exchange, 144, "No status found with that ID.");
                return;
            }
            (retweet ? retweeted : favorited).add(Long.parseLong(id));
            send(exchange, 200, "application/json", status(status));
        } else if (call.equals("friendships/create.json")) {
            String[] user = user(params.getOrDefault("screen_name", ""));
            if (user == null) {
                error(exchange, 108, "Cannot find specified user.");
                return;
            }
            followed.add(user[2].toLowerCase());
            send(exchange, 200, "application/json", user(user));
        } else {
            error(exchange, 34, "Sorry, that page does not exist.");
        }
    }

    static String[] user(String screenName) {
        for (String[] status : statuses.values()) {
            if (status[2].equalsIgnoreCase(screenName)) {
                return status;
            }
        }
        return null;
    }

    static String user(String[] status) {
        long id = status[2].toLowerCase().hashCode() & 0x7FFFFFFFL;
        return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"name\":" + quote(status[3]) + ",\"screen_name\":"
                + quote(status[2]) + ",\"following\":" + followed.contains(status[2].toLowerCase())
                + ",\"profile_image_url\":\"http://pbs.twimg.com/profile_images/" + id + "/" + status[2] + "_normal.png\"}";
    }

    static String status(String[] status) {
        long id = Long.parseLong(status[0]);
        return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"created_at\":" + quote(status[1]) + ",\"text\":"
                + quote(status[4]) + ",\"full_text\":" + quote(status[4]) + ",\"retweeted\":" + retweeted.contains(id)
                + ",\"favorited\":" + favorited.contains(id) + ",\"user\":" + user(status) + "}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void error(HttpExchange exchange, int code, String message) throws IOException {
        send(exchange, 404, "application/json", "{\"errors\":[{\"code\":" + code + ",\"message\":" + quote(message) + "}]}");
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
