/*
 * Stand-in for the SDK's own servers (config, app infos, geo and images), one small HTTP server
 * on 127.0.0.1. The app reaches it as its HTTP proxy (http.proxyHost / http.proxyPort), so the
 * host names that plugin.Constant gives stay as they are. It answers from the data it is given
 * and computes per request what the servers would: the caller's address as ip, the EU flag from
 * the country; config and app-info replies are encoded as LocalUtils.decode reads them.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkServer {

    /** The key that AppManager decodes app-info replies with. */
    public static final String APP_INFO_KEY = "DECODE_KEY_PLACEHOLDER";
    public static final String TEST_CONFIG_HOST = "t.config.example";
    /** The API version that starts the config and app-info paths (plugin.Constant.VER). */
    private static final String VER = "v3";
    private static final List<String> EU = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI",
            "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    private final HttpServer server;
    private final Set<String> down = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String config;
    private volatile String testConfig;
    private volatile String appInfos;
    private volatile String country = "US";
    private volatile String areaCode = "1";
    private volatile String ipFeature = "";

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts serving and makes it the JVM's HTTP proxy. https URLs (config, app infos, the store
     * page) are opened as http, so that they reach it too; that is set once per JVM.
     */
    public SdkServer start() {
        server.start();
        routeHttpsThroughHttp();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    private static void routeHttpsThroughHttp() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", u.getHost(), -1, u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // already set in this JVM
        }
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public void setConfig(String json) {
        config = json;
    }

    public void setTestConfig(String json) {
        testConfig = json;
    }

    public void setAppInfos(String json) {
        appInfos = json;
    }

    public void setGeo(String cty, String areacode, String ipfeature) {
        country = cty;
        areaCode = areacode;
        ipFeature = ipfeature;
    }

    /** A file served at a host and path, e.g. "img.sdk-domain.example/res/1/icon.png". */
    public void putFile(String hostAndPath, byte[] content) {
        files.put(hostAndPath, content);
    }

    /** A host that is down answers 503 to everything. */
    public void setDown(String host, boolean isDown) {
        if (isDown) {
            down.add(host);
        } else {
            down.remove(host);
        }
    }

    /** How many requests reached a host and path that starts with the given text. */
    public int count(String hostAndPathPrefix) {
        int n = 0;
        for (String request : requests) {
            if (request.startsWith(hostAndPathPrefix)) {
                n++;
            }
        }
        return n;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        String path = uri.getPath();
        String[] parts = path.split("/");
        requests.add(host + path);
        byte[] body = null;
        if (!down.contains(host)) {
            if (files.containsKey(host + path)) {
                body = files.get(host + path);
            } else if (host.startsWith("geo.") || host.startsWith("g.")) {
                if (path.equals("/g")) {
                    body = geo(exchange).getBytes(StandardCharsets.UTF_8);
                }
            } else if (parts.length > 3 && parts[1].equals(VER) && parts[2].equals("synseed")) {
                body = encode(appInfos, APP_INFO_KEY);
            } else if (parts.length > 3 && parts[1].equals(VER) && parts[2].equals("1")) {
                body = encode(host.equals(TEST_CONFIG_HOST) ? testConfig : config, parts[3]);
            }
        }
        int status = down.contains(host) ? 503 : body == null ? 404 : 200;
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private String geo(HttpExchange exchange) {
        try {
            return new JSONObject()
                    .put("cty", country)
                    .put("ip", exchange.getRemoteAddress().getAddress().getHostAddress())
                    .put("ipfeature", ipFeature)
                    .put("iseu", EU.contains(country) ? 1 : 0)
                    .put("areacode", areaCode)
                    .toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of the UTF-8 text XORed with the key's bytes; null when there is no such data. */
    private static byte[] encode(String text, String key) {
        if (text == null) {
            return null;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; k.length > 0 && i < bytes.length; i++) {
            bytes[i] ^= k[i % k.length];
        }
        return Base64.getEncoder().encode(bytes);
    }
}
