/*
 * Stand-in for the vendor's web service (http://www.vendor.example/webservice/), which can't be had
 * here. A small HTTP server on this machine's loopback that computes enhancer.php, products.php and
 * details.php from a product catalogue file: a tab-separated header of column names, then one
 * product a line. The app reaches it through the JVM's proxy setting (http.proxyHost/proxyPort), so
 * requests arrive in absolute form and are answered by their path.
 */
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class WebService {
    /** The selector fields in the order enhancer.php lists them, and products.php's matching parameters. */
    static final String[] FIELDS = {"voltage", "output", "frame", "speed", "motor", "frequency"};
    static final String[] PARAMS = {"voltage", "output", "frame", "speed", "motortype", "frequency"};
    /** products.php's keys and the catalogue column each is read from. */
    static final String[][] PRODUCT_KEYS = {{"output", "output"}, {"frequency", "frequency"},
            {"footcode", "footcode"}, {"efficiency", "efficiency"}, {"frame", "frame"},
            {"speedpole", "speed"}, {"pdf", "pdf"}, {"view", "view"}};

    private final List<String> columns;
    private final List<String[]> products = new ArrayList<>();
    private final HttpServer server;

    /** Reads the catalogue and starts serving on a free port of the loopback. */
    public WebService(Path catalogue) throws IOException {
        List<String> lines = Files.readAllLines(catalogue, StandardCharsets.UTF_8);
        columns = Arrays.asList(lines.get(0).split("\t"));
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isBlank()) products.add(line.split("\t", -1));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body;
        if (path.endsWith("/enhancer.php")) {
            body = enhancer();
        } else if (path.endsWith("/products.php")) {
            body = products(query);
        } else if (path.endsWith("/details.php")) {
            body = details(query.get("id"));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** [[{"field":…,"data":[{"id":"1","name":…},…]},…]]: each field's distinct values, numbered from 1. */
    private String enhancer() {
        StringJoiner fields = new StringJoiner(",", "[[", "]]");
        for (String field : FIELDS) {
            StringJoiner data = new StringJoiner(",", "[", "]");
            List<String> options = options(field);
            for (int i = 0; i < options.size(); i++) {
                data.add("{\"id\":" + json(String.valueOf(i + 1)) + ",\"name\":" + json(options.get(i)) + "}");
            }
            fields.add("{\"field\":" + json(field) + ",\"data\":" + data + "}");
        }
        return fields.toString();
    }

    /** The products whose six fields have the values the ids name; failure when there are none. */
    private String products(Map<String, String> query) {
        StringJoiner data = new StringJoiner(",", "[", "]");
        int found = 0;
        for (String[] product : products) {
            boolean matches = true;
            for (int f = 0; f < FIELDS.length && matches; f++) {
                List<String> options = options(FIELDS[f]);
                String id = query.getOrDefault(PARAMS[f], "");
                matches = id.matches("[1-9][0-9]{0,8}") && Integer.parseInt(id) <= options.size()
                        && options.get(Integer.parseInt(id) - 1).equals(value(product, FIELDS[f]));
            }
            if (matches) {
                StringJoiner row = new StringJoiner(",", "{", "}");
                for (String[] key : PRODUCT_KEYS) {
                    if (value(product, key[1]) != null) row.add(json(key[0]) + ":" + json(value(product, key[1])));
                }
                data.add(row.toString());
                found++;
            }
        }
        return found == 0 ? failure() : success(data.toString());
    }

    /** Each catalogue column of the product with this view id as a fieldname/fieldvalue pair. */
    private String details(String id) {
        for (String[] product : products) {
            if (value(product, "view") != null && value(product, "view").equals(id)) {
                StringJoiner data = new StringJoiner(",", "[", "]");
                for (String column : columns) {
                    data.add("{\"fieldname\":" + json(column) + ",\"fieldvalue\":" + json(value(product, column)) + "}");
                }
                return success(data.toString());
            }
        }
        return failure();
    }

    private List<String> options(String field) {
        LinkedHashSet<String> values = new LinkedHashSet<>();
        for (String[] product : products) {
            if (value(product, field) != null) values.add(value(product, field));
        }
        return new ArrayList<>(values);
    }

    /** The product's value in that column, "" where its line is short, null where the catalogue has no such column. */
    private String value(String[] product, String column) {
        int i = columns.indexOf(column);
        return i < 0 ? null : i < product.length ? product[i] : "";
    }

    private static String success(String data) {
        return "{\"result\":\"success\",\"data\":" + data + "}";
    }

    private static String failure() {
        return "{\"result\":\"failure\"}";
    }

    private static String json(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') out.append('\\');
            out.append(ch);
        }
        return out.append('"').toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}
