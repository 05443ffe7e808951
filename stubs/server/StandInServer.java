// Stand-in for the app's REST backend (and the two Google web services it calls), serving HTTPS on 127.0.0.1:443.
import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.net.ssl.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;

public class StandInServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static JsonObject seed;

    public static void main(String[] args) throws Exception {
        long watched = Long.parseLong(args[0]);
        seed = JsonParser.parseString(Files.readString(Path.of(args[1]))).getAsJsonObject();
        Backend.load(seed);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[2])) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(args.length > 3 ? args[3] : "127.0.0.1", 443), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("listening on 127.0.0.1:443, watching pid " + watched);
        Thread watcher = new Thread(() -> {
            while (ProcessHandle.of(watched).map(ProcessHandle::isAlive).orElse(false)) {
                try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
            }
            System.out.println("pid " + watched + " is gone, exiting");
            System.exit(0);
        });
        watcher.setDaemon(true);
        watcher.start();
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] segs = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
        String name = segs.length == 0 ? "" : segs[segs.length - 1];
        int code = 200;
        Object out;
        Map<String, JsonElement> p = new LinkedHashMap<>();
        try {
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, p);
            if (path.contains("/maps/api/")) out = Google.answer(path, p);
            else synchronized (Backend.class) { out = Backend.call(name, p); }
            if (out == null) { code = 404; out = Backend.fail("Unknown endpoint " + name); }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = Backend.fail(String.valueOf(e));
        }
        byte[] bytes = (out instanceof String ? (String) out : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
        String line = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + p + " -> " + code + " " + new String(bytes, StandardCharsets.UTF_8);
        System.out.println(line.length() > 2000 ? line.substring(0, 2000) + "..." : line);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    // Form-urlencoded, JSON (top-level keys) or multipart (text parts) into one field map.
    static void parseBody(String type, byte[] body, Map<String, JsonElement> p) {
        if (body.length == 0) return;
        String t = type == null ? "" : type.toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8);
        if (t.startsWith("multipart/")) {
            String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
                if (!m.find()) continue;
                String value = part.substring(split + 4).replaceAll("\r\n$", "");
                p.put(m.group(1), new JsonPrimitive(new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
            }
        } else if (t.contains("json") || (!t.contains("form") && text.trim().matches("(?s)^[\\[{].*"))) {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) p.put(en.getKey(), en.getValue());
            else p.put("", e);
        } else parseForm(text, p);
    }

    static void parseForm(String s, Map<String, JsonElement> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            p.put(k, new JsonPrimitive(v));
        }
    }
}

// Geocoding and directions answers computed from the coordinates alone.
class Google {
    /**
     * Google's web services answer REQUEST_DENIED when the key parameter is missing or bad, but
     * this stub never reads the key, so such requests still get OK.
     */
    static Object answer(String path, Map<String, JsonElement> p) {
        JsonObject r = new JsonObject();
        // Google's Geocoding API also resolves an address parameter and returns a real street
        // address with filled address_components. This stub answers only a latlng pair. It echoes
        // the coordinates as the formatted address, leaves the component list empty, and gives
        // INVALID_REQUEST for anything else.
        if (path.contains("/geocode/")) {
            double[] ll = p.containsKey("latlng") ? point(p.get("latlng").getAsString()) : null;
            JsonArray results = new JsonArray();
            if (ll != null) {
                JsonObject res = new JsonObject();
                res.addProperty("formatted_address", fmt(ll));
                res.add("address_components", new JsonArray());
                JsonObject geometry = new JsonObject();
                geometry.add("location", latLng(ll));
                geometry.addProperty("location_type", "ROOFTOP");
                res.add("geometry", geometry);
                res.addProperty("place_id", "latlng:" + fmt(ll));
                JsonArray types = new JsonArray();
                types.add("street_address");
                res.add("types", types);
                results.add(res);
            }
            r.add("results", results);
            r.addProperty("status", ll == null ? "INVALID_REQUEST" : "OK");
            return r;
        }
        // Google's Directions API follows roads and accepts addresses or place names as origin and
        // destination. This stub takes only two "lat,lng" pairs and returns one straight-line step
        // at a fixed 40 km/h. Other input gives INVALID_REQUEST, where Google would resolve or
        // report the place.
        if (path.contains("/directions/")) {
            double[] a = p.containsKey("origin") ? point(p.get("origin").getAsString()) : null;
            double[] b = p.containsKey("destination") ? point(p.get("destination").getAsString()) : null;
            JsonArray routes = new JsonArray();
            if (a != null && b != null) {
                double meters = distance(a, b);
                long seconds = Math.round(meters / (40 / 3.6)); // 40 km/h
                String line = encode(a, b);
                JsonObject step = new JsonObject();
                step.add("distance", textValue(distanceText(meters), Math.round(meters)));
                step.add("duration", textValue(durationText(seconds), seconds));
                step.add("start_location", latLng(a));
                step.add("end_location", latLng(b));
                JsonObject poly = new JsonObject();
                poly.addProperty("points", line);
                step.add("polyline", poly);
                step.addProperty("html_instructions", "Head to " + fmt(b));
                // Google's Directions API honours the mode parameter for walking, bicycling and
                // transit, but this stub ignores it and always reports DRIVING.
                step.addProperty("travel_mode", "DRIVING");
                JsonObject leg = new JsonObject();
                leg.add("distance", step.get("distance"));
                leg.add("duration", step.get("duration"));
                leg.addProperty("start_address", fmt(a));
                leg.addProperty("end_address", fmt(b));
                leg.add("start_location", latLng(a));
                leg.add("end_location", latLng(b));
                JsonArray steps = new JsonArray();
                steps.add(step);
                leg.add("steps", steps);
                JsonObject route = new JsonObject();
                JsonArray legs = new JsonArray();
                legs.add(leg);
                route.add("legs", legs);
                route.add("overview_polyline", poly);
                route.addProperty("summary", "Straight line");
                JsonObject bounds = new JsonObject();
                bounds.add("northeast", latLng(new double[]{Math.max(a[0], b[0]), Math.max(a[1], b[1])}));
                bounds.add("southwest", latLng(new double[]{Math.min(a[0], b[0]), Math.min(a[1], b[1])}));
                route.add("bounds", bounds);
                route.add("warnings", new JsonArray());
                routes.add(route);
            }
            r.add("routes", routes);
            r.addProperty("status", routes.size() == 0 ? "INVALID_REQUEST" : "OK");
            return r;
        }
        r.addProperty("status", "INVALID_REQUEST");
        r.addProperty("error_message", "Unsupported request");
        return r;
    }

    static double[] point(String s) {
        String[] v = s.split(",");
        try { return v.length == 2 ? new double[]{Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim())} : null; }
        catch (NumberFormatException e) { return null; }
    }

    static String fmt(double[] ll) { return String.format(Locale.US, "%.6f, %.6f", ll[0], ll[1]); }

    static JsonObject latLng(double[] ll) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", ll[0]);
        o.addProperty("lng", ll[1]);
        return o;
    }

    static JsonObject textValue(String text, long value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    // Great-circle distance in metres (haversine).
    static double distance(double[] a, double[] b) {
        double p1 = Math.toRadians(a[0]), p2 = Math.toRadians(b[0]);
        double dp = p2 - p1, dl = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static String distanceText(double m) {
        return m < 1000 ? Math.round(m) + " m" : String.format(Locale.US, "%.1f km", m / 1000);
    }

    static String durationText(long s) {
        long mins = Math.max(1, Math.round(s / 60.0)), h = mins / 60, m = mins % 60;
        String ms = m + (m == 1 ? " min" : " mins");
        return h == 0 ? ms : h + (h == 1 ? " hour" : " hours") + (m == 0 ? "" : " " + ms);
    }

    // Encoded polyline format: zig-zag deltas of 1e-5 degrees in 5-bit chunks + 63.
    static String encode(double[]... pts) {
        StringBuilder sb = new StringBuilder();
        long plat = 0, plng = 0;
        for (double[] pt : pts) {
            long lat = Math.round(pt[0] * 1e5), lng = Math.round(pt[1] * 1e5);
            chunk(sb, lat - plat);
            chunk(sb, lng - plng);
            plat = lat;
            plng = lng;
        }
        return sb.toString();
    }

    static void chunk(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
