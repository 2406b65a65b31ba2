package com.cydavo.standin;

import com.cydavo.http.Hosts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a home device (no device is at hand): its HTTP endpoints on loopback, at the port after the cloud
 * stand-in's (the device's port 80) and the one after that (its port 8080). It takes the router's Wi-Fi credentials
 * on each endpoint WifiConfigTask uses, tells its identity on /aws-info, takes a thing name and certificate on
 * /aws-config (and then reports itself off to the AWS IoT stand-in; drops them on /aws-unconfig), and takes firmware as a
 * raw file (/fwupdate) or as a URL it fetches (/aws-fwupdate, fw_url_update); then /aws-info reports the version the
 * firmware names in its first line, and after a URL update the cloud stand-in's registry entry holds it too.
 * It keeps what it was sent for tests to read, and announces itself (for the NsdManager shadow) under serviceName().
 */
public final class DeviceServer {

    private static final Object LOCK = new Object();
    private static final List<HttpServer> servers = new ArrayList<>();

    private static String devid = "A0:B1:C2:D3:E4:F5";
    private static String model = "P1";
    private static String version = "1.0.0";
    private static String serviceName;
    private static Map<String, String> wifi;
    private static String thing;
    private static String certificate;
    private static byte[] firmware;
    private static String firmwareUrl;
    private static volatile String infoText;

    private DeviceServer() {
    }

    /** Starts on the two device ports (cloud port + 1 and + 2); returns the first. */
    public static int start() throws IOException {
        synchronized (LOCK) {
            int base = Http.basePort();
            if (servers.isEmpty()) {
                for (int port = base + 1; port <= base + 2; port++) {
                    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                    server.createContext("/", DeviceServer::handle);
                    server.start();
                    servers.add(server);
                }
            }
            return base + 1;
        }
    }

    public static boolean running() {
        synchronized (LOCK) {
            return !servers.isEmpty();
        }
    }

    /** Stops and forgets what it was sent; the identity goes back to a P1 at 1.0.0. */
    public static void stop() {
        synchronized (LOCK) {
            for (HttpServer server : servers) {
                server.stop(0);
            }
            servers.clear();
            setDevice("A0:B1:C2:D3:E4:F5", "P1", "1.0.0", null);
        }
    }

    /** Sets who the device is; a null service name gives the one it announces by default. */
    public static void setDevice(String id, String modelName, String fwVersion, String name) {
        synchronized (LOCK) {
            devid = id;
            model = modelName;
            version = fwVersion;
            serviceName = name;
            wifi = null;
            thing = null;
            certificate = null;
            firmware = null;
            firmwareUrl = null;
            infoText = null;
        }
    }

    /** Makes /aws-info answer this text instead of the identity, until the next setDevice. */
    public static void answerInfo(String text) {
        synchronized (LOCK) {
            infoText = text;
        }
    }

    /** The NSD service name: the device's access-point SSID, e.g. Koogeek-P1-D3E4F5. */
    public static String serviceName() {
        synchronized (LOCK) {
            String id = devid.replace(":", "");
            return serviceName != null ? serviceName : "Koogeek-" + model + "-" + id.substring(id.length() - 6);
        }
    }

    /** The Wi-Fi credentials last sent (path, ssid, password, and auth/sec for the form endpoints), or null. */
    public static Map<String, String> wifi() {
        synchronized (LOCK) {
            return wifi;
        }
    }

    public static String thing() {
        synchronized (LOCK) {
            return thing;
        }
    }

    public static String certificate() {
        synchronized (LOCK) {
            return certificate;
        }
    }

    public static byte[] firmware() {
        synchronized (LOCK) {
            return firmware;
        }
    }

    /** The firmware URL the device was told to fetch, as it was sent. */
    public static String firmwareUrl() {
        synchronized (LOCK) {
            return firmwareUrl;
        }
    }

    public static String version() {
        synchronized (LOCK) {
            return version;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = Http.readAll(exchange.getRequestBody());
            String text = new String(body, StandardCharsets.UTF_8);
            if (path.equals("/aws-info") && infoText != null) {
                Http.text(exchange, 200, infoText);
            } else if (path.equals("/aws-info")) {
                Map<String, Object> info = new LinkedHashMap<>();
                synchronized (LOCK) {
                    info.put("devid", devid);
                    info.put("thing", thing == null ? "" : thing);
                    info.put("version", version);
                    info.put("model", model);
                    info.put("serial", "SN" + devid.replace(":", ""));
                    info.put("manufacturer", "stand-in");
                }
                Http.json(exchange, 200, info);
            } else if (path.equals("/aws-config")) {
                Map<String, Object> params = Http.params(exchange, text);
                synchronized (LOCK) {
                    thing = Http.str(params, "thing");
                    certificate = Http.str(params, "bin");
                    // Connected to AWS IoT, it reports itself off: one entry per service of its model.
                    int services = model.startsWith("O1") ? 3 : model.equals("P2") || model.startsWith("DM") ? 2 : 1;
                    CloudServer.online(thing, model.equals("P2") ? "false" : "0", services);
                }
                Http.text(exchange, 200, "OK");
            } else if (path.equals("/aws-unconfig")) {
                synchronized (LOCK) {
                    thing = null;
                    certificate = null;
                }
                Http.text(exchange, 200, "OK");
            } else if (path.equals("/fwupdate")) {
                install(body, null);
                Http.text(exchange, 200, "OK");
            } else if (path.equals("/aws-fwupdate") || path.equals("/fw_url_update")) {
                String url = path.equals("/aws-fwupdate") ? text.trim() : Http.str(Http.params(exchange, text), "url");
                install(fetch(url), url);
                CloudServer.setRegistryVersion(devid.replace(":", ""), version());
                Http.text(exchange, 200, "OK");
            } else {
                Map<String, Object> params = Http.params(exchange, text);
                Map<String, String> sent = new LinkedHashMap<>();
                sent.put("path", path);
                sent.put("ssid", Http.str(params, "ssid"));
                sent.put("password", Http.str(params, params.containsKey("pass") ? "pass"
                        : params.containsKey("pw") ? "pw" : "passphrase"));
                sent.put("auth", Http.str(params, "auth"));
                sent.put("sec", Http.str(params, "sec"));
                if (sent.get("ssid") == null) {
                    Http.text(exchange, 400, "ssid missing");
                    return;
                }
                synchronized (LOCK) {
                    wifi = sent;
                }
                Http.text(exchange, 200, "OK");
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            Http.text(exchange, 500, String.valueOf(e));
        }
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Hosts.url(url)).openConnection();
        if (connection.getResponseCode() != 200) {
            throw new IOException("firmware download: HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return Http.readAll(in);
        }
    }

    /** Keeps the firmware and takes the version its first line names ("<model> firmware <version>"). */
    private static void install(byte[] data, String url) throws IOException {
        String first = new String(data, 0, Math.min(data.length, 80), StandardCharsets.UTF_8).split("\n")[0];
        String[] words = first.split(" ");
        if (data.length == 0 || words.length != 3 || !words[1].equals("firmware")) {
            throw new IOException("not a firmware file");
        }
        synchronized (LOCK) {
            firmware = data;
            firmwareUrl = url;
            version = words[2];
        }
    }
}
