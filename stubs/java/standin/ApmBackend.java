package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the APM log server (the aladdinlog host of the Holmes/Logan log kit): the valve
 * (/app/report/init: is logging on for this app, its project and the answers not to report), the
 * strategy (/app/report/isUpload: which days' logs the server wants from this device, and whether
 * now or when the app goes to the background) and the upload of day files
 * (/file/app/logFileUpload, multipart "date" and "file"). Rules: only an app the operator
 * switched on ({@link #enable}) gets its valve open; a collection asked for an app is answered to
 * each device until that device has uploaded every day asked for; an upload must name a switched-on
 * app and its device in its headers and bring a non-empty file. Answers use the envelope
 * {code, message, data} ("0000" = ok).
 */
public final class ApmBackend {
    /** Strategy action types (the kit's BizConstant): upload in the background, or at once. */
    public static final int STRATEGY_BACK = 1;
    public static final int STRATEGY_BATCH = 2;

    private final Gson gson = new Gson();
    private final Map<String, String> projects = new ConcurrentHashMap<>();          // appId -> project
    private final Map<String, Object[]> collections = new ConcurrentHashMap<>();     // appId -> actionType, dates
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();           // deviceId/date -> file

    /** The log server's operator switches logging on for an app (every app starts switched off). */
    public void enable(String appId, String project) {
        projects.put(appId, project);
    }

    public void install(HttpServer server) {
        for (String path : new String[]{"/app/report/", "/file/app/logFileUpload"}) {
            server.createContext(path, this::handle);
        }
    }

    /** The log server's operator asks every device of the app for the logs of these days. */
    public void collect(String appId, int actionType, String... dates) {
        collections.put(appId, new Object[]{actionType, Arrays.asList(dates)});
    }

    /** The day files uploaded, by "deviceId/date". */
    public Map<String, byte[]> uploads() {
        return uploads;
    }

    private void handle(HttpExchange ex) throws IOException {
        Object answer;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = BackendServer.readAll(ex.getRequestBody());
            if (path.equals("/file/app/logFileUpload")) {
                answer = upload(ex, body);
                status = answer == null ? 400 : 200;
            } else {
                JsonObject p = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                answer = path.equals("/app/report/init") ? valve(p) : path.equals("/app/report/isUpload") ? strategy(p) : null;
                status = answer == null ? 404 : 200;
            }
        } catch (RuntimeException e) {
            answer = envelope("-1", "bad request: " + e.getMessage(), null);
        }
        byte[] bytes = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> valve(JsonObject p) {
        String appId = p.has("appId") ? p.get("appId").getAsString() : "";
        Map<String, Object> data = new LinkedHashMap<>();
        String project = projects.get(appId);
        data.put("status", project == null ? 0 : 1);
        data.put("project", project == null ? "" : project);
        data.put("busiType", "B");
        data.put("busiPlatform", "android");
        // A weak password is an expected answer of the account check, not an error to report.
        Map<String, Object> ignore = new LinkedHashMap<>();
        ignore.put("url", "/osApp/v1/getAccountStatus");
        ignore.put("code", new String[]{"NS200101"});
        data.put("ignoreItem", new Object[]{ignore});
        return envelope("0000", "", data);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> strategy(JsonObject p) {
        String appId = p.has("appId") ? p.get("appId").getAsString() : "";
        String device = p.has("deviceId") ? p.get("deviceId").getAsString() : "";
        Object[] asked = collections.get(appId);
        List<String> missing = new ArrayList<>();
        if (asked != null && !device.isEmpty()) {
            for (String date : (List<String>) asked[1]) {
                if (!uploads.containsKey(device + "/" + date)) {
                    missing.add(date);
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("enableUpload", !missing.isEmpty());
        data.put("actionType", asked == null ? 0 : asked[0]);
        data.put("limitDate", missing);
        return envelope("0000", "", data);
    }

    /** Multipart parts "date" and "file"; the app and device come in the headers. */
    private Map<String, Object> upload(HttpExchange ex, byte[] body) {
        String appId = ex.getRequestHeaders().getFirst("appId");
        String device = ex.getRequestHeaders().getFirst("deviceId");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (appId == null || !projects.containsKey(appId) || device == null || device.isEmpty()
                || type == null || !type.contains("boundary=")) {
            return null;
        }
        Map<String, byte[]> parts = parts(body, type.substring(type.indexOf("boundary=") + 9));
        byte[] file = parts.get("file");
        if (!parts.containsKey("date") || file == null || file.length == 0) {
            return null;
        }
        uploads.put(device + "/" + new String(parts.get("date"), StandardCharsets.UTF_8), file);
        return envelope("0000", "", null);
    }

    private static Map<String, byte[]> parts(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        // ISO-8859-1 keeps every byte as one char, so the file's bytes come back unchanged.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(part.substring(nameAt + 6, part.indexOf('"', nameAt + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static Map<String, Object> envelope(String code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }
}
