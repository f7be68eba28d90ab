package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server (stands in for the app's HTTP API): one request.
 * Parameters come from the query string and from the body (url-encoded form, multipart form, or a JSON object).
 */
public final class Req {
    private final StandInServer server;
    private final HttpExchange ex;
    private final String path;
    private final byte[] body;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> fileNames = new LinkedHashMap<>();

    Req(StandInServer server, HttpExchange ex, String path) throws IOException {
        this.server = server;
        this.ex = ex;
        this.path = path;
        this.body = readAll(ex.getRequestBody());
        parseForm(ex.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type == null) {
            type = "";
        }
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            parseMultipart(type);
        } else if (lower.contains("json")) {
            parseJson();
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The path without host and query, e.g. "/user/login". */
    public String path() {
        return path;
    }

    /** A query or form field, or null. */
    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name, int def) {
        String v = params.get(name);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The page of a list that the request asks for: from the field {@code startName} (default 0) "num" items. */
    public <T> List<T> page(List<T> list, String startName, int defNum) {
        return slice(list, intParam(startName, 0), intParam("num", defNum));
    }

    /** At most num items of a list from start (a negative start counts as 0). */
    public static <T> List<T> slice(List<T> list, int start, int num) {
        int from = Math.max(0, start);
        List<T> out = new ArrayList<>();
        for (int i = from; i < list.size() && i - from < num; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    /** All query and form fields (first value of each). */
    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    /** The bytes of an uploaded multipart part, or null. */
    public byte[] file(String name) {
        return files.get(name);
    }

    /** The file name an uploaded part was sent with, or null. */
    public String fileName(String name) {
        return fileNames.get(name);
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** The logged-in user (from the session cookie), or null. */
    public String userId() {
        String token = cookie(StandInServer.SESSION_COOKIE);
        return token == null ? null : server.sessions.get(token);
    }

    /** Logs the user in: a new session, sent as the session cookie. */
    public void login(String userId) {
        String token = server.newSession(userId);
        ex.getResponseHeaders().add("Set-Cookie", StandInServer.SESSION_COOKIE + "=" + token + "; Max-Age=15552000; Path=/");
    }

    /** Ends the session of this request. */
    public void logout() {
        String token = cookie(StandInServer.SESSION_COOKIE);
        if (token != null) {
            server.sessions.remove(token);
        }
    }

    private String cookie(String name) {
        List<String> all = ex.getRequestHeaders().get("Cookie");
        if (all == null) {
            return null;
        }
        String found = null;
        for (String line : all) {
            for (String part : line.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    found = part.substring(eq + 1).trim();
                }
            }
        }
        return found;
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.putIfAbsent(k, v);
        }
    }

    private void parseJson() {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        if (!s.startsWith("{")) {
            return;
        }
        JSONObject o = JSON.parseObject(s);
        for (Map.Entry<String, Object> e : o.entrySet()) {
            params.putIfAbsent(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
    }

    private void parseMultipart(String type) {
        String boundary = null;
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                boundary = part.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) {
                break;
            }
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // CRLF before the boundary
            byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, content);
                    fileNames.put(name, fileName);
                } else {
                    params.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) {
                    return part.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
