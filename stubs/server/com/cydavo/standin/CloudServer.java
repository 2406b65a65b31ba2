package com.cydavo.standin;

import com.amazonaws.mobileconnectors.iot.ShadowService;
import com.cydavo.ttutil.HashUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the servers the app talks to, which can't be had here: the cloud's account and device API
 * (home.app.ApiUrls), the device registry (https://cloud.example/iot/registry/*.php), the firmware manifests and
 * files, and the app-update and parameter service (app/appNewVersion, app/getParameter). It keeps accounts and
 * devices in memory and listens on loopback; com.cydavo.http.Hosts sends the app here when -Dcydavo.local is set.
 * Answers follow the app's parsers: {ret, msg, info|list|data} with ret 1 for success on the API, raw JSON on the
 * registry and manifests.
 */
public final class CloudServer {

    private static final Object LOCK = new Object();
    private static HttpServer server;

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final List<Map<String, Object>> devices = new ArrayList<>();
    private static final Map<String, Registered> registry = new LinkedHashMap<>();
    private static final Map<String, String> firmware = new LinkedHashMap<>();
    private static final Map<String, String> parameters = new LinkedHashMap<>();
    private static final List<String> paths = new ArrayList<>();
    private static Map<String, Object> appVersion;
    private static int nextIid = 1;

    private static class Account {
        String uuid = UUID.randomUUID().toString();
        String email;
        String hash;
        String accessToken;
        String loginToken;
        String code;
    }

    /** A device of the registry (P2 kind): one entry per service in the lists. */
    private static class Registered {
        String deviceId, model, version, serial, email, thing;
        List<String> names = new ArrayList<>(), descriptions = new ArrayList<>(), icons = new ArrayList<>(),
                actions = new ArrayList<>();
    }

    private CloudServer() {
    }

    /** Starts on loopback at the port of cydavo.local (set to a free one when missing); returns the port. */
    public static int start() throws IOException {
        synchronized (LOCK) {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", Http.basePort()), 0);
                server.createContext("/", CloudServer::handle);
                server.start();
            }
            return server.getAddress().getPort();
        }
    }

    /** Stops the server and forgets everything it held. */
    public static void stop() {
        synchronized (LOCK) {
            if (server != null) {
                server.stop(0);
                server = null;
            }
            accounts.clear();
            devices.clear();
            registry.clear();
            firmware.clear();
            parameters.clear();
            paths.clear();
            appVersion = null;
        }
    }

    public static void main(String[] args) throws IOException {
        if (System.getProperty("cydavo.local") == null) {
            System.setProperty("cydavo.local", "127.0.0.1:" + (args.length > 0 ? args[0] : "18080"));
        }
        int port = start();
        DeviceServer.start();
        addAccount("demo@example.com", "demo123");
        putFirmware("P1", "9.9.9", false);
        putFirmware("P2", "9.9.9", false);
        putParameter("store_url", "http://www.smarthome.example/store");
        System.out.println("Stand-in cloud on 127.0.0.1:" + port + ", device on :" + (port + 1) + " and :" + (port + 2)
                + "; account demo@example.com / demo123. Ctrl-C stops.");
    }

    /** Adds an account (the password as typed; the server keeps its hash like the app sends it); returns its uuid. */
    public static String addAccount(String email, String password) {
        synchronized (LOCK) {
            Account account = new Account();
            account.email = email;
            account.hash = HashUtil.hash(password);
            accounts.put(email, account);
            return account.uuid;
        }
    }

    /**
     * Adds a device of the cloud API to the account (thing name "thing-" + deviceId), with one service per name
     * ("Outlet0", "Lightbulb0", ...; appId = index, deviceIcon "0"), online and off on the AWS IoT stand-in.
     */
    public static void addDevice(String email, String deviceId, String model, String version, String... services) {
        synchronized (LOCK) {
            List<Map<String, Object>> names = new ArrayList<>();
            for (int i = 0; i < services.length; i++) {
                Map<String, Object> name = new LinkedHashMap<>();
                name.put("serviceType", "TTDeviceServiceType" + services[i]);
                name.put("appId", String.valueOf(i));
                name.put("deviceName", services[i]);
                name.put("friendlyDescription", model);
                name.put("deviceIcon", "0");
                names.add(name);
            }
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("deviceId", deviceId);
            device.put("sn", "SN" + deviceId);
            device.put("model", model);
            device.put("version", version);
            device.put("manufacturer", "stand-in");
            device.put("userId", accounts.get(email).uuid);
            device.put("namelist", names);
            addCloudDevice(device);
            online((String) device.get("thingName"), "0", services.length);
        }
    }

    /** The device is online and off: each service reports powerState to the AWS IoT stand-in. */
    static void online(String thing, String off, int services) {
        try {
            JSONObject reported = new JSONObject();
            for (int i = 0; i < services; i++) {
                reported.put(String.valueOf(i), new JSONObject().put("powerState", off));
            }
            ShadowService.report(thing, reported);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds a registry device (as register_device.php does; thing "reg" + deviceId) with an outlet (service 0) and a
     * light (service 1), online and off on the AWS IoT stand-in.
     */
    public static void addRegistryDevice(String email, String deviceId, String model, String version) {
        synchronized (LOCK) {
            register(deviceId, model, version, "SN" + deviceId, email, Arrays.asList("Outlet", "Light"), Arrays.asList("0", "1"));
            online("reg" + deviceId, "false", 2);
        }
    }

    /** Puts a firmware manifest for the model into the Release (or Debug) channel. */
    public static void putFirmware(String model, String version, boolean debug) {
        synchronized (LOCK) {
            firmware.put(model + (debug ? "_debug" : "_release"), version);
        }
    }

    /** The bytes of the firmware file the manifest of that model and version names. */
    public static byte[] firmwareFile(String model, String version) {
        byte[] line = (model + " firmware " + version + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[48 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = line[i % line.length];
        }
        return data;
    }

    /** Offers an app update with this version code to older apps. */
    public static void putAppVersion(int code, String version, boolean force) {
        synchronized (LOCK) {
            appVersion = new LinkedHashMap<>();
            appVersion.put("code", code);
            appVersion.put("version", version);
            appVersion.put("size", "12.3M");
            appVersion.put("description", "Version " + version);
            appVersion.put("url", "https://www.smarthome.example/app-" + version + ".apk");
            appVersion.put("apkName", "app-" + version + ".apk");
            appVersion.put("forceUpdate", force ? code : 0);
        }
    }

    public static void putParameter(String key, String value) {
        synchronized (LOCK) {
            parameters.put(key, value);
        }
    }

    /** The last e-mail code sent to that address (also printed on the console). */
    public static String emailCode(String email) {
        synchronized (LOCK) {
            Account account = accounts.get(email);
            return account == null ? null : account.code;
        }
    }

    /** Whether the password (as typed) is the account's current one. */
    public static boolean checkPassword(String email, String password) {
        synchronized (LOCK) {
            Account account = accounts.get(email);
            return account != null && account.hash.equals(HashUtil.hash(password));
        }
    }

    /** The devices the cloud API holds for the account, as the app gets them from the list. */
    public static List<Map<String, Object>> devices(String email) {
        synchronized (LOCK) {
            List<Map<String, Object>> list = new ArrayList<>();
            Account account = accounts.get(email);
            for (Map<String, Object> device : devices) {
                if (account != null && account.uuid.equals(device.get("userId"))) {
                    list.add(new LinkedHashMap<>(device));
                }
            }
            return list;
        }
    }

    /** The names of the registry device's services, or null when it is not registered. */
    public static List<String> registryNames(String deviceId) {
        synchronized (LOCK) {
            Registered device = registry.get(deviceId);
            return device == null ? null : new ArrayList<>(device.names);
        }
    }

    /** The registry device's firmware version, or null when it is not registered. */
    public static String registryVersion(String deviceId) {
        synchronized (LOCK) {
            Registered device = registry.get(deviceId);
            return device == null ? null : device.version;
        }
    }

    /** A registered device reports the version it runs now (a device that is not registered changes nothing). */
    static void setRegistryVersion(String deviceId, String version) {
        synchronized (LOCK) {
            Registered device = registry.get(deviceId);
            if (device != null) {
                device.version = version;
            }
        }
    }

    /** Paths asked for so far, in order. */
    public static List<String> paths() {
        synchronized (LOCK) {
            return new ArrayList<>(paths);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(Http.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (LOCK) {
                paths.add(path);
                if (path.startsWith("/api/")) {
                    api(exchange, path.substring(5), Http.params(exchange, body));
                } else if (path.startsWith("/iot/registry/")) {
                    registry(exchange, path.substring(14), Http.form(body));
                } else if (path.startsWith("/app/")) {
                    app(exchange, path.substring(5), Http.params(exchange, body));
                } else if (path.startsWith("/ota/files/")) {
                    String[] file = path.substring(11).replace(".bin", "").split("_");
                    Http.send(exchange, 200, "application/octet-stream", firmwareFile(file[0], file[1]));
                } else {
                    manifest(exchange, path.substring(path.lastIndexOf('/') + 1));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.text(exchange, 500, String.valueOf(e));
        }
    }

    private static Map<String, Object> answer(int ret, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ret", ret);
        answer.put("msg", msg);
        return answer;
    }

    private static Map<String, Object> login(Account account) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("account", account.email);
        info.put("uuid", account.uuid);
        info.put("email", account.email);
        info.put("nickname", account.email.split("@")[0]);
        info.put("loginToken", account.loginToken);
        info.put("accessToken", account.accessToken);
        return info;
    }

    /** The signed-in account whose login token (account calls) or access token (device calls) is the session header. */
    private static Account caller(HttpExchange exchange) {
        String session = exchange.getRequestHeaders().getFirst("session");
        for (Account account : accounts.values()) {
            if (session != null && (session.equals(account.loginToken) || session.equals(account.accessToken))) {
                return account;
            }
        }
        return null;
    }

    private static void api(HttpExchange exchange, String op, Map<String, Object> params) throws IOException {
        Map<String, Object> answer = answer(1, "success");
        Account account = accounts.get(Http.str(params, "email"));
        if (op.startsWith("device/") && caller(exchange) == null) {
            op = "session";
        }
        switch (op) {
            case "user/login": {        // PUT AccountEntity: creates the account; the answer has no info
                String email = Http.str(params, "account");
                String hash = Http.str(params, "password");
                if (email == null || hash == null) {
                    answer = answer(-1, "Email and password are required");
                } else if (accounts.containsKey(email)) {
                    answer = answer(-12, "This account already exists");
                } else {
                    account = new Account();
                    account.email = email;
                    account.hash = hash;
                    accounts.put(email, account);
                }
                break;
            }
            case "user/register":       // POST AccountEntityNew: password log-in
                if (account == null) {
                    answer = answer(-2, "This account does not exist");
                } else if (!account.hash.equals(Http.str(params, "pwd"))) {
                    answer = answer(-3, "Incorrect password");
                } else {
                    account.accessToken = UUID.randomUUID().toString();
                    account.loginToken = UUID.randomUUID().toString();
                    answer.put("info", login(account));
                }
                break;
            case "session":
                answer = answer(-22, "Please sign in again");
                break;
            case "user/tokenLogin":
            case "user/account":
                account = caller(exchange);
                if (account == null) {
                    answer = answer(-22, "Please sign in again");
                } else {
                    answer.put("info", login(account));
                }
                break;
            case "user/emailCode":
                if (account == null) {
                    answer = answer(-2, "This account does not exist");
                } else {
                    account.code = String.format("%06d", new Random().nextInt(1000000));
                    System.out.println("[CloudServer] e-mail code for " + account.email + ": " + account.code);
                }
                break;
            case "user/password": {
                boolean byCode = "2".equals(Http.str(params, "type"));
                if (account == null) {
                    answer = answer(-2, "This account does not exist");
                } else if (byCode ? account.code == null || !account.code.equals(Http.str(params, "valcode"))
                        : !account.hash.equals(Http.str(params, "prepwd"))) {
                    answer = answer(-4, byCode ? "Incorrect verification code" : "Incorrect original password");
                } else {
                    account.hash = HashUtil.hash(Http.str(params, "passwd"));
                    account.code = null;
                }
                break;
            }
            case "device/upload": {
                Map<String, Object> device = new LinkedHashMap<>(params);
                addCloudDevice(device);
                answer.put("info", device);
                break;
            }
            case "device/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> device : devices) {
                    if (device.get("userId").equals(params.get("userId"))) {
                        list.add(device);
                    }
                }
                answer.put("list", list);
                break;
            }
            case "device/bind":
            case "device/version":
            case "device/delete": {
                Map<String, Object> device = null;
                for (Map<String, Object> d : devices) {
                    if (d.get("userId").equals(params.get("userId")) && (d.get("deviceId").equals(params.get("deviceId"))
                            || String.valueOf(d.get("iid")).equals(Http.str(params, "iid")))) {
                        device = d;
                    }
                }
                if (device == null) {
                    answer = answer(-5, "Device not found");
                } else if (op.equals("device/bind")) {
                    device.put("namelist", params.get("namelist"));
                } else if (op.equals("device/version")) {
                    device.put("version", params.get("version"));
                } else {
                    devices.remove(device);
                }
                break;
            }
            default:
                answer = answer(-404, "Unknown API " + op);
        }
        Http.json(exchange, 200, answer);
    }

    /** A device of the cloud API gets an iid, a thing name and a certificate; an earlier binding of it goes. */
    private static void addCloudDevice(Map<String, Object> device) {
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (devices.get(i).get("deviceId").equals(device.get("deviceId"))) {
                devices.remove(i);
            }
        }
        device.put("iid", nextIid++);
        device.put("thingName", "thing-" + device.get("deviceId"));
        device.put("certificate", certificate());
        device.put("reachable", true);
        devices.add(device);
    }

    private static String certificate() {
        byte[] bytes = new byte[96];
        new Random().nextBytes(bytes);
        return "-----BEGIN CERTIFICATE-----\n" + java.util.Base64.getEncoder().encodeToString(bytes)
                + "\n-----END CERTIFICATE-----\n";
    }

    /** A registry device; a service described "1" is a light, any other an outlet. */
    private static Registered register(String deviceId, String model, String version, String serial, String email,
                                       List<String> names, List<String> descriptions) {
        Registered device = new Registered();
        device.deviceId = deviceId;
        device.model = model;
        device.version = version;
        device.serial = serial;
        device.email = email;
        device.thing = "reg" + deviceId;
        for (int i = 0; names != null && i < names.size(); i++) {
            String description = descriptions != null && i < descriptions.size() ? descriptions.get(i) : "0";
            device.names.add(names.get(i));
            device.descriptions.add(description);
            device.icons.add(description);
            device.actions.add("1".equals(description) ? "turnOn,turnOff,setPercentage" : "turnOn,turnOff");
        }
        registry.put(deviceId, device);
        return device;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null ? null : values.get(0);
    }

    private static void registry(HttpExchange exchange, String op, Map<String, List<String>> form) throws IOException {
        String deviceId = first(form, "deviceId");
        Registered device = deviceId == null ? null : registry.get(deviceId);
        switch (op) {
            case "register_device.php": {
                if (deviceId == null || first(form, "userEmail") == null) {
                    Http.text(exchange, 400, "{\"message\":\"deviceId and userEmail are required\"}");
                    return;
                }
                device = register(deviceId, first(form, "modelName"), first(form, "softwareVersion"), first(form, "serial"),
                        first(form, "userEmail"), form.get("friendlyName[]"), form.get("friendlyDescription[]"));
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("applianceId", device.thing);
                answer.put("certBin", certificate());
                Http.json(exchange, 200, answer);
                return;
            }
            case "deregister_device.php":
                if (device == null || !device.email.equals(first(form, "userEmail"))) {
                    Http.text(exchange, 404, "Device not found");
                    return;
                }
                registry.remove(deviceId);
                Http.text(exchange, 200, "OK");
                return;
            case "update_device.php":
                if (device == null || !device.email.equals(first(form, "userEmail"))) {
                    Http.text(exchange, 404, "Device not found");
                    return;
                }
                List<String> names = form.get("friendlyName[]");
                for (int i = 0; names != null && i < names.size() && i < device.names.size(); i++) {
                    device.names.set(i, names.get(i));
                    if (form.get("friendlyDescription[]") != null && i < form.get("friendlyDescription[]").size()) {
                        device.descriptions.set(i, form.get("friendlyDescription[]").get(i));
                    }
                    if (form.get("deviceIcon[]") != null && i < form.get("deviceIcon[]").size()) {
                        device.icons.set(i, form.get("deviceIcon[]").get(i));
                    }
                }
                if (first(form, "softwareVersion") != null) {
                    device.version = first(form, "softwareVersion");
                }
                Http.text(exchange, 200, "OK");
                return;
            case "discover_device_user.php": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Registered d : registry.values()) {
                    if (!d.email.equals(first(form, "userEmail"))) {
                        continue;
                    }
                    for (int i = 0; i < d.names.size(); i++) {
                        Map<String, Object> entry = new LinkedHashMap<>();
                        entry.put("applianceId", d.thing + "_" + i);
                        entry.put("manufacturerName", "stand-in");
                        entry.put("modelName", d.model);
                        entry.put("version", d.version);
                        entry.put("friendlyName", d.names.get(i));
                        entry.put("deviceId", d.deviceId);
                        entry.put("serial", d.serial);
                        entry.put("isReachable", true);
                        entry.put("friendlyDescription", d.descriptions.get(i));
                        entry.put("deviceIcon", d.icons.get(i));
                        entry.put("actions", Arrays.asList(d.actions.get(i).split(",")));
                        list.add(entry);
                    }
                }
                Http.json(exchange, 200, list);
                return;
            }
            default:
                Http.text(exchange, 404, "Unknown registry call " + op);
        }
    }

    /** A manifest file name: P2_Release.json, release_P1.json, LB3_debug.json, LB2_Release.txt. */
    private static void manifest(HttpExchange exchange, String file) throws IOException {
        String name = file.replaceAll("\\.(json|txt)$", "");
        String model;
        String channel;
        if (name.matches("(?i)(release|debug)_.*")) {
            channel = name.substring(0, name.indexOf('_'));
            model = name.substring(name.indexOf('_') + 1);
        } else {
            channel = name.substring(name.lastIndexOf('_') + 1);
            model = name.substring(0, Math.max(0, name.lastIndexOf('_')));
        }
        String version = firmware.get(model + "_" + channel.toLowerCase());
        if (version == null) {
            Http.text(exchange, 404, "Not Found");
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("url", "https://cloud.example/ota/files/" + model + "_" + version + ".bin");
        answer.put("version", version);
        answer.put("description", "Firmware " + version + " for " + model + " (" + channel + ")");
        answer.put("model", model);
        Http.json(exchange, 200, answer);
    }

    private static void app(HttpExchange exchange, String op, Map<String, Object> params) throws IOException {
        Map<String, Object> answer = answer(1, "success");
        if (op.equals("appNewVersion")) {
            String code = Http.str(params, "code");
            if (appVersion != null && (code == null || (Integer) appVersion.get("code") > Integer.parseInt(code))) {
                answer.put("data", appVersion);
            }
        } else if (op.equals("getParameter")) {
            answer.put("data", parameters);
        } else {
            answer = answer(-404, "Unknown call " + op);
        }
        Http.json(exchange, 200, answer);
    }
}
