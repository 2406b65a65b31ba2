package com.cydavo.standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request and answer helpers shared by the stand-in servers (CloudServer, DeviceServer).
 */
final class Http {

    static final Gson GSON = new Gson();

    private Http() {
    }

    /** The port of the cloud stand-in: from the property cydavo.local, which is set to a free one when missing. */
    static synchronized int basePort() throws IOException {
        String local = System.getProperty("cydavo.local");
        if (local == null || local.isEmpty()) {
            int port;
            do {
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
            } while (port > 65000 || !free(port + 1) || !free(port + 2));
            local = "127.0.0.1:" + port;
            System.setProperty("cydavo.local", local);
        }
        return Integer.parseInt(local.substring(local.lastIndexOf(':') + 1));
    }

    private static boolean free(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Form fields (a=1&b[]=2&b[]=3), each with all its values in order. */
    static Map<String, List<String>> form(String s) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (s == null) {
            return map;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!map.containsKey(key)) {
                map.put(key, new ArrayList<String>());
            }
            map.get(key).add(value);
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** The query and the body (a JSON object or a form) as one map; form fields give their first value. */
    static Map<String, Object> params(HttpExchange exchange, String body) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : form(exchange.getRequestURI().getRawQuery()).entrySet()) {
            map.put(e.getKey(), e.getValue().get(0));
        }
        String trimmed = body == null ? "" : body.trim();
        if (trimmed.startsWith("{")) {
            Map<String, Object> json = GSON.fromJson(trimmed, new TypeToken<Map<String, Object>>() {
            }.getType());
            if (json != null) {
                map.putAll(json);
            }
        } else {
            for (Map.Entry<String, List<String>> e : form(trimmed).entrySet()) {
                map.put(e.getKey(), e.getValue().get(0));
            }
        }
        return map;
    }

    static String str(Map<String, Object> params, String key) {
        Object value = params.get(key);
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? null : String.valueOf(value);
    }

    static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    static void text(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void json(HttpExchange exchange, int code, Object answer) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }
}
