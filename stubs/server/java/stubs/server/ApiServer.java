/*
 * Replacement of the app's API server (the maker's server can't be had). JDK HttpServer + fastjson,
 * state in memory, catalogue from the class path "/catalogue.json".
 *
 *   /api/...           the paths of net/ClientApi the app calls (Retrofit base http://localhost:18321/api/), see Api
 *   /upyun/valbenex    POST multipart/form-data, part "file": stores the image (utils/UpYunUtils)
 *   /files/<path>      stored files and catalogue images (a "!w<digits>" suffix is ignored)
 *   /pages/<name>      small HTML pages the app opens (about, pay, share, tickets, planner-1 ...)
 *
 * Run alone: java -cp <classes>:stubs/server/data:<fastjson.jar> stubs.server.ApiServer [port]
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer {

    public static final int DEFAULT_PORT = 18321;

    private final int port;
    private final Api api;
    /** Uploaded files by path ("/uploads/<id>.jpg"). */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private ApiServer(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = http.getAddress().getPort();
        api = new Api("http://localhost:" + this.port);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the port (0 picks a free one). */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    /** The verification code last issued for the phone (what the server printed), or null. */
    public String verificationCode(String phone) {
        return api.verificationCode(phone);
    }

    /** Clears all state: users, devices, trips, orders, uploads ... (the catalogue stays). */
    public void reset() {
        api.reset();
        files.clear();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer server = start(port);
        System.out.println("API server listening on http://localhost:" + server.port
                + "/ (Retrofit base http://localhost:" + server.port + "/api/)");
    }

    // ------------------------------------------------------------------ plumbing

    /** An error answered as {"message": ...} with its status. */
    static final class ApiException extends RuntimeException {
        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A reply that is not JSON. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Raw json(int status, Object value) {
            return new Raw(status, "application/json; charset=utf-8", JSON.toJSONString(value,
                    SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: method, path, path groups and the query and form parameters together. */
    static final class Req {
        final String method, path;
        final Map<String, String> params;
        Matcher match;

        Req(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        String p(String key) {
            return params.get(key);
        }

        String group(int i) {
            return match.group(i);
        }

        int groupInt(int i) {
            try {
                return Integer.parseInt(match.group(i));
            } catch (NumberFormatException e) {
                throw new ApiException(404, "Not found: " + path);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String method = ex.getRequestMethod();
        Object out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/api/")) {
                out = api.dispatch(new Req(method, decode(path.substring(5)), params));
            } else if (path.equals("/upyun/valbenex") && method.equals("POST")) {
                out = upload(type, body);
            } else if (path.startsWith("/files/") && method.equals("GET")) {
                out = file(decode(path.substring(6)));
            } else if (path.startsWith("/pages/") && method.equals("GET")) {
                out = Pages.page(decode(path.substring(7)), params, api);
            } else {
                throw new ApiException(404, "Not found: " + method + " " + path);
            }
        } catch (ApiException e) {
            out = Raw.json(e.status, Map.of("message", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = Raw.json(500, Map.of("message", "Server error: " + e));
        }
        Raw raw = out == null ? new Raw(204, null, null) : out instanceof Raw ? (Raw) out : Raw.json(200, out);
        if (raw.type != null) ex.getResponseHeaders().set("Content-Type", raw.type);
        if (raw.body == null) {
            ex.sendResponseHeaders(raw.status, -1);
        } else {
            ex.sendResponseHeaders(raw.status, raw.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.body);
            }
        }
        ex.close();
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k.replace('+', ' ')), decode(v.replace("+", "%20")));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ------------------------------------------------------------------ upload and files

    private Object upload(String contentType, byte[] body) {
        // Only the boundary and the part named "file" are read: the policy and signature that
        // UpYun's form upload requires are never looked at, so every well-formed multipart body is
        // stored, unlike UpYun, which turns away a form without a valid signature.
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!contentType.startsWith("multipart/form-data") || !m.find()) {
            throw new ApiException(400, "Expected multipart/form-data with a part \"file\"");
        }
        byte[] data = multipartPart(body, m.group(1), "file");
        if (data == null || data.length == 0) throw new ApiException(400, "The part \"file\" is missing or empty");
        String url = "/uploads/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        files.put(url, data);
        return Api.j("code", 200, "url", url);
    }

    /** The bytes of the part with the given name, or null. */
    static byte[] multipartPart(byte[] body, String boundary, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte
        String delim = "--" + boundary;
        for (int mark = text.indexOf(delim), next; mark >= 0; mark = next) {
            next = text.indexOf(delim, mark + delim.length());
            if (next < 0) break;
            int start = mark + delim.length() + 2;
            int end = next - 2;
            int headEnd = text.indexOf("\r\n\r\n", start);
            if (headEnd < 0 || headEnd > end) continue;
            if (text.substring(start, headEnd).matches("(?is).*content-disposition:[^\r\n]*\\bname=\"" + Pattern.quote(name) + "\".*")) {
                int from = headEnd + 4;
                return Arrays.copyOfRange(body, from, Math.max(from, end));
            }
        }
        return null;
    }

    private Object file(String path) {
        // A trailing "!w<digits>" is dropped and the stored bytes are sent back at full size,
        // unlike UpYun, where the text after "!" names a thumbnail version that the service serves
        // as a processed image.
        path = path.replaceFirst("!w\\d+$", "");
        byte[] data = files.get(path);
        if (data != null) {
            boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
            return new Raw(200, png ? "image/png" : "image/jpeg", data);
        }
        // catalogue images, and the fixed art that the LeanCloud table, the share string and the
        // social login stand-in name (ads, the app icon, avatars)
        if ((path.startsWith("/img/") && api.catalogueImage(path))
                || path.matches("/(ads|share|avatars)/[\\w.-]+\\.(png|jpg)")) {
            return new Raw(200, "image/png", solidPng(path));
        }
        throw new ApiException(404, "No such file: " + path);
    }

    /** A small PNG of one colour picked from the path, so each catalogue image looks different. */
    static byte[] solidPng(String path) {
        int h = path.hashCode();
        int rgb = (0x40 + ((h >> 16) & 0x7f)) << 16 | (0x40 + ((h >> 8) & 0x7f)) << 8 | (0x40 + (h & 0x7f));
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
