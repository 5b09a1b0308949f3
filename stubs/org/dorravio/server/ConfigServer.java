package org.dorravio.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the config server the app asks at CloudApi.verifyUrl and CloudApi.pkgUrl, which
 * the system property config.server points here (e.g. -Dconfig.server=http://127.0.0.1:8765).
 * It serves the data in config-server.json beside this file (ASCII only: the app reads the reply
 * as UTF-8 text before it decodes it):
 * - POST /servers/check with the device JSON (DeviceParams) answers the region config as
 *   CloudConfigFetcher parses it (RegionConfig: "region" the VIP regions, "freeRegion", "a" the
 *   credentials, "r" the ad and remote settings, "info"), XOR-encoded with the app's key, the
 *   string xor_key of src/main/res/values/xor_key.xml. "info" is filled from the request: the
 *   user's country is the one the device reports, or the data's for a device that has none yet,
 *   and bFirst is true for the first request of a device (its uuid).
 * - GET /list answers the package list as DisAllowApps JSON, not encoded.
 * Listens on 127.0.0.1 only and prints each request it answers. Tests and the start command call
 * start() and stop().
 */
public final class ConfigServer {
    public static final String PROPERTY = "config.server";
    static final String KEY_FILE = "src/main/res/values/xor_key.xml";

    private static HttpServer server;

    private ConfigServer() {
    }

    /**
     * Starts the server on the port the property config.server names, or else on a free port that
     * it then names there. CloudApi reads the property once a process, so every start in a process
     * keeps the port of the first.
     */
    public static synchronized int start() throws IOException {
        String url = System.getProperty(PROPERTY);
        int port = start(url == null ? 0 : URI.create(url).getPort());
        System.setProperty(PROPERTY, "http://127.0.0.1:" + port);
        return port;
    }

    /**
     * Starts the server on port (0: any free port) and returns the port it listens on. The data
     * and the key are read again on each start.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        JsonObject data = readData();
        byte[] key = readKey();
        Set<String> devices = new HashSet<>();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/servers/check", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, new byte[0]);
                return;
            }
            JsonObject device;
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                device = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (RuntimeException e) {
                send(exchange, 400, new byte[0]);
                return;
            }
            JsonObject reply = data.deepCopy();
            reply.remove("packages");
            JsonObject info = reply.getAsJsonObject("info");
            String country = text(device.get("country"));
            if (!country.isEmpty() && !"default".equals(country)) {
                info.addProperty("userCountry", country);
            }
            synchronized (devices) {
                info.addProperty("bFirst", devices.add(text(device.get("uuid"))));
            }
            send(exchange, 200, xor(new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8), key));
        });
        server.createContext("/list", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, new byte[0]);
                return;
            }
            send(exchange, 200, new Gson().toJson(data.get("packages")).getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        System.out.println("config server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + code);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /**
     * Each byte XORed with the key's bytes in turn, as CloudApi.xorWithKey decodes it.
     */
    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    private static JsonObject readData() throws IOException {
        InputStream in = ConfigServer.class.getResourceAsStream("config-server.json");
        if (in == null) {
            throw new IOException("config-server.json is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static byte[] readKey() throws IOException {
        String resources = new String(Files.readAllBytes(Paths.get(KEY_FILE)), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("<string name=\"xor_key\"[^>]*>([^<]+)</string>").matcher(resources);
        if (!matcher.find()) {
            throw new IOException("no string xor_key in " + KEY_FILE);
        }
        return matcher.group(1).getBytes(StandardCharsets.UTF_8);
    }
}
