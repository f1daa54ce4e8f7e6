/*
 * Stand-in for the app's own HTTP API server (the one ImeServiceApi talks to), which is not part of
 * this project. A small working server on loopback: it answers each request kind the app posts from
 * the catalogue data files in its data folder (read on every request), and serves the files those
 * catalogues list under /files/. Run alone: see README.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImeServer {

    /** Answers one request kind: the request's JSON in, the response's JSON out. */
    interface Handler {
        JsonObject handle(JsonObject request, String base) throws IOException;
    }

    private final File dataDir;
    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<>();
    /** Downloads reported since the start, by "kind:id". */
    private final Map<String, Integer> reported = new ConcurrentHashMap<>();

    public ImeServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/index.php/", this::api);
        http.createContext("/files/", this::file);
        handlers.put("list", this::list);
        handlers.put("sync", this::sync);
        handlers.put("composed", this::composed);
        handlers.put("report", this::report);
        handlers.put("skins", this::skins);
        handlers.put("config", (request, base) -> success(read("config.json").getAsJsonObject()));
    }

    public ImeServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address to give the app's server setting. */
    public String getUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Handler handler = handlers.get(path.substring(path.lastIndexOf('/') + 1));
        try {
            if (handler == null || !"POST".equals(ex.getRequestMethod())) {
                answer(ex, 404, "text/plain", "no such request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject request = JsonParser.parseReader(
                    new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject response = handler.handle(request, "http://" + ex.getRequestHeaders().getFirst("Host"));
            answer(ex, 200, "application/json", new Gson().toJson(response).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            answer(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        File f = new File(new File(dataDir, "files"), name);
        if (name.contains("..") || !f.isFile()) {
            answer(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        answer(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream",
                Files.readAllBytes(f.toPath()));
    }

    private static void answer(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement read(String name) throws IOException {
        try (Reader in = new FileReader(new File(dataDir, name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    /** A success answer, with {@code data} when there is some. */
    private static JsonObject success(JsonObject data) {
        JsonObject response = new JsonObject();
        response.addProperty("status", 0);
        if (data != null) {
            response.add("data", data);
        }
        return response;
    }

    /** The items of the day the request names (days back from today, GMT) in its country. */
    private JsonObject list(JsonObject request, String base) throws IOException {
        LocalDate date = LocalDate.parse(request.get("date").getAsString(), DateTimeFormatter.BASIC_ISO_DATE);
        long daysBack = ChronoUnit.DAYS.between(date, LocalDate.now(ZoneOffset.UTC));
        String country = request.get("country").getAsString();
        for (JsonElement e : read("lists.json").getAsJsonArray()) {
            JsonObject day = e.getAsJsonObject();
            if (day.get("daysBack").getAsLong() != daysBack
                    || !day.getAsJsonArray("countries").contains(request.get("country"))) {
                continue;
            }
            JsonArray items = new JsonArray();
            for (JsonElement i : day.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject().deepCopy();
                item.addProperty("thumb", base + "/files/" + item.get("thumb").getAsString());
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return success(data);
        }
        return success(null);
    }

    /**
     * The sticker packs (at most "times" of them when it is positive) and the custom emotions of
     * emotions.json, with the downloads reported since the start added to their counts.
     */
    private JsonObject sync(JsonObject request, String base) throws IOException {
        JsonObject data = read("emotions.json").getAsJsonObject();
        int times = request.has("times") ? request.get("times").getAsInt() : -1;
        JsonArray emotions = new JsonArray();
        for (JsonElement e : absolute(data.getAsJsonArray("emotions"), base)) {
            if (times <= 0 || emotions.size() < times) {
                JsonObject pack = e.getAsJsonObject();
                Integer more = reported.get("EMOTION:" + pack.get("id").getAsString());
                pack.addProperty("downloads", pack.get("downloads").getAsInt() + (more != null ? more : 0));
                emotions.add(pack);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("code", 0);
        response.add("emotions", emotions);
        response.add("customEmotions", absolute(data.getAsJsonArray("customEmotions"), base));
        return response;
    }

    /** The composed stickers of composed.json. */
    private JsonObject composed(JsonObject request, String base) throws IOException {
        JsonObject response = success(null);
        response.add("composed", absolute(read("composed.json").getAsJsonObject().getAsJsonArray("composed"), base));
        return response;
    }

    /** Counts a reported download. */
    private JsonObject report(JsonObject request, String base) {
        reported.merge(request.get("type").getAsString() + ":" + request.get("id").getAsString(), 1, Integer::sum);
        return success(null);
    }

    /** Copies of the records with their icon and file addresses under this server's /files/. */
    private static JsonArray absolute(JsonArray records, String base) {
        JsonArray result = new JsonArray();
        for (JsonElement e : records) {
            JsonObject record = e.getAsJsonObject().deepCopy();
            record.addProperty("icon", base + "/files/" + record.get("icon").getAsString());
            JsonObject file = record.getAsJsonObject("fileInfo");
            file.addProperty("url", base + "/files/" + file.get("url").getAsString());
            result.add(record);
        }
        return result;
    }

    /**
     * The skin catalogue of skins.json: its records, packages and apks, with each file they name
     * (preview images, package files) given as a URL of this server.
     */
    private JsonObject skins(JsonObject request, String base) throws IOException {
        JsonObject data = read("skins.json").getAsJsonObject();
        for (String list : data.keySet()) {
            for (JsonElement e : data.getAsJsonArray(list)) {
                JsonObject skin = e.getAsJsonObject();
                for (String file : new String[]{"icon", "preview", "url"}) {
                    if (skin.has(file)) {
                        skin.addProperty(file, base + "/files/" + skin.get(file).getAsString());
                    }
                }
            }
        }
        return success(data);
    }

    /** Runs the server alone: {@code ImeServer [dataDir [port]]}. */
    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/server/data");
        ImeServer server = new ImeServer(dir, args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
        System.out.println("Serving " + dir + " at " + server.getUrl());
        System.out.println("Point the app at it with -Dskey.server=" + server.getUrl());
    }
}
