package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The update endpoints of the stand-in server, answered from what is published in it:
 * POST /version/query ({"data":[{model, region, version, useType}]}) gives a JSON array with, for
 * each model asked, the last record (the app's Version fields) published as the update from the
 * version asked with (or from any, oldversion null); the app judges what it offers. POST /AppService (the e-dog maker's server: {"header":{"command"},"body":{...,
 * "machine_standard_version"}}) gives, from its own table, the e-dog data published as the
 * update from that version, as {"header","body":{result "0", version, pack_url, size, describe}},
 * else result "1". GET /files/&lt;name&gt; serves a package; GET /edog/&lt;device id&gt;/server_version.txt the
 * accessory data's version and zip address (two lines), /edog/&lt;id&gt;/update.zip the zip holding
 * update.dwm (the WmEdog stand-in's text format). Part of the stand-in server.
 */
public class UpdateApi {
    /** The published version records; tests may change their fields (suggest, installTime ...). */
    public final List<Map<String, Object>> published = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The e-dog maker's server's table: {oldversion, version, pack_url, size, describe} records. */
    private final List<Map<String, Object>> jiudi = new CopyOnWriteArrayList<>();
    /** Accessory data by device id: {version, .dwm text}. */
    private final Map<String, String[]> edogData = new ConcurrentHashMap<>();
    private String base;

    /** Publishes a package as the update of model from oldversion to version; gives its record. */
    public Map<String, Object> publish(int category, String model, String version, String oldversion,
                                       String fileName, byte[] content) {
        files.put(fileName, content);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("category", category);
        v.put("model", model);
        v.put("version", version);
        v.put("oldversion", oldversion);
        v.put("useType", 1);
        v.put("resp", 0);
        v.put("suggest", 0);
        v.put("installTime", 0);
        v.put("downloadPath", base + "/files/" + fileName);
        v.put("md5", md5(content));
        v.put("size", content.length);
        v.put("desc", model + " " + version);
        published.add(v);
        return v;
    }

    /** Publishes e-dog data on the e-dog maker's server as the update from oldversion to version. */
    public void publishJiudi(String oldversion, String version, String fileName, byte[] content) {
        files.put(fileName, content);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("oldversion", oldversion);
        v.put("result", "0");
        v.put("version", version);
        v.put("pack_url", base + "/files/" + fileName);
        v.put("size", content.length);
        v.put("describe", "e-dog data " + version);
        jiudi.add(v);
    }

    public void publishEdogData(String deviceId, int version, String dwm) {
        edogData.put(deviceId, new String[]{String.valueOf(version), dwm});
    }

    void register(StandInServer server) {
        base = server.baseUrl();
        server.handle("/version/query", body -> {
            List<Object> reply = new ArrayList<>();
            for (Object o : (List<?>) ((Map<?, ?>) Json.parse(body)).get("data")) {
                Map<?, ?> asked = (Map<?, ?>) o;
                Map<String, Object> found = null;
                for (Map<String, Object> v : published) {
                    if (v.get("model").equals(asked.get("model"))
                            && (v.get("oldversion") == null || v.get("oldversion").equals(asked.get("version")))) {
                        found = v;
                    }
                }
                if (found != null && !reply.contains(found)) {
                    reply.add(found);
                }
            }
            return StandInServer.Reply.ok(reply);
        });
        server.handle("/AppService", body -> {
            Map<?, ?> request = (Map<?, ?>) Json.parse(body);
            Object from = ((Map<?, ?>) request.get("body")).get("machine_standard_version");
            Map<String, Object> found = new LinkedHashMap<>();
            found.put("result", "1");
            for (Map<String, Object> v : jiudi) {
                if (Objects.equals(v.get("oldversion"), from)) {
                    found = new LinkedHashMap<>(v);
                    found.remove("oldversion");
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("header", request.get("header"));
            reply.put("body", found);
            return StandInServer.Reply.ok(reply);
        });
        server.handleRaw("/files/", exchange ->
                send(exchange, files.get(exchange.getRequestURI().getPath().substring("/files/".length()))));
        server.handleRaw("/edog/", exchange -> {
            String[] part = exchange.getRequestURI().getPath().split("/");
            String[] data = part.length == 4 ? edogData.get(part[2]) : null;
            if (data == null) {
                send(exchange, null);
            } else if (part[3].equals("server_version.txt")) {
                send(exchange, (data[0] + "\n" + base + "/edog/" + part[2] + "/update.zip\n").getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, part[3].equals("update.zip") ? zip(data[1]) : null);
            }
        });
    }

    private static byte[] zip(String dwm) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("update.dwm"));
            zip.write(dwm.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** The bytes with 200, or 404 when there are none. */
    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String md5(byte[] content) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
