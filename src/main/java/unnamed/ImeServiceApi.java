package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the app's own HTTP API. Each request is posted as JSON to
 * {@code <server><indexPath><page>/<kind><param>} and the JSON answer is parsed into the response
 * type. The server's address comes from the setting {@link #SERVER_SETTING} (a system property,
 * such as {@code http://127.0.0.1:8080}), read by {@link #init}.
 */
public class ImeServiceApi {
    private static final Logger LOG = LoggerFactory.getLogger(ImeServiceApi.class);

    public static final String SERVER_SETTING = "skey.server";

    private static final ImeServiceApi instance = new ImeServiceApi();
    private static volatile ImeServiceApi service;

    private final Gson gson = new Gson();
    private String server;
    private String indexPath = "";
    private String page = "";
    private String param = "";
    private int connectTimeout;
    private int readTimeout;

    public static ImeServiceApi get() {
        return instance;
    }

    /**
     * The service set up by {@link #init}, or null before it.
     */
    public static ImeServiceApi getService() {
        return service;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Reads the server's address from the setting and makes {@code api} the service.
     */
    public void init(ImeServiceApi api) {
        api.server = System.getProperty(SERVER_SETTING);
        if (api.server == null) {
            LOG.warn("no server address: set " + SERVER_SETTING);
        }
        service = api;
    }

    public ListResponse send(ListRequest request) throws IOException {
        return post("list", request, ListResponse.class);
    }

    public SyncResponse syncEmotions(SyncRequest request) throws IOException {
        return post("sync", request, SyncResponse.class);
    }

    public ComposedResponse fetchComposed(ComposedRequest request) throws IOException {
        return post("composed", request, ComposedResponse.class);
    }

    /**
     * Tells the server that the item {@code id} of the given kind was downloaded.
     */
    public void report(ActionType type, String id) throws IOException {
        Map<String, String> request = new HashMap<String, String>();
        request.put("type", type.name());
        request.put("id", id);
        post("report", request, ListResponse.class);
    }

    /** The app's configuration: its sections under "data". */
    public JsonObject getConfig() throws IOException {
        return post("config", new JsonObject(), JsonObject.class);
    }

    /** The skin catalogue. */
    public SkinListResponse getSkins() throws IOException {
        return post("skins", new JsonObject(), SkinListResponse.class);
    }

    /**
     * Posts {@code request} as JSON under the request kind {@code kind} and parses the answer.
     * Throws when the server cannot be reached or does not answer 200.
     */
    <T> T post(String kind, Object request, Class<T> type) throws IOException {
        if (server == null) {
            throw new IOException("no server address");
        }
        URL url = new URL(server + indexPath + page + "/" + kind + param);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(gson.toJson(request).getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("server answered " + code + " for " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                return gson.fromJson(body.toString("UTF-8"), type);
            }
        } finally {
            conn.disconnect();
        }
    }
}
