/*
 * Serves the route PHP scripts, a Cloud Storage bucket and map tiles from files in its data
 * folder, on a loopback port picked at start. Requests go to one of these by path and method.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement server, a stand-in for the servers the app names and that can't be had here:
 * the route server's PHP endpoints (codes.php, exist.php, insert.php, delete.php, whatever the host),
 * the Google Cloud Storage JSON API of bucket tracks-bucket (upload, list, download, delete) and the
 * map tile servers (a plain 256x256 PNG made for each asked tile). It works on files of its own in
 * its data folder: the route rows in routes.txt (one JSON object a line), the objects under bucket/.
 * Tests and the start command run it in-process on a loopback port; the app reaches it through the
 * system property gpx.server (HTTPManager.serverurl).
 */
public class ReplacementServer {
    private static final String BUCKET = "/storage/v1/b/tracks-bucket/o";
    private static final Pattern TILE = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+)\\.png");

    private final HttpServer server;
    private final File rows;
    private final File objects;

    private ReplacementServer(File datadir) throws IOException {
        rows = new File(datadir, "routes.txt");
        objects = new File(datadir, "bucket");
        objects.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ReplacementServer start(File datadir) throws IOException {
        return new ReplacementServer(datadir);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), method = ex.getRequestMethod();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = ex.getRequestBody().readAllBytes(), answer = null;
        int status = 200;
        String type = "application/json";
        try {
            Map<String, String> q = form(query);
            Matcher m = TILE.matcher(path);
            Map<String, String> t = form(path.substring(path.lastIndexOf('/') + 1) + "&" + query);
            if (path.endsWith(".php")) {
                answer = route(path.substring(path.lastIndexOf('/') + 1), q, new String(body, StandardCharsets.UTF_8));
                type = "text/html; charset=UTF-8";
            } else if (path.equals("/upload" + BUCKET) && method.equals("POST") && q.get("name") != null) {
                // The answer carries only name and size, where the Cloud Storage JSON API returns
                // the full object resource.
                File f = new File(objects, q.get("name"));
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), body);
                answer = item(q.get("name"), f).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(BUCKET) && method.equals("GET")) {
                // Every matching object comes in one answer, without the nextPageToken paging that
                // the Cloud Storage JSON API uses.
                answer = list(q.get("prefix") == null ? "" : q.get("prefix"));
            } else if (path.startsWith(BUCKET + "/")) {
                File f = new File(objects, URLDecoder.decode(path.substring(BUCKET.length() + 1), "UTF-8"));
                if (!f.isFile()) {
                    status = 404;
                } else if (method.equals("DELETE")) {
                    f.delete();
                    status = 204;
                } else if (method.equals("GET") && "media".equals(q.get("alt"))) {
                    answer = Files.readAllBytes(f.toPath());
                    type = "application/octet-stream";
                } else {
                    // A GET without alt=media answers 400 here, while the JSON API would return
                    // the object's metadata.
                    status = 400;
                }
            } else if (method.equals("GET") && m.matches()) {
                answer = tile(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
                type = "image/png";
            } else if (method.equals("GET") && t.get("x") != null && t.get("y") != null && t.get("z") != null) {
                answer = tile(Integer.parseInt(t.get("z")), Integer.parseInt(t.get("x")), Integer.parseInt(t.get("y")));
                type = "image/png";
            }
            if (answer == null && status == 200) status = 404;
        } catch (Exception e) {
            status = 500;
            answer = null;
        }
        if (answer == null) answer = status == 204 ? new byte[0] : ("Error " + status).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The route server: rows are matched on Prop (codes.php) or Code (exist.php, delete.php). */
    private synchronized byte[] route(String script, Map<String, String> q, String body) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        if (rows.exists()) {
            for (String line : Files.readAllLines(rows.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty()) all.add(new JSONObject(line));
            }
        }
        JSONArray found = new JSONArray();
        switch (script) {
            case "codes.php":
            case "exist.php":
                String key = script.equals("codes.php") ? "Prop" : "Code";
                for (JSONObject row : all) {
                    if (row.optString(key).equals(q.get(key.toLowerCase()))) found.put(row);
                }
                return found.toString().getBytes(StandardCharsets.UTF_8);
            case "insert.php":
                all.add(new JSONObject(form(body)));
                break;
            case "delete.php":
                all.removeIf(row -> row.optString("Code").equals(q.get("code")));
                break;
            default:
                return null;
        }
        StringBuilder text = new StringBuilder();
        for (JSONObject row : all) text.append(row).append('\n');
        Files.write(rows.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return "true".getBytes(StandardCharsets.UTF_8);
    }

    /** The bucket's objects whose name starts with prefix, as {"items":[{"name","size"}]}. */
    private byte[] list(String prefix) throws Exception {
        JSONArray items = new JSONArray();
        Path root = objects.toPath();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                String name = root.relativize(p).toString().replace(File.separatorChar, '/');
                if (name.startsWith(prefix)) items.put(item(name, p.toFile()));
            }
        }
        return new JSONObject().put("items", items).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject item(String name, File f) throws Exception {
        return new JSONObject().put("name", name).put("size", String.valueOf(f.length()));
    }

    /** A plain tile: a colour taken from z/x/y, a border and the numbers. */
    private static byte[] tile(int z, int x, int y) throws IOException {
        // Tiles are plain generated colours with their z/x/y numbers, not map imagery.
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(((z * 37 + x * 11 + y * 5) % 60) / 60f, 0.25f, 0.95f));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, 255, 255);
        g.drawString(z + "/" + x + "/" + y, 12, 132);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The fields of a query or form body, decoded. */
    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }
}
